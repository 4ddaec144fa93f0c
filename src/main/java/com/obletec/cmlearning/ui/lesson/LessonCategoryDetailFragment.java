/*
 * Shows a paged, filterable list of lessons for one category and subcategory, under a header of
 * charge filters (all, free, paid) and third-level category filters that a QuickReturnHeaderHelper
 * can also show in a drawer. Setup follows the lifecycle: initUI builds the list, adapter and
 * helper when the view is created, then initCharge and initCategory fill the filters and either
 * use lists passed in the arguments or fetch them through CMRequestManager. Picking a filter
 * resets paging and refetches, and scrolling to the end of a full list fetches the next page. The
 * scroll listener, click handlers and request callbacks all share page, isLoading, isLoadingAll
 * and contentRequestId, and contentRequestId lets responses from superseded requests be ignored.
 */
package com.obletec.cmlearning.ui.lesson;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ClassInfo;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.FlowLayout;
import com.obletec.cmlearning.widget.QuickReturnHeaderHelper;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

public class LessonCategoryDetailFragment extends AbstractFragment {
    public static final String TAG = LessonCategoryDetailFragment.class.getSimpleName();
    /**
     * Created in initUI and driven by onCategoryClick and onSelect; it is null until the view has
     * been created, which is why onSelect checks it.
     */
    private QuickReturnHeaderHelper quickReturnHeaderHelper;

    /**
     * Kept only as a field and not in the arguments bundle, so it is handed to
     * QuickReturnHeaderHelper only on an instance made through a public newInstance.
     */
    private View headView;
    ListView mLvLesson;
    FlowLayout mFlowCategory;
    FlowLayout mFlowCharge;

    /**
     * Drawer title, set by initHeadText to the selected category and price names.
     */
    private TextView drawerHead;
    private ListView drawerBody;

    LessonAdapter mLessonAdapter;
    ProgressBar mFooter;
    GifTextView mGifEmptyView;

    /**
     * Header holding both filter flows. It starts GONE and the adapter makes it visible once
     * content arrives.
     */
    View mViewHeader;
    /**
     * Next 1-based page to request. It becomes 2 once a first page of content is shown, and
     * onCategoryClick resets it to 1.
     */
    int page = 1;
    /**
     * True while a content request is in flight, so the scroll listener does not start a second
     * one.
     */
    boolean isLoading = false;
    /**
     * Set once a short page or the last page has arrived; it stops further paging and lets the
     * empty row show its text.
     */
    boolean isLoadingAll = false;
    /**
     * Increased by each getCategoryContent call and compared in every callback, so that only the
     * newest request may change the list. It is read both in the response callbacks and in the
     * runnables they post.
     */
    volatile int contentRequestId = 0;
    /**
     * Currently selected charge filter view; its tag ("-1", "0" or "1") is sent as the charge
     * parameter.
     */
    private TextView mTvCharge;
    /**
     * Currently selected category filter view; its tag ("-1" or a class id) is sent as the
     * category parameter.
     */
    private TextView mTvCategory;

    /**
     * Used when the caller already holds the third-level categories and the first page of content,
     * so initCategory can show them without a request.
     */
    public static LessonCategoryDetailFragment newInstance(View headView, String categoryId, String subCategoryId,
                                    List<ClassInfo> thirdLevelClassInfos, List<ContentInfo> contentInfos) {
        LessonCategoryDetailFragment fragment = newInstance(categoryId, subCategoryId, thirdLevelClassInfos, contentInfos);
        fragment.headView = headView;
        return fragment;
    }

    /**
     * Passes no lists, so initCategory finds no third-level categories and calls getCategory to
     * fetch both the categories and the first page.
     */
    public static LessonCategoryDetailFragment newInstance(View headView, String categoryId, String classId) {
        LessonCategoryDetailFragment fragment = newInstance(categoryId, classId, null, null);
        fragment.headView = headView;
        return fragment;
    }

