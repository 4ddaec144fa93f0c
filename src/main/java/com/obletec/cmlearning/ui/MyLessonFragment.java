/*
 * Shows the signed-in user's lessons in a searchable pull-to-refresh list, with a start prompt
 * when the list is empty or the user is signed out. A top pull reloads page 1 and a bottom pull
 * asks CMRequestManager.getMyLesson for the next page. Results come back on a callback and are
 * applied on the UI thread. Page 1 is also saved as JSON in SharedPreferences under the user id,
 * so a later start can show it before the request returns. The inner adapter keeps the full list
 * and a filtered view for the search header, and handles taps (open detail) and long presses
 * (confirm and delete). Login events reset paging and then either reload or clear the list.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.LoginEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.HanziToPinyin;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.ClearEditText;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

/**
 * 我的课程
 */
public class MyLessonFragment extends AbstractFragment {
    /**
     * Also serves as the name of the SharedPreferences file opened in initUI.
     */
    public static final String TAG = MyLessonFragment.class.getSimpleName();
    /**
     * Maps each user id to the JSON of that user's first page of lessons.
     */
    private SharedPreferences mCache;

    private ClearEditText mEtFilter;
    private ListView mLvMyLesson;
    private MyLessonAdapter mMyLessonAdpater;
    private SwipyRefreshLayout mSwipyRefreshLayout;

    private LinearLayout mLlytSearch;
    View mEmptyView;
    GifTextView mGifEmptyView;
    private Button mBtnStart;

    /**
     * 1-based page of the current or last request. A bottom pull raises it before requesting, and
     * a failed request lowers it again.
     */
    int page = 1;
    /**
     * Becomes true once a page returns fewer than 20 items; while it is true, bottom pulls only
     * stop the spinner. A top pull or a LoginEvent clears it.
     */
    boolean isLoadingAll = false;

