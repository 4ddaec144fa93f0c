/*
 * A Fragment that lists the lessons of one category, sub-category and optional third category, one
 * page at a time, with an all/charged/free price filter. The first page is requested once the
 * activity exists, and each later page is requested through the adapter's onLoadMore when the
 * footer progress bar comes into view. Every response goes through getContent's callback, which
 * advances the shared page counter, replaces the list on the first page or appends otherwise, and
 * removes the footer on the last page. A ShowPriceFilterEvent opens the filter popup, and picking
 * a different filter resets the page and reloads from page one.
 */
package com.obletec.cmlearning.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.event.ShowPriceFilterEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;
import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

public class LessonCategoryFragment1 extends AbstractFragment {
    XRecyclerView mXRecyclerView;
    LessonAdapter mLessonAdapter;
    PopupWindow mPopupWindow;
    Button mBtnSelect;
    Button mBtnAll, mBtnFree, mBtnCharge;
    LinearLayout mLlytCancel;
    View mViewPopupMenu;
    ProgressBar mProgressBar;  //加载更多的布局
    LinearLayout mLLytEmptyView; // 没有数据的布局
    /**
     * Read from the arguments in onActivityCreated and sent unchanged with every request;
     * mThirdCategoryId may be empty, and onEventMainThread then matches on mSubCategoryId instead.
     */
    String mCategoryId, mSubCategoryId,mThirdCategoryId;
    /**
     * Number of the next page to request, starting at 1; it is incremented in onResponse before
     * the page is shown, so it equals 2 while the first page is being applied.
     */
    int page = 1;