    /**
     * Stores the ids and lists in the arguments bundle. The lists are cast to Serializable and may
     * be null, which initCategory treats as having nothing preloaded.
     */
    private static LessonCategoryDetailFragment newInstance(String categoryId, String subCategoryId,
                                        List<ClassInfo> thirdCategory, List<ContentInfo> contentInfos) {
        LessonCategoryDetailFragment fragment = new LessonCategoryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        bundle.putString("subCategoryId", subCategoryId);
        bundle.putSerializable("thirdCategoryInfos", (Serializable) thirdCategory);
        bundle.putSerializable("contentInfos", (Serializable) contentInfos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment container applies its own layout params.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lesson_category_detail, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onActivityCreated, because initCharge and initCategory use the flows,
        // list and adapter created here.
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCharge();
        initCategory();
    }

    /**
     * Adds the three charge entries with tags "-1", "0" and "1", plus the "All" entry at the head
     * of the category flow. Both "All" entries start selected, so the first request filters on
     * neither. Each click passes the current selection so onCategoryClick can tell which group was
     * clicked.
     */
    public void initCharge() {
        // 全部
        {
            final TextView allChargeView = new TextView(getActivity());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (UIUtils.getDimension(R.dimen.margin_large));
            allChargeView.setLayoutParams(params);
            allChargeView.setBackgroundResource(R.drawable.ic_gender_tab);
            allChargeView.setTextColor(getResources().getColorStateList(R.color.color_category));
            allChargeView.setText(R.string.all);
            allChargeView.setTag("-1");
            allChargeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryClick(allChargeView, mTvCharge);
                }
            });
            mFlowCharge.addView(allChargeView);
            mTvCharge = allChargeView;
            mTvCharge.setSelected(true);
        }
        // 免费
        {
            final TextView falseChargeView = new TextView(getActivity());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (UIUtils.getDimension(R.dimen.margin_large));
            falseChargeView.setLayoutParams(params);
            falseChargeView.setBackgroundResource(R.drawable.ic_gender_tab);
            falseChargeView.setTextColor(getResources().getColorStateList(R.color.color_category));
            falseChargeView.setText(R.string.charge_false);
            falseChargeView.setTag("0");
            falseChargeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryClick(falseChargeView, mTvCharge);
                }
            });
            mFlowCharge.addView(falseChargeView);
        }
        // 收费
        {
            final TextView trueChargeView = new TextView(getActivity());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (UIUtils.getDimension(R.dimen.margin_large));
            trueChargeView.setLayoutParams(params);
            trueChargeView.setBackgroundResource(R.drawable.ic_gender_tab);
            trueChargeView.setTextColor(getResources().getColorStateList(R.color.color_category));
            trueChargeView.setText(R.string.charge_true);
            trueChargeView.setTag("1");
            trueChargeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryClick(trueChargeView, mTvCharge);
                }
            });
            mFlowCharge.addView(trueChargeView);
        }
        // 全部
        {
            LinearLayout allCategoryLayout = new LinearLayout(getActivity());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    (int) ((UIUtils.getScreenWidth() - UIUtils.dip2px(20)) / 4),
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            params.topMargin = UIUtils.dip2px(10);
            allCategoryLayout.setLayoutParams(params);
            final TextView allCategoryView = new TextView(getActivity());
            allCategoryView.setSingleLine();
            allCategoryView.setBackgroundResource(R.drawable.ic_gender_tab);
            allCategoryView.setTextColor(getResources().getColorStateList(R.color.color_category));
            allCategoryView.setText(R.string.all);
            allCategoryView.setTag("-1");
            allCategoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryClick(allCategoryView, mTvCategory);
                }
            });
            allCategoryLayout.addView(allCategoryView);
            mFlowCategory.addView(allCategoryLayout);
            mTvCategory = allCategoryView;
            mTvCategory.setSelected(true);
        }
    }

    /**
     * Builds the drawer title "category · price". When either selection is the "All" entry, the
     * content or price string is appended to it, so the title never shows a bare "All". It does
     * nothing until both selections exist.
     */
    private void initHeadText() {
        if (mTvCategory != null && mTvCharge != null) {
            String category = mTvCategory.getText().toString();
            if (getString(R.string.all).equals(mTvCategory.getText())) {
                category = getString(R.string.all) + getString(R.string.content);
            }
            String price = mTvCharge.getText().toString();
            if (getString(R.string.all).equals(mTvCharge.getText())) {
                price = getString(R.string.all) + getString(R.string.price);
            }
            drawerHead.setText(category + " · " + price);
        }
    }

    /**
     * Appends one four-per-row cell per class after the existing entries, tagged with the class id
     * for use as a filter. Names longer than four characters are cut to their first four, so a
     * six-character name shows only its first four. A null or empty list adds nothing.
     */
    public void initThirdCategory(List<ClassInfo> classInfos) {
        if (classInfos != null && classInfos.size() > 0) {
            for (ClassInfo classInfo : classInfos) {
                LinearLayout categoryLayout = new LinearLayout(getActivity());
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        (int) ((UIUtils.getScreenWidth() - UIUtils.dip2px(20)) / 4),
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                params.topMargin = UIUtils.dip2px(10);
                categoryLayout.setLayoutParams(params);
                final TextView categoryView = new TextView(getActivity());
                categoryView.setSingleLine();
                categoryView.setBackgroundResource(R.drawable.ic_gender_tab);
                categoryView.setTextColor(getResources().getColorStateList(R.color.color_category));
                categoryView.setText(classInfo.getClassName().length() > 4 ?
                        classInfo.getClassName().substring(0, 4) : classInfo.getClassName());
                categoryView.setTag(classInfo.getClassId());
                categoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCategoryClick(categoryView, mTvCategory);
                    }
                });
                categoryLayout.addView(categoryView);
                mFlowCategory.addView(categoryLayout);
            }
        }
    }

    /**
     * Clicking the entry that is already selected does nothing. Otherwise the clicked entry
     * replaces the selection in its own group, chosen by comparing the previous view with
     * mTvCategory. Paging, the list and the footer are then reset before getCategoryContent runs.
     * Because that call raises contentRequestId, any response still in flight is discarded, and
     * the loading animation stays visible until the new page arrives.
     */
    private void onCategoryClick(TextView tvCategory, TextView tvLastCategory) {
        if (tvCategory.isSelected())
            return;
        isLoading = false;
        isLoadingAll = false;
        page = 1;
        tvCategory.setSelected(true);
        if (tvLastCategory == mTvCategory) {
            mTvCategory.setSelected(false);
            mTvCategory = tvCategory;
        } else {
            mTvCharge.setSelected(false);
            mTvCharge = tvCategory;
        }
        mLvLesson.removeFooterView(mFooter);
        mLessonAdapter.setContentInfos(new ArrayList<ContentInfo>());
        drawerBody.setVisibility(View.GONE);
        quickReturnHeaderHelper.showHeader(true);
        initHeadText();
        getCategoryContent();
        mGifEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * If third-level categories were passed in, they are drawn at once. Preloaded content is shown
     * with page moved to 2, and an empty preload triggers a fetch of page 1. With no categories
     * passed, getCategory loads both in one request.
     */
    private void initCategory() {
        mGifEmptyView.setVisibility(View.VISIBLE);
        List<ClassInfo> thirdCategoryInfos = (List<ClassInfo>) getArguments().getSerializable("thirdCategoryInfos");
        List<ContentInfo> contentInfos = (List<ContentInfo>) getArguments().getSerializable("contentInfos");
        if (thirdCategoryInfos != null && thirdCategoryInfos.size() != 0) {
            initThirdCategory(thirdCategoryInfos);
            if (contentInfos.size() > 0) {
                page++;
                mLessonAdapter.addContentInfos(contentInfos);
                mGifEmptyView.setVisibility(View.GONE);
            } else {
                getCategoryContent();
            }
        } else {
            getCategory();
        }
    }

    /**
     * Sets up the shared header twice: in the drawer body and in the lesson list.
     */
    private void initUI(View view) {
        isLoading = false;
        isLoadingAll = false;
        mFooter = new ProgressBar(getActivity());
        mGifEmptyView = (GifTextView) view.findViewById(R.id.gif_emptyview);
        View drawer = view.findViewById(R.id.drawer);
        drawerHead = (TextView) view.findViewById(R.id.drawer_head);
        drawerBody = (ListView) view.findViewById(R.id.drawer_body);
        mViewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_lesson_category, null);
        mViewHeader.setVisibility(View.GONE);
        drawerBody.addHeaderView(mViewHeader);

        // Empty adapter with zero rows, so the drawer body shows only its header view, the filter
        // header.
        drawerBody.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });
        mFlowCategory = (FlowLayout) mViewHeader.findViewById(R.id.flow_category);
        mFlowCharge = (FlowLayout) mViewHeader.findViewById(R.id.flow_charge);

        mLvLesson = (ListView) view.findViewById(R.id.lv_lesson);
        quickReturnHeaderHelper = new QuickReturnHeaderHelper(getActivity(), mLvLesson, headView, drawerBody, drawerHead, drawer, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the last row is visible, no request is running,
                // more pages may exist, and the list holds at least 20 rows besides the headers
                // and footers. This means a short first page never pages. With one header and one
                // footer, 22 rows are needed.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isLoading && !isLoadingAll && totalItemCount >= mLvLesson.getHeaderViewsCount() + 20 + mLvLesson.getFooterViewsCount()) {
                    getCategoryContent();
                }
            }
        });

        // Runs before the header and adapter are attached to mLvLesson, matching the order the
        // helper was built with.
        quickReturnHeaderHelper.initView();

        mLvLesson.addHeaderView(mViewHeader);
        mLessonAdapter = new LessonAdapter();
        mLvLesson.setAdapter(mLessonAdapter);
        mLvLesson.setOnItemClickListener(mLessonAdapter);
    }

    /**
     * Shows the quick-return header again when the host selects this page; it does nothing before
     * the view exists.
     */
    public void onSelect() {
        if (quickReturnHeaderHelper != null) {
            quickReturnHeaderHelper.showHeader(true);
        }
    }

    /**
     * Takes the current request id without raising it, so any filter request started later makes
     * this response stale. The stale case still fills in the categories but leaves the list alone.
     * JSON or parse errors are only logged, which leaves the loading animation showing.
     */
    private void getCategory() {
        final int requestId = contentRequestId;
        CMRequestManager.getLessonCategory(getArguments().getString("categoryId"),
                getArguments().getString("subCategoryId"),
                new CMCallback() {
                    @Override
                    public void onResponse(String strResult) {
                        try {
                            JSONObject jsonObject = new JSONObject(strResult);
                            Type contentInfoType = new TypeToken<List<ContentInfo>>() {
                            }.getType();
                            final List<ContentInfo> contentInfos = GsonUtil
                                    .fromJson(jsonObject.optString("contentList"), contentInfoType);
                            Type classInfoType = new TypeToken<List<ClassInfo>>() {
                            }.getType();
                            final List<ClassInfo> thirdLevelClassInfos = GsonUtil
                                    .fromJson(jsonObject.optString("thirdLevelClassList"), classInfoType);
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    if (requestId != contentRequestId) {
                                        // A filter was picked meanwhile; its own request fills the list.
                                        initThirdCategory(thirdLevelClassInfos);
                                        return;
                                    }
                                    // A missing list or one of fewer than 20 items means this is
                                    // the only page. A full page gets the footer spinner and moves
                                    // page to 2 for the scroll listener.
                                    if (contentInfos == null || contentInfos.size() < 20) {
                                        isLoadingAll = true;
                                    } else {
                                        mLvLesson.addFooterView(mFooter);
                                    }
                                    page++;
                                    mGifEmptyView.setVisibility(View.GONE);
                                    mLessonAdapter.addContentInfos(contentInfos);
                                    initThirdCategory(thirdLevelClassInfos);
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.e(TAG, e);
                        }
                    }
                });
    }

    /**
     * Requests the current page with both selected tags. The response is checked against
     * contentRequestId twice: once before isLoading is cleared, and again in the UI runnable,
     * because a newer request may start in between.
     */
    private void getCategoryContent() {
        isLoading = true;
        final int requestId = ++contentRequestId;
        CMRequestManager.getCategoryContent(page, getArguments().getString("categoryId"),
                getArguments().getString("subCategoryId"), (String) mTvCategory.getTag(), (String) mTvCharge.getTag(),
                new CMCallback() {
                    @Override
                    public void onResponse(String strResult) {
                        if (requestId != contentRequestId) {
                            return;
                        }
                        isLoading = false;
                        try {
                            JSONObject jsonObject = new JSONObject(strResult);
                            Type contentInfoType = new TypeToken<List<ContentInfo>>() {
                            }.getType();
                            int pageCount = jsonObject.optInt("pageCount");
                            final List<ContentInfo> contentInfos = GsonUtil
                                    .fromJson(jsonObject.optString("contentList"), contentInfoType);
                            // A short or missing page is always the last one. Page 1 replaces the
                            // list (an empty list stands in for null, so the empty row shows) and
                            // later pages are appended. page is not advanced here.
                            if (contentInfos == null || contentInfos.size() < 20) {
                                runOnUiThreadWithStateCheck(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (requestId != contentRequestId) {
                                            return;
                                        }
                                        mGifEmptyView.setVisibility(View.GONE);
                                        isLoadingAll = true;
                                        mLvLesson.removeFooterView(mFooter);
                                        if (page == 1) {
                                            mLessonAdapter
                                                    .setContentInfos(contentInfos == null ? new ArrayList<ContentInfo>() : contentInfos);
                                        } else {
                                            mLessonAdapter.addContentInfos(contentInfos);
                                        }
                                    }
                                });
                            } else {
                                // For a full page, pageCount decides whether more pages exist. For
                                // example, with pageCount 3, a full page 1 sets page to 2 and
                                // keeps the footer, and a full page 3 marks everything loaded. The
                                // footer is only added when none is attached, so repeated pages do
                                // not stack spinners.
                                final int finalPageCount = pageCount;
                                runOnUiThreadWithStateCheck(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (requestId != contentRequestId) {
                                            return;
                                        }
                                        mGifEmptyView.setVisibility(View.GONE);
                                        if (page == 1) {
                                            mLessonAdapter.setContentInfos(contentInfos);
                                        } else {
                                            mLessonAdapter.addContentInfos(contentInfos);
                                        }
                                        if (page == finalPageCount) { // 加载完毕了
                                            isLoadingAll = true;
                                            mLvLesson.removeFooterView(mFooter);
                                        } else { // 还没加载完
                                            if (mLvLesson.getFooterViewsCount() == 0) {
                                                mLvLesson.addFooterView(mFooter);
                                            }
                                            page++;
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, e);
                        }
                    }

                    // Clears isLoading only for the current request and leaves isLoadingAll
                    // unchanged, so scrolling to the end again retries the same page.
                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                        if (requestId == contentRequestId) {
                            isLoading = false;
                        }
                    }
                });
    }

    /**
     * Backs the lesson list and also handles its clicks. When empty, it reports one row so a
     * placeholder can be drawn in place of the items.
     */
    class LessonAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        List<ContentInfo> contentInfos = new ArrayList<>();

        /**
         * Keeps the given list itself as the backing list, so later addContentInfos calls append
         * to that same object.
         */
        public void setContentInfos(List<ContentInfo> _contentInfos) {
            contentInfos = _contentInfos;
            notifyDataSetChanged();
            mViewHeader.setVisibility(View.VISIBLE);
        }

        /**
         * A null page only refreshes the list, and the header stays as it was.
         */
        public void addContentInfos(List<ContentInfo> _contentInfos) {
            if (_contentInfos != null) {
                contentInfos.addAll(_contentInfos);
                notifyDataSetChanged();
                mViewHeader.setVisibility(View.VISIBLE);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Reports one row when empty so getView can return the placeholder. getItem is never
            // reached in that case, because getView returns before calling it.
            return contentInfos.size() > 0 ? contentInfos.size() : 1;
        }

        @Override
        public ContentInfo getItem(int i) {
            return contentInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Placeholder text appears only after loading has finished, so an empty list shows a blank
         * row while a request is pending.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // 空布局
            if (contentInfos.size() == 0) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.emptyview_migu, null);
                tv.setText(R.string.no_lesson);
                if (isLoadingAll) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
                return tv;
            }

            ViewHolder viewHolder;
            // The holder is stored under a keyed tag, so a recycled placeholder view, which has no
            // such tag, is never mistaken for a lesson row and is replaced by a fresh inflation.
            if (view == null || view.getTag(R.layout.listitem_lesson) == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_lesson, null);
                View divider = view.findViewById(R.id.iv_divider);
                divider.setVisibility(View.VISIBLE);
                viewHolder.ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                viewHolder.ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
                viewHolder.tvLessonName = (TextView) view.findViewById(R.id.tv_lesson_name);
                viewHolder.tvLessonOrganization = (TextView) view.findViewById(R.id.tv_lesson_organization);
                viewHolder.tvLearningCount = (TextView) view.findViewById(R.id.tv_learning_count);
                view.setTag(R.layout.listitem_lesson, viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag(R.layout.listitem_lesson);
            }
            ContentInfo contentInfo = getItem(i);
            CMImageLoadUtil.displayImage(contentInfo.getSmallLogoUrl(), viewHolder.ivLogo);
            viewHolder.tvLessonName.setText(contentInfo.getContentName());
            // 1：收费
            if ("1".equals(contentInfo.getChargeMode())) {
                SpannableString spannable = new SpannableString(
                        contentInfo.getContentExtInfo().getFormattedInfoFee() + " | " + contentInfo.getMcpShortName());
                spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.red)),
                        0, contentInfo.getContentExtInfo().getFormattedInfoFee().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvLessonOrganization.setText(spannable);
            } else {
                // For free content, the line starts with the free label, and only its first two
                // characters are colored.
                SpannableString spannable = new SpannableString(UIUtils.getString(R.string.free) + " | "
                        + contentInfo.getMcpShortName());
                spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0,
                        2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvLessonOrganization.setText(spannable);
            }
            viewHolder.tvLearningCount.setText(contentInfo.getStudyCount());
            return view;
        }

        /**
         * Positions count the header views, so the header and the placeholder row are ignored.
         * With one header, position 3 opens the item at index 2.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position < mLvLesson.getHeaderViewsCount()
                    || position - mLvLesson.getHeaderViewsCount() >= contentInfos.size()) {
                return;
            }
            LessonDetailActivity.showLessonDetailActivity(getActivity(), getItem(position - mLvLesson.getHeaderViewsCount()));
        }

        /**
         * Holds the row's child views so a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            ImageView ivCheck;
            ImageView ivLogo;
            TextView tvLessonName;
            TextView tvLessonOrganization;
            TextView tvLearningCount;
        }
    }
}
