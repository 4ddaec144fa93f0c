/*
 * Shows the signed-in user's enrolled lessons, loaded page by page through CMRequestManager and
 * shown as either a list or a card grid. Two adapters hold the same data, so switching layouts
 * only swaps the adapter on the LoadMoreListView. The first page is cached as JSON under the user
 * id, so it can be shown before the network answers. Local text filtering narrows both adapters,
 * while the popup's status choice and any LearnStatusEvent reload from page 0. The fields page and
 * status are shared by every request path, and a long press quits a lesson after confirmation.
 */
package com.obletec.cmlearning.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.HanziToPinyin;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.ClearEditText;
import com.obletec.cmlearning.widget.LoadMoreListView;
import com.obletec.cmlearning.widget.ProgressWheel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so onEventMainThread receives
 * events only between those two calls.
 */
public class MyLessonActivity extends AbstractActivity {

    public static final String TAG = MyLessonActivity.class.getSimpleName();
    private View back;
    private View filter;
    private ClearEditText mEtFilter;
    private SwipeRefreshLayout mSwipyRefreshLayout;
    private LoadMoreListView mLvMyLesson;
    /**
     * Both adapters get every load, removal and filter, so switching layouts needs no reload and
     * shows the same subset.
     */
    private MyLessonAdapter mMyLessonAdpaterList;
    private MyLessonAdapter mMyLessonAdpaterCard;
    View mEmptyView;
    GifTextView mGifEmptyView;

    private Button mBtnStart;

    /**
     * Private preferences file keyed by user id; each value is the JSON of that user's most recent
     * first page.
     */
    private SharedPreferences mCache;

    /**
     * Stays null until a popup choice sets it from the tapped view's tag; it is sent with every
     * page request.
     */
    private String status;

    /**
     * Zero-based page index: refresh paths set it to 0, and load-more increments it before
     * requesting.
     */
    int page = 0;

    private ImageView mImgModel;
    /**
     * Mirrors which adapter is currently on the list view, either LIST or CARD.
     */
    private int model = 1;