    /**
     * Stores the three ids under fixed keys so initArguments can read them back, including after
     * the framework recreates the fragment from its arguments.
     */
    public static LessonCategoryFragment1 newInstance(String categoryId, String subCategoryId,String thirdCategoryId) {
        LessonCategoryFragment1 fragment = new LessonCategoryFragment1();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        bundle.putString("subCategoryId", subCategoryId);
        bundle.putString("thirdCategoryId",thirdCategoryId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so the filter event can reach this
        // fragment even while its view is being rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_lesson_category1, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so initUI has already built the adapter and footer that the
        // first response from initData writes into.
        initArguments();
        initData();
        // Only this one third-category id gets the top and bottom banner images; for any other id
        // the two ImageViews keep their layout defaults.
        if("42333".equals(mThirdCategoryId)){
            ImageView  bbcTop = (ImageView)getView().findViewById(R.id.top);
            bbcTop.setImageResource(R.drawable.bbc_top);
            // Height keeps the image ratio at the full screen width, in integer math; for a 1080
            // px screen the top is 1080*65/974 = 72 px and the bottom is 1080*24/974 = 26 px.
            bbcTop.getLayoutParams().height = UIUtils.getScreenWidth()*65/974;

            ImageView  bbcBottom = (ImageView)getView().findViewById(R.id.bottom);
            bbcBottom.setImageResource(R.drawable.bbc_bottom);
            bbcBottom.getLayoutParams().height = UIUtils.getScreenWidth()*24/974;
        }
    }

    private void initArguments() {
        mCategoryId = getArguments().getString("categoryId");
        mSubCategoryId = getArguments().getString("subCategoryId");
        mThirdCategoryId = getArguments().getString("thirdCategoryId");
    }

    private void initData() {
        getContent();

    }

    private void initUI(View view) {
        // Inflated once and reused as the content of every PopupWindow that showPricePopupWindow
        // creates, so the selected state of the buttons survives between popups.
        mViewPopupMenu = LayoutInflater.from(mContext).inflate(R.layout.layout_price_filter_popup_window, null);
        mBtnAll = (Button) mViewPopupMenu.findViewById(R.id.btn_all);
        mBtnAll.setOnClickListener(mOnClickListener);
        mBtnCharge = (Button) mViewPopupMenu.findViewById(R.id.btn_charge);
        mBtnCharge.setOnClickListener(mOnClickListener);
        mBtnFree = (Button) mViewPopupMenu.findViewById(R.id.btn_free);
        mBtnFree.setOnClickListener(mOnClickListener);
        mLlytCancel = (LinearLayout) mViewPopupMenu.findViewById(R.id.llyt_cancel);
        mLlytCancel.setOnClickListener(mOnClickListener);
        // "All" starts selected, which makes getSelectPrice send an empty price on the first
        // request.
        mBtnSelect = mBtnAll;
        mBtnSelect.setSelected(true);
        mLLytEmptyView = (LinearLayout) view.findViewById(R.id.llyt_empty);
        mXRecyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        mXRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mLessonAdapter = new LessonAdapter();
        mXRecyclerView.setAdapter(mLessonAdapter);
        //item 之间划分隔线
        mXRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).size(UIUtils.dip2px(1)).colorResId(R.color.background).build());
        // Built in code and attached as the endless footer; the adapter calls onLoadMore once it
        // is reached.
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        mProgressBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Records the footer height once, for onFailure to scroll back by.
                measuredHeight = mProgressBar.getMeasuredHeight();
                mProgressBar.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this one draw pass; the listener has already removed
                // itself, so later draws go ahead normally.
                return false;
            }
        });
        mLessonAdapter.addEndlessView(mXRecyclerView, mProgressBar, true);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnAll) {
                setSelect(mBtnAll);
            } else if (v == mBtnFree) {
                setSelect(mBtnFree);
            } else if (v == mBtnCharge) {
                setSelect(mBtnCharge);
            } else if (v == mLlytCancel) {
                dismisPopupWindow();
            }
        }
    };

    /**
     * Called on the main thread by EventBus for each posted ShowPriceFilterEvent; events for other
     * category ids are ignored.
     */
    public void onEventMainThread(ShowPriceFilterEvent event) {
        // With no third-level category, the event is matched against the sub-category id instead.
        // The else branch compares mThirdCategoryId only when a third id is present.
        if (TextUtils.isEmpty(mThirdCategoryId) && mSubCategoryId.equals(event.getThirdClassId())) {
            showPricePopupWindow();
        } else if (mThirdCategoryId != null && mThirdCategoryId.equals(event.getThirdClassId())) {
            showPricePopupWindow();
        }
    }

    private void showPricePopupWindow() {
        // Closes any popup still showing before a new PopupWindow is built around the same content
        // view.
        dismisPopupWindow();
        mPopupWindow = new PopupWindow(mViewPopupMenu,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored below the toolbar view found in mContext.
        mPopupWindow.showAsDropDown(mContext.findViewById(R.id.rlyt_toolbar));
    }

    private void dismisPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setSelect(Button button) {
        // Tapping the filter that is already selected does nothing: the popup stays open and no
        // reload happens.
        if (button != mBtnSelect) {
            mBtnSelect.setSelected(false);
            button.setSelected(true);
            mBtnSelect = button;
            dismisPopupWindow();
            refreshData();
        }
    }

    private void refreshData() {
        // The next response then sees page == 2, so it replaces the list rather than appending to
        // it.
        page = 1;
        mLessonAdapter.setLessonInfos(new ArrayList<ContentInfo>());
        mLLytEmptyView.setVisibility(View.GONE);
        // The footer may have been removed when an earlier filter reached its last page; it is
        // added back so loading more works again.
        if (mLessonAdapter.getEndlessView() == null) {
            mLessonAdapter.addEndlessView(mXRecyclerView, mProgressBar, true);
        }
        getContent();
    }

    private String getSelectPrice() {
        // Maps the selected button to the price parameter: all gives "", charged gives "1", free
        // gives "0", and any other value falls back to "".
        return mBtnAll == mBtnSelect ? "" : mBtnCharge == mBtnSelect ? "1" : mBtnFree == mBtnSelect ? "0" : "";
    }

    private void getContent() {
        // The same call serves the first page, later pages and reloads; which one it is depends
        // only on the current page and the selected filter.
        CMRequestManager.getCategoryContent(page, mCategoryId, mSubCategoryId, mThirdCategoryId, getSelectPrice(), new CMCallback() {
            @Override
            public void onResponse(final String strResult) {
                try {
                    // Incremented before parsing, so the page advances even when parsing throws or
                    // the result is not OK.
                    page++;
                    Type type = new TypeToken<Result>() {
                    }.getType();
                    final Result result = (Result) GsonUtil.fromJson(strResult, type);
                    if (result.getResultInfo().isResultOK()) {
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                // Worked case: the first request uses page 1, page becomes 2 here,
                                // and the list is replaced; a null or empty list leaves it empty
                                // and shows the empty view.
                                if (page == 2) {
                                    mLessonAdapter.setLessonInfos(result.getContentList());
                                    if (result.getContentList() == null || result.getContentList().size() == 0) {
                                        mLLytEmptyView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mLessonAdapter.addLessonInfos(result.getContentList());
                                }
                            }
                        });
                        // Example: with pageCount 3, the third response raises page to 4, and 4 >=
                        // 3 + 1 removes the footer; an empty or missing list also ends paging.
                        if (page >= result.getPageCount() + 1 || result.getContentList() == null || result.getContentList().size() == 0) {
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    mLessonAdapter.removeEndlessView();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on error and on parse failure, so the adapter's loading
                    // state is cleared after every response.
                    mLessonAdapter.autoLoadingFinish();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls up by the footer height recorded in onPreDraw, moving the
                        // progress bar back out of view after a failed load.
                        mXRecyclerView.smoothScrollBy(0, -measuredHeight);
                        mLessonAdapter.autoLoadingFinish();
                    }
                });

            }
        });
    }
    private int measuredHeight;

    class LessonAdapter extends XRecyclerViewAdapter<LessonAdapter.ViewHolder> {
        /**
         * Starts empty, so counts and binding work before any response arrives; setLessonInfos
         * replaces the whole list object.
         */
        List<ContentInfo> lessonInfos = new ArrayList();

        public void setLessonInfos(List<ContentInfo> lessonInfos) {
            // A null list is ignored, so the current items and their count stay as they were.
            if (lessonInfos != null) {
                this.lessonInfos = lessonInfos;
                this.notifyDataSetChanged();
            }
        }

        public void addLessonInfos(List<ContentInfo> lessonInfos) {
            // Null or empty pages are skipped, which avoids a needless full refresh on the last
            // page.
            if (lessonInfos != null && !lessonInfos.isEmpty()) {
                this.lessonInfos.addAll(lessonInfos);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            // Position is taken as an index into lessonInfos, the list passed to the detail
            // screen.
            LessonDetailActivity.showLessonDetailActivity(getActivity(), lessonInfos.get(position));
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            return false;
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_lesson, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(itemView, this);
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder viewHolder, int position, int viewType) {
            ContentInfo contentInfo = lessonInfos.get(position);
            CMImageLoadUtil.displayImage(contentInfo.getSmallLogoUrl(), viewHolder.ivLogo);
            viewHolder.tvLessonName.setText(contentInfo.getContentName());
            // A charge mode of "1" shows the formatted fee in red before the provider name; any
            // other mode shows the free text in the primary color.
            if ("1".equals(contentInfo.getChargeMode())) {
                SpannableString spannable = new SpannableString(contentInfo.getContentExtInfo().getFormattedInfoFee() + " | " + contentInfo.getMcpShortName());
                // The span covers exactly the fee text, from 0 to its length, so the " | "
                // separator and the name keep the default color.
                spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.red)), 0, contentInfo.getContentExtInfo().getFormattedInfoFee().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvLessonOrganization.setText(spannable);

            } else {
                SpannableString spannable = new SpannableString(UIUtils.getString(R.string.free) + " | " + contentInfo.getMcpShortName());
                // The span is fixed at characters 0 to 2 of the combined text, so only the first
                // two characters of the free string are colored.
                spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvLessonOrganization.setText(spannable);
            }
            viewHolder.tvLearningCount.setText(contentInfo.getStudyCount());
        }

        @Override
        public int getWrappedItemCount() {
            return lessonInfos.size();
        }

        @Override
        public int getWrappedItemViewType(int position) {
            return 0;
        }

        /**
         * Triggered by the endless footer; each call requests the current page under the current
         * filter.
         */
        @Override
        public void onLoadMore() {
            getContent();
        }

        class ViewHolder extends XRecyclerViewHolder {
            ImageView ivCheck;
            ImageView ivLogo;
            TextView tvLessonName;
            TextView tvLessonOrganization;
            TextView tvLearningCount;

            public ViewHolder(View itemView, XRecyclerViewAdapter xRecyclerViewAdapter) {
                super(itemView, xRecyclerViewAdapter);
                ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);
                ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
                tvLessonName = (TextView) itemView.findViewById(R.id.tv_lesson_name);
                tvLessonOrganization = (TextView) itemView.findViewById(R.id.tv_lesson_organization);
                tvLearningCount = (TextView) itemView.findViewById(R.id.tv_learning_count);
            }
        }
    }

    /**
     * Gson target for one page response: the status in resultInfo decides whether the page is
     * used, and pageCount decides when paging stops.
     */
    class Result {
        com.obletec.cmlearning.bean.Result.ResultInfo resultInfo;
        int pageCount;
        int totalCount;
        List<ContentInfo> contentList;

        public com.obletec.cmlearning.bean.Result.ResultInfo getResultInfo() {
            return resultInfo;
        }

        public void setResultInfo(com.obletec.cmlearning.bean.Result.ResultInfo resultInfo) {
            this.resultInfo = resultInfo;
        }

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<ContentInfo> getContentList() {
            return contentList;
        }

        public void setContentList(List<ContentInfo> contentList) {
            this.contentList = contentList;
        }
    }
}