    /**
     * Reacts only to the start button in the empty view: signed-in users go to the category
     * screen, others get a login prompt.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mBtnStart) {
                if (UserManager.getInstance().isLogin()) {
                    CategoryActivity.showCategoryActivity(getActivity());
                    // 发现精品课程
                } else {
                    DialogUtil.showLoginDialog(getActivity(), "登录后海量课程任你选，" +
                            "并可以记录学习情况，现在就去登录");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_lesson, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);  // 加载界面

        // The view can be created again while the fragment stays registered, so the check keeps it
        // from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both steps use the current user's id, so they are skipped when signed out and the start
        // prompt from initUI stays in place.
        if(UserManager.getInstance().isLogin()) {  // 如果在登录的状态下
            initCache();
            getMyLesson();
        }
    }

    private void initUI(View view) {
        // Has to run before initCache or any page-1 result reads mCache.
        mCache = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);  // 创建缓存

        mEmptyView = view.findViewById(R.id.empty);
        mGifEmptyView = (GifTextView) view.findViewById(R.id.gif_emptyview);

        // mEmptyView (prompt) and mGifEmptyView (loading animation) are swapped by getMyLesson and
        // switched back by its callbacks.
        mEmptyView.setVisibility(View.VISIBLE);
        mGifEmptyView.setVisibility(View.GONE);

        mBtnStart = (Button) mEmptyView.findViewById(R.id.btn_start);
        mBtnStart.setOnClickListener(mOnClickListener);

        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        // BOTH allows pulls from the top and from the bottom, told apart by the direction passed
        // to onRefresh.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // Example: pages 1 and 2 came back full, so page is 2. A bottom pull makes it 3
                // and requests page 3, while a top pull resets it to 1 and replaces the list.
                if(swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                    isLoadingAll = false;
                    getMyLesson();
                } else {  // swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM
                    if (!isLoadingAll) {  // 剩余全部加载
                        page++;
                        getMyLesson();
                    } else {
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        // The search box is added as a list header, so it scrolls with the rows and takes ListView
        // position 0 in the click callbacks.
        mLlytSearch = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.header_my_lesson, null);

        mEtFilter = (ClearEditText) mLlytSearch.findViewById(R.id.et_filter);
        mEtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit filters again from the full list, and clearing the text shows
                // everything.
                mMyLessonAdpater.filter(editable.toString());
            }
        });

        mLvMyLesson = (ListView) view.findViewById(R.id.lv_my_lesson);
        mLvMyLesson.addHeaderView(mLlytSearch);
        mMyLessonAdpater = new MyLessonAdapter();

        mLvMyLesson.setAdapter(mMyLessonAdpater);
        // The adapter also handles clicks, mapping ListView positions past the header to its own
        // rows.
        mLvMyLesson.setOnItemClickListener(mMyLessonAdpater);
        mLvMyLesson.setOnItemLongClickListener(mMyLessonAdpater);
        // The ListView shows this view only while the adapter count is zero.
        mLvMyLesson.setEmptyView(view.findViewById(R.id.flyt_emptyview));

    }

    /**
     * EventBus calls this on the main thread for each LoginEvent. Paging restarts either way: on
     * sign-in page 1 is fetched, and on sign-out the list is emptied and the prompt shown again.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        page = 1;
        isLoadingAll = false;
        if (UserManager.getInstance().isLogin()) {
            getMyLesson();
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mGifEmptyView.setVisibility(View.GONE);
            mMyLessonAdpater.setContentInfos(new ArrayList<ContentInfo>());
        }
    }

    private void initCache(){  // 读取缓存
        // Only page 1 is cached, keyed by the current user id. A missing or empty entry leaves the
        // adapter as it is.
        if(!TextUtils.isEmpty(mCache.getString(UserManager.getInstance().getUser().getUserId(), null))) {
            // The cached list is shown at once and is replaced when the page-1 request in
            // getMyLesson returns.
            mMyLessonAdpater.setContentInfos((List<ContentInfo>)GsonUtil.fromJson(mCache
                    .getString(UserManager.getInstance().getUser().getUserId(), null), new TypeToken<List<ContentInfo>>(){}.getType()));
        }
    }

    private void getMyLesson() {
        // Shows the loading animation in place of the prompt for as long as the request runs.
        mEmptyView.setVisibility(View.GONE);
        mGifEmptyView.setVisibility(View.VISIBLE);

        mSwipyRefreshLayout.setRefreshing(true);  // 正在刷新
        // On a failed request onResultError stops the spinner and loading animation and steps
        // the page back.
        CMRequestManager.getMyLesson(page, new CMRequestManager.MyLessonCallback() {

            @Override
            public void onResultError(final Result.ResultInfo resultInfo) {
                // The callback can arrive after the fragment has left its activity; getActivity()
                // is then null and nothing is updated.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a bottom pull raised page from 2 to 3 and the request failed,
                        // so page returns to 2 and the next bottom pull asks for 3 again. Page 1
                        // is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        mEmptyView.setVisibility(View.VISIBLE);
                        mGifEmptyView.setVisibility(View.GONE);
                        mSwipyRefreshLayout.setRefreshing(false);
                        // With a null resultInfo the UI is still reset, but no message is shown.
                        if (resultInfo != null) {
                            UIUtils.showLongToast(resultInfo.getResultMsg());
                        }
                    }
                });
            }

            @Override
            public void onResult(final List<ContentInfo> contentInfos) {
                // The cache is written on the callback thread before the activity check, with a
                // synchronous commit, so page 1 is saved even if the fragment has already
                // detached.
                if(page == 1) {  // 首次加载存入缓存
                    mCache.edit().putString(UserManager.getInstance().getUser().getUserId(), GsonUtil.toJson(contentInfos)).commit();
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: page 3 returns 12 items, so isLoadingAll becomes true and later
                        // bottom pulls stop. A null list leaves the flag unchanged.
                        if (contentInfos != null && contentInfos.size() < 20) {
                            isLoadingAll = true;
                        }

                        mEmptyView.setVisibility(View.VISIBLE);
                        mGifEmptyView.setVisibility(View.GONE);

                        // Page 1, from the first load, a top pull or a login, replaces both
                        // adapter lists, and later pages are appended.
                        if (page == 1) {
                            mMyLessonAdpater.setContentInfos(contentInfos);
                        } else {
                            mMyLessonAdpater.addContentInfos(contentInfos);
                        }
                        mSwipyRefreshLayout.setRefreshing(false);  // 停止加载
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation, deletes the lesson on the server by content id, and removes it
     * locally only when the server reports success.
     */
    private void showDeleteLessonDialog(final ContentInfo contentInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_delete_collection);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CMRequestManager.deleteMyLesson(contentInfo.getContentId(), new CMRequestManager.CMCommonCallback(){

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                    }

                    @Override
                    public void onResult() {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removal matches on content id, so any instance with the same id
                                // is taken out of both adapter lists.
                                mMyLessonAdpater.removeContentInfo(contentInfo);
                            }
                        });

                    }
                });

            }
        });

        // A null listener means cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }


    /**
     * totalContentInfos holds everything loaded and contentInfos holds what is displayed. Adapter
     * index i is ListView position i + 1 because of the search header.
     */
    class MyLessonAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

        List<ContentInfo> totalContentInfos = new ArrayList<>();  // 全部课程
        List<ContentInfo> contentInfos = new ArrayList<>();  // 当前显示(筛选后)的课程

        /**
         * After this call both fields refer to the same list object, so any active filter is
         * dropped and later appends show up directly.
         */
        public void setContentInfos(List<ContentInfo> contentInfos) {
            this.totalContentInfos = contentInfos;
            this.contentInfos = contentInfos;

            notifyDataSetChanged();
            // 要修改显示则调用此方法
        }

        /**
         * Appends to the full list and then displays it whole, which also drops any active filter.
         */
        public void addContentInfos(List<ContentInfo> contentInfos) {  // 加载更多时调用
            if (contentInfos != null) {
                this.totalContentInfos.addAll(contentInfos);
            }

            this.contentInfos = totalContentInfos;
            notifyDataSetChanged();
        }

        /**
         * Each pass removes at most the first entry with a matching id. When both fields share one
         * list, as after setContentInfos, the second pass scans that same list again.
         */
        public void removeContentInfo(ContentInfo contentInfo) {
            Iterator<ContentInfo> iterator = this.contentInfos.iterator();
            while(iterator.hasNext()) {  // 对当前显示的课程遍历
                ContentInfo info = iterator.next();
                if(contentInfo.getContentId().equals(info.getContentId())) {  // 判断选中的是否为所点击的
                    iterator.remove();
                    break;
                }
            }

            iterator = this.totalContentInfos.iterator();
            while (iterator.hasNext()) {  // 所有项目遍历
                ContentInfo info = iterator.next();
                if (contentInfo.getContentId().equals(info.getContentId())) {
                    iterator.remove();
                    break;
                }
            }

            notifyDataSetChanged();
        }

        /**
         * A lesson matches if its name contains the key, or if its full pinyin or initial pinyin
         * contains the upper-cased key. An empty key restores the full list.
         */
        public void filter(String key) {
            if(TextUtils.isEmpty(key)) {
                this.contentInfos = totalContentInfos;
                notifyDataSetChanged();
            } else {
                List<ContentInfo> infos = new ArrayList<>();
                for(ContentInfo info : totalContentInfos) {
                    if(info.getContentName().contains(key)
                            || HanziToPinyin.getFullPinyin(info.getContentName()).contains(key.toUpperCase())
                            || HanziToPinyin.getFirstPinyin(info.getContentName()).contains(key.toUpperCase()))
                        infos.add(info);
                }
                // With no match, a single blank ContentInfo is shown; its empty id makes getView
                // draw the no-result row.
                if(infos.size() == 0) {
                    infos.add(new ContentInfo());
                }

                this.contentInfos = infos;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return this.contentInfos.size();
        }

        @Override
        public ContentInfo getItem(int position) {
            return this.contentInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentInfo contentInfo = getItem(position);
            TextView textView = null;
            ViewHolder viewHolder = null;

            // The placeholder row is a new TextView with no tag, built each time it is shown.
            if(TextUtils.isEmpty(contentInfo.getContentId())) {
                textView = new TextView(getActivity());
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                        , (int) UIUtils.getDimension(R.dimen.toolbar_height)));
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.no_search_result);

                return textView;
            } else {
                // convertView is reused only if it carries a ViewHolder under this layout id. The
                // untagged placeholder TextView fails this check, so a fresh row is inflated.
                if(convertView == null || convertView.getTag(R.layout.listitem_lesson) == null) {
                    viewHolder = new ViewHolder();

                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_lesson, null);
                    viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                    viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    viewHolder.tvLessonName = (TextView) convertView.findViewById(R.id.tv_lesson_name);
                    viewHolder.tvLessonOrganization = (TextView) convertView.findViewById(R.id.tv_lesson_organization);
                    viewHolder.tvLearningCount = (TextView) convertView.findViewById(R.id.tv_learning_count);
                    viewHolder.tvLiveState = (TextView) convertView.findViewById(R.id.tv_live_state);
                    viewHolder.ivPurchased = (ImageView) convertView.findViewById(R.id.iv_purchased);

                    convertView.setTag(R.layout.listitem_lesson, viewHolder);
                } else {
                    viewHolder = (ViewHolder)convertView.getTag(R.layout.listitem_lesson);
                }

                // The purchased badge appears only when the ordered flag is the string "1".
                if ("1".equals(contentInfo.getContentExtInfo().getIsOrdered())) {
                    viewHolder.ivPurchased.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivPurchased.setVisibility(View.GONE);
                }

                CMImageLoadUtil.displayImage(contentInfo.getMiddleLogoUrl(), viewHolder.ivLogo);
                viewHolder.tvLessonName.setText(contentInfo.getContentName());
                // Charge mode "1" shows the formatted fee, " | " and the short provider name, with
                // only the fee characters coloured red. Other modes show the free label instead,
                // with its first two characters in the primary colour.
                if("1".equals(contentInfo.getChargeMode())) {
                    SpannableString spannable = new SpannableString(contentInfo.getContentExtInfo().getFormattedInfoFee()
                            + " | " + contentInfo.getMcpShortName());
                    spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.red)), 0
                            ,contentInfo.getContentExtInfo().getFormattedInfoFee().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolder.tvLessonOrganization.setText(spannable);
                } else {
                    SpannableString spannable = new SpannableString(UIUtils.getString(R.string.free) + " | "
                            + contentInfo.getMcpShortName());
                    spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolder.tvLessonOrganization.setText(spannable);
                }

                // Lessons without webcast info show the study count; webcasts show a state label
                // (after, before or join live) instead.
                if(contentInfo.getWebcastInfo() == null) {
                    viewHolder.tvLearningCount.setText(contentInfo.getStudyCount());
                    viewHolder.tvLearningCount.setVisibility(View.VISIBLE);
                    viewHolder.tvLiveState.setVisibility(View.GONE);
                } else {
                    // An exception from the state checks is swallowed, leaving the label as it was
                    // last set on this recycled row.
                    try {
                        if (contentInfo.getWebcastInfo().isAfterCast()) {
                            viewHolder.tvLiveState.setText(R.string.after_live);
                        } else if (contentInfo.getWebcastInfo().isBeforeCast()) {
                            viewHolder.tvLiveState.setText(R.string.before_live);
                        } else {
                            viewHolder.tvLiveState.setText(R.string.join_live);
                        }
                    } catch (Exception e) {
                    }
                    viewHolder.tvLearningCount.setVisibility(View.GONE);
                    viewHolder.tvLiveState.setVisibility(View.VISIBLE);
                }

                return convertView;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the search header; any later position p maps to adapter row p - 1.
            if(position >= 1) {
                ContentInfo contentInfo = getItem(position - 1);
                LessonDetailActivity.showLessonDetailActivity(getActivity(), contentInfo);
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

            if(position >= 1) {
                showDeleteLessonDialog(getItem(position -1));
            }
            // Returning true consumes the long press, even on the header, so no click follows it.
            return true;
        }

        class ViewHolder {
            ImageView ivCheck;
            ImageView ivLogo;
            TextView tvLessonName;
            TextView tvLessonOrganization;
            TextView tvLearningCount;
            TextView tvLiveState;
            ImageView ivPurchased;
        }
    }

}