    private MyLessonFilterPopupWindow myLessonFilterPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_my_lesson);
        // Must run before initCache, which fills the adapters that initUI creates.
        initUI();

        initCache();

        // Cached rows are already shown, so only the refresh spinner is needed; it is posted so it
        // is set from the layout's message queue after onCreate returns.
        if (mMyLessonAdpaterList.getCount() > 0) {
            mSwipyRefreshLayout.post(new Runnable() {
                @Override public void run() {
                    mSwipyRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            // No cached rows, so the animated empty view stays up until onResult hides it.
            mGifEmptyView.setVisibility(View.VISIBLE);
        }

        // A fresh first page is requested even when the cache was restored; onResult then replaces
        // the cached rows.
        getMyLesson();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initUI() {

        // Preference file name is the activity's simple class name.
        mCache = getSharedPreferences(TAG, Context.MODE_PRIVATE);

        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(mOnClickListener);

        mEmptyView = findViewById(R.id.empty);
        mGifEmptyView = (GifTextView) findViewById(R.id.gif_emptyview);
        mEmptyView.setVisibility(View.GONE);
        mGifEmptyView.setVisibility(View.GONE);

        mBtnStart = (Button) mEmptyView.findViewById(R.id.btn_start);
        mBtnStart.setOnClickListener(mOnClickListener);

        mSwipyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh restarts at page 0, so onResult replaces the rows
                        // instead of appending.
                        page = 0;
                        getMyLesson();
                    }
                });

        filter = findViewById(R.id.ibtn_filter);
        myLessonFilterPopupWindow = new MyLessonFilterPopupWindow(MyLessonActivity.this);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                myLessonFilterPopupWindow.showAsDropDown(filter);
            }
        });

        // The filter field lives inside the head view, so it is looked up there.
        mEtFilter = (ClearEditText) findViewById(R.id.head).findViewById(R.id.et_filter);
        mEtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both adapters are filtered so that a later layout switch shows the same matches.
                mMyLessonAdpaterList.filter(s.toString());
                mMyLessonAdpaterCard.filter(s.toString());
            }
        });

        mLvMyLesson = (LoadMoreListView) findViewById(R.id.lv_my_lesson);
        mLvMyLesson.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadMore
                page++;

                // Requests the page that was just incremented.
                getMyLesson();
            }
        });

        mMyLessonAdpaterList = new MyLessonAdapter(MyLessonAdapter.LIST);
        mMyLessonAdpaterCard = new MyLessonAdapter(MyLessonAdapter.CARD);

        mImgModel = (ImageView) findViewById(R.id.im_lesson_model);
        // Only the stored value "list" selects the list layout; any other value falls to the card
        // layout, and the icon shows the mode a tap would switch to.
        if (CMPreferenceManager.getInstance().getMyLessonScanModel().equals("list")) {
            model = MyLessonAdapter.LIST;
            mLvMyLesson.setAdapter(mMyLessonAdpaterList);
            mImgModel.setImageResource(R.drawable.ic_lesson_card);
        } else {
            model = MyLessonAdapter.CARD;
            mLvMyLesson.setAdapter(mMyLessonAdpaterCard);
            mImgModel.setImageResource(R.drawable.ic_lesson_list);
        }

        mLvMyLesson.setEmptyView(findViewById(R.id.flyt_emptyview));

        mImgModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the layout, persists the choice as "list" or "card" for the next launch,
                // and swaps the adapter without refetching.
                if (model == MyLessonAdapter.LIST) {
                    model = MyLessonAdapter.CARD;
                    CMPreferenceManager.getInstance().setMyLessonScanModel("card");
                    mImgModel.setImageResource(R.drawable.ic_lesson_list);
                    mLvMyLesson.setAdapter(mMyLessonAdpaterCard);
                } else {
                    model = MyLessonAdapter.LIST;
                    CMPreferenceManager.getInstance().setMyLessonScanModel("list");
                    mImgModel.setImageResource(R.drawable.ic_lesson_card);
                    mLvMyLesson.setAdapter(mMyLessonAdpaterList);
                }
            }
        });
    }

    /**
     * Restores the cached first page for the current user; if there is no user or no stored entry,
     * the adapters stay empty.
     */
    private void initCache() {
        User user = UserManager.getInstance().getUser();
        if (user != null && !TextUtils.isEmpty(mCache.getString(user.getUserId(), null)))  {

            // TypeToken keeps the generic List<ContentInfo> type so Gson can build ContentInfo
            // elements.
            Type contentListType = new TypeToken<List<ContentInfo>>() {
            }.getType();
            List<ContentInfo> contentInfos = GsonUtil.fromJson(mCache.getString(user.getUserId(), null), contentListType);
            mMyLessonAdpaterList.setContentInfos(contentInfos);
            mMyLessonAdpaterCard.setContentInfos(contentInfos);
        }
    }

    /**
     * Sends the request for the current page and status; on page 0 it first clears the load-all
     * flag so scrolling can trigger load-more again after a full list.
     */
    private void getMyLesson() {
        if (page == 0) {
            mLvMyLesson.onLoadAll(false);
        }
        mLvMyLesson.onLoadMoreStart();
        CMRequestManager.getMyLesson(page, status, new CMRequestManager.LMSLessonCallback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                super.onFailure(request, e);

                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // A failure on page 0 stops the spinner and leaves load-more open; a
                        // failure on a later page marks the list as fully loaded so it stops
                        // asking.
                        if (page == 0) {
                            mSwipyRefreshLayout.setRefreshing(false);
                            mLvMyLesson.onLoadAll(false);
                        } else {
                            mLvMyLesson.onLoadAll(true);
                        }
                    }
                });

            }

            @Override
            public void onResult(final List<ContentInfo> contentInfos) {

                // Only the first page is cached, and each refresh overwrites it; the write happens
                // on the callback's thread before the UI update is posted.
                if (page == 0) {
                    mCache.edit().putString(UserManager.getInstance().getUser().getUserId(), GsonUtil.toJson(contentInfos)).commit();
                }


                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mLvMyLesson.onLoadMoreComplete();

                        // A page with fewer than 20 items is taken as the last one, for example 7
                        // items gives onLoadAll(true); exactly 20 items or a null list gives
                        // false.
                        if (contentInfos != null && contentInfos.size() < 20) {
                            mLvMyLesson.onLoadAll(true);
                        } else {
                            mLvMyLesson.onLoadAll(false);
                        }

                        mEmptyView.setVisibility(View.VISIBLE);
                        mGifEmptyView.setVisibility(View.GONE);

                        // Page 0 replaces both adapters' data, while later pages append to it.
                        if (page == 0) {
                            mMyLessonAdpaterList.setContentInfos(contentInfos);
                            mMyLessonAdpaterCard.setContentInfos(contentInfos);
                        } else {
                            mMyLessonAdpaterList.addContentInfos(contentInfos);
                            mMyLessonAdpaterCard.addContentInfos(contentInfos);
                        }

                        if (page == 0) {
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    }
                });

            }


        });

    }

    /**
     * Asks for confirmation, then asks the server to quit the lesson; the progress dialog is
     * dismissed on success, on a server error and on a network failure.
     */
    private void showDeleteLessonDialog(final ContentInfo contentInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyLessonActivity.this);
        builder.setMessage(R.string.quit_lesson_study);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog("正在退出");
                CMRequestManager.quitMyLesson(contentInfo.getContentId(), new CMRequestManager.CMCommonCallback() {
                    @Override
                    public void onResult() {
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                // Removal matches by content id, so an equal id from another
                                // ContentInfo instance is enough.
                                mMyLessonAdpaterList.removeContentInfo(contentInfo);
                                mMyLessonAdpaterCard.removeContentInfo(contentInfo);
                            }
                        });
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {
                        // The server's own message is shown to the user as a long toast.
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                        dismissProgressDialog();
                    }
                });

            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * EventBus calls this on the main thread because of the method name. It reloads when the
     * status is "finished", when nothing is loaded, or when the event's lesson is not the first
     * row. For example, a non-finished event for the lesson already at position 0 changes nothing,
     * but the same event for another lesson reloads the list.
     */
    public void onEventMainThread(LearnStatusEvent learnStatusEvent) {

        if(learnStatusEvent.getStatus().equals("finished") || mMyLessonAdpaterList == null || mMyLessonAdpaterList.getCount() == 0) {
            refreshMyLesson();
            return;
        }
        ContentInfo contentInfo = mMyLessonAdpaterList.getItem(0);
        if(!contentInfo.getContentId().equals(learnStatusEvent.getLessonId())) {
            refreshMyLesson();
        }

    }

    /**
     * Same reset as pull-to-refresh, but it also shows the spinner itself, since no swipe started
     * it.
     */
    private void refreshMyLesson() {
        page = 0;

        mSwipyRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipyRefreshLayout.setRefreshing(true);
            }
        });

        getMyLesson();
    }

    /**
     * totalContentInfos holds every loaded row; contentInfos is what the list shows, either the
     * same list object or a filtered copy.
     */
    class MyLessonAdapter extends BaseAdapter {

        public static final int LIST = 1;
        public static final int CARD = 2;

        List<ContentInfo> totalContentInfos = new ArrayList<>();
        List<ContentInfo> contentInfos = new ArrayList<>();

        /**
         * Fixed per adapter and returned as the view type for every row.
         */
        private int model = LIST;

        public MyLessonAdapter(int model) {
            this.model = model;
        }

        /**
         * Clears the full list, then reuses addContentInfos, which also resets the shown list and
         * notifies the view.
         */
        public void setContentInfos(List<ContentInfo> contentInfos) {
            totalContentInfos.clear();
            addContentInfos(contentInfos);
        }

        /**
         * A null list adds nothing but still resets the shown list and notifies.
         */
        public void addContentInfos(List<ContentInfo> contentInfos) {
            if (contentInfos != null) {
                totalContentInfos.addAll(contentInfos);
            }
            // Points the shown list back at the full list, so rows from any load are shown
            // unfiltered.
            this.contentInfos = totalContentInfos;
            notifyDataSetChanged();
        }

        /**
         * Removes the first entry with a matching id from the shown list and then from the full
         * list; both passes are needed when a filtered copy is shown, because the copy and the
         * full list are then separate lists.
         */
        public void removeContentInfo(ContentInfo contentInfo) {
            Iterator<ContentInfo> it = contentInfos.iterator();

            while(it.hasNext()){
                ContentInfo curContentInfo = it.next();
                if(contentInfo.getContentId().equals(curContentInfo.getContentId())){
                    it.remove();
                    break;
                }
            }

            it = totalContentInfos.iterator();
            while(it.hasNext()){
                ContentInfo curContentInfo = it.next();
                if(contentInfo.getContentId().equals(curContentInfo.getContentId())){
                    it.remove();
                    break;
                }
            }


            notifyDataSetChanged();
        }

        /**
         * An empty string shows the full list again. Otherwise a row matches if its name contains
         * the raw text, or if its full or initial-letter pinyin contains the uppercased text; for
         * example, typing "ab" is compared as "AB" against the pinyin forms.
         */
        public void filter(String filterStr) {

            if (TextUtils.isEmpty(filterStr)) {
                contentInfos = totalContentInfos;
                notifyDataSetChanged();
            } else {
                List<ContentInfo> filteredInfos = new ArrayList<>();

                for (ContentInfo info : totalContentInfos) {
                    if (info.getContentName().contains(filterStr)
                            || HanziToPinyin.getFullPinyin(info.getContentName()).contains(filterStr.toUpperCase())
                            || HanziToPinyin.getFirstPinyin(info.getContentName()).contains(filterStr.toUpperCase())) {

                        filteredInfos.add(info);
                    }
                }

                // The placeholder has no content id, and getView turns it into the no-result text
                // row.
                if (filteredInfos.size() == 0) {
                    filteredInfos.add(new ContentInfo());  // 占位,显示空数据
                }

                // A new list is used, so the full list is left untouched for the next filter.
                contentInfos = filteredInfos;

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return contentInfos.size();
        }

        /**
         * Each adapter has a single view type, so convertView always comes from the same layout
         * family.
         */
        @Override
        public int getItemViewType(int position) {
            return model;
        }

        @Override
        public ContentInfo getItem(int position) {
            return contentInfos.get(position);
        }

        /**
         * Row ids are not used, so every row reports 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ContentInfo contentInfo = getItem(position);
            // Rows without a content id, such as the filter placeholder, become a new centered
            // TextView of toolbar height at full width (-1); it is never recycled.
            if (TextUtils.isEmpty(contentInfo.getContentId())) {
                TextView textView = new TextView(mContext);
                textView.setLayoutParams(new AbsListView.LayoutParams(-1, (int)UIUtils.getDimension(R.dimen.toolbar_height)));
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.no_search_result);

                return textView;
            }

            if (getItemViewType(position) == LIST) {
                ViewHolder viewHolder;
                if (convertView == null || convertView.getTag(R.layout.listitem_my_lesson) == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_my_lesson, null);
                    viewHolder.ivLogo = (SimpleDraweeView) convertView.findViewById(R.id.iv_logo);
                    viewHolder.tvLessonName = (TextView) convertView.findViewById(R.id.tv_lesson_name);
                    viewHolder.progressBar = (SeekBar) convertView.findViewById(R.id.seekBar);
                    viewHolder.tvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
                    // Returning true consumes every touch, so the seek bar only displays progress
                    // and cannot be dragged.
                    viewHolder.progressBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    viewHolder.soldOut = convertView.findViewById(R.id.sold_out);

                    convertView.setTag(R.layout.listitem_lesson, viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag(R.layout.listitem_lesson);
                }

                viewHolder.ivLogo.setImageURI(Uri.parse(contentInfo.getBigLogoUrl()));
                viewHolder.tvLessonName.setText(contentInfo.getContentName());

                if("closed".equals(contentInfo.getStatus())) {
                    viewHolder.soldOut.setVisibility(View.VISIBLE);
                    viewHolder.tvLessonName.setTextColor(Color.parseColor("#c0cac5"));
                } else {
                    viewHolder.soldOut.setVisibility(View.GONE);
                    viewHolder.tvLessonName.setTextColor(Color.parseColor("#333333"));
                }

                try {
                    // The progress is a fraction in a string, scaled to a percent and truncated by
                    // the cast; for example "0.456" becomes 45. If parsing fails, the catch skips
                    // the progress views entirely.
                    int progress = (int) (Float.parseFloat(contentInfo.getLearnProgress()) * 100);
                    viewHolder.progressBar.setProgress(progress);

                    viewHolder.tvProgress.setText("进度" + progress + "%");
                } catch (Exception e) {

                }

            } else {
                ViewHolder2 viewHolder;
                // Card rows keep their holder under the card layout id, and a view is reused only
                // when that tag is present.
                if (convertView == null || convertView.getTag(R.layout.item_my_lesson) == null) {
                    viewHolder = new ViewHolder2();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_lesson, null);
                    viewHolder.ivCover = (RoundedImageView) convertView.findViewById(R.id.iv_cover);
                    viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progress_wheel);
                    viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                    viewHolder.soldOut = convertView.findViewById(R.id.sold_out);

                    convertView.setTag(R.layout.item_my_lesson, viewHolder);
                } else {
                    viewHolder = (ViewHolder2) convertView.getTag(R.layout.item_my_lesson);
                }

                viewHolder.tvName.setText(contentInfo.getContentName());

                if("closed".equals(contentInfo.getStatus())) {
                    viewHolder.soldOut.setVisibility(View.VISIBLE);
                    viewHolder.tvName.setTextColor(Color.parseColor("#c0cac5"));
                } else {
                    viewHolder.soldOut.setVisibility(View.GONE);
                    viewHolder.tvName.setTextColor(Color.parseColor("#333333"));
                }

                // The card layout loads its cover through CMImageLoadUtil, while the list layout
                // sets a URI on a SimpleDraweeView.
                CMImageLoadUtil.displayImage(contentInfo.getBigLogoUrl(), viewHolder.ivCover);

                try {
                    int progress = (int) (Float.parseFloat(contentInfo.getLearnProgress()) * 100);
                    viewHolder.progressWheel.setProgress(progress);
                    viewHolder.progressWheel.setText(progress + "%");
                    viewHolder.progressWheel.invalidate();
                    // Only a truncated value of exactly 100 picks the first label; "0.999" gives
                    // 99 and the other label.
                    if(progress == 100) {
                        viewHolder.tvStatus.setText("已学完");
                    } else {
                        viewHolder.tvStatus.setText("继续学习");
                    }
                } catch (Exception e) {

                }
            }

            // The listeners are set again on every bind because they capture this position's
            // ContentInfo, and a recycled view would otherwise open the wrong lesson.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LessonDetailActivity.showLessonDetailActivity(mContext, contentInfo);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    // Returning true marks the long press as handled, so the click listener does
                    // not also open the lesson.
                    showDeleteLessonDialog(contentInfo);
                    return true;
                }
            });

            return convertView;
        }

        /**
         * Holds the card layout's views, cached on the row view under the card layout id.
         */
        private class ViewHolder2 {
            RoundedImageView ivCover;
            ProgressWheel progressWheel;
            TextView tvName;
            TextView tvStatus;
            View soldOut;
        }

        class ViewHolder {

            SimpleDraweeView ivLogo;
            TextView tvLessonName;
            TextView tvProgress;
            SeekBar progressBar;

            View soldOut;
        }
    }



    /**
     * A full-screen popup with three status choices and a tappable outside area; each choice's
     * view tag supplies the status string sent to the server.
     */
    private class MyLessonFilterPopupWindow extends PopupWindow implements View.OnClickListener{
        private View view;
        private View outside;
        private View all;
        private View completedLesson;
        private View inStudyingLesson;

        private View selectedView;

        public MyLessonFilterPopupWindow(Context context) {
            super(context);
            initView(context);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(view);

            // Gives the popup a transparent background drawable and makes it focusable and
            // outside-touchable, so touches outside it and the back key can close it.
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            setOutsideTouchable(true);
            setFocusable(true);
        }

        private void initView(Context context) {

            view = LayoutInflater.from(context).inflate(R.layout.view_my_lesson_filter, null);
            outside = view.findViewById(R.id.outside);
            outside.setOnClickListener(this);
            all = view.findViewById(R.id.all);
            completedLesson = view.findViewById(R.id.completed_lesson);
            inStudyingLesson = view.findViewById(R.id.in_studying_lesson);
            all.setOnClickListener(this);
            completedLesson.setOnClickListener(this);
            inStudyingLesson.setOnClickListener(this);

            // "All" starts selected, matching the initial null status.
            selectedView = all;
            selectedView.setSelected(true);
        }

        @Override public void onClick(View v) {
            if(v == outside) {
                dismiss();
               return;
            } else if (v == all || v == completedLesson || v == inStudyingLesson) {
                // Tapping the current choice does nothing and leaves the popup open.
                if(v == selectedView) {
                    return;
                }
                if(selectedView != null) {
                    selectedView.setSelected(false);
                }

                selectedView = v;

                selectedView.setSelected(true);

                // The new status takes effect through refreshMyLesson, which reloads from page 0.
                status = (String) v.getTag();
                refreshMyLesson();

                dismiss();
            }
        }
    }

    /**
     * Shared listener for the back button and the empty view's start button, told apart by
     * identity.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnStart) {
                // The start button in the empty view opens the category screen.
                CategoryActivity.showCategoryActivity(mContext);
            } else if (v == back) {
                finish();
            }
        }
    };
}
