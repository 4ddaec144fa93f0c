/*
 * Builds a category page from one JSON payload: an optional image banner at the top, then, for
 * each group, a heading row and a three-column grid of category tiles inside the body layout. Data
 * reaches initialData either from handleResult or from the network callback in requestData. That
 * callback also caches the raw body and, in finallyExecute, stops the refresh spinner. initialData
 * empties body first, so repeated loads replace the sections instead of stacking them.
 * Pull-to-refresh is switched off while the banner is dragged. Tapping a banner, a group's more
 * text or a tile opens a link or a lesson category screen.
 */
package com.obletec.cmlearning.ui.template;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.CCMSCategoryList;
import com.obletec.cmlearning.request.AutoTransformCMCallBack;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.LessonCategoryActivity1;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;
import com.obletec.cmlearning.widget.ExpandGridView;
import com.dorlarex.adapter.AdapterViewHolder;
import com.dorlarex.adapter.SimpleBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import yjm.com.templatelib.bean.Img;

public class TemplateCategoryFragment extends TemplatePageBaseFragment {

    private ConvenientBanner convenientBanner;
    /**
     * The banner's inner pager, looked up only to watch its drag state.
     */
    private CBLoopViewPager viewPager;
    /**
     * Holds the group headings and grids; emptied at the start of every initialData.
     */
    private LinearLayout body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the fragment defaults to type 2 and the category index endpoint.
        if (arguments == null) {
            type = 2;
            rqUrl = "api/category/index";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the built view so initUI and its listeners are attached once.
        if (view != null) {
            return view;
        } else {
            super.onCreateView(inflater, container, savedInstanceState);
            initUI(view);
            return view;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The inherited flag is set before super.onViewCreated, so whatever super does in that
        // call already sees it as true.
        firstVisibleToUser = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void handleResult(String strResult) throws Exception {
        // Unlike the path in requestData, this one calls initialData without posting to the UI
        // thread, and any exception goes back to the caller.
        CCMSCategoryList ccmsCategoryList = (CCMSCategoryList) GsonUtil.fromJson(strResult, CCMSCategoryList.class);
        initialData(ccmsCategoryList);
    }

    private void initialData(CCMSCategoryList ccmsCategoryList) throws Exception {
        CCMSCategoryList.Data data = ccmsCategoryList.getData();
        final ArrayList<Img> imgs = data.getBanner();
        // An empty banner list hides the banner entirely and skips all banner setup.
        if (imgs.size() == 0) {
            convenientBanner.setVisibility(View.GONE);
        } else {
            convenientBanner.setVisibility(View.VISIBLE);
            convenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                @Override
                public BannerHolderView createHolder() {
                    return new BannerHolderView(this, imgs);
                }
            }, imgs).setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The banner position indexes straight into imgs, so clicks follow the
                    // server's list order.
                    String href = imgs.get(position).getHref();
                    CMWebView.checkUrl(mContext, href);
                }
            });
            // With one image, looping is off and both indicator drawables are transparent, so no
            // dots show. With two or more, looping is on, the dots are visible and the pages
            // auto-advance every 5000 ms.
            if (imgs.size() == 1) {
                convenientBanner.setCanLoop(false);
                convenientBanner.setPageIndicator(new int[]{R.drawable.transparent, R.drawable.transparent}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

            } else {
                convenientBanner.setCanLoop(true);
                convenientBanner.setPageIndicator(new int[]{R.drawable.banner_point_nor, R.drawable.banner_point_hover}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                convenientBanner.startTurning(5000);
            }
        }
        // Cleared so that a refresh replaces the previous sections rather than appending to them.
        body.removeAllViews();
        ArrayList<CCMSCategoryList.Data.Group> groups = data.getGroup();//标签
        ArrayList<ArrayList<CCMSCategoryList.Data.Category>> list = data.getList();//标签下数据
        // Walks the category lists and pairs list i with group i when one exists. With 2 groups
        // and 3 lists, the third grid is added with no heading above it. A group with an empty
        // name also adds no heading.
        for (int i = 0; i < list.size(); i++) {
            if (groups.size() > i) {
                CCMSCategoryList.Data.Group group = groups.get(i);
                final String groupName = group.getName();//标签名字
                final String groupMore = group.getMore();//更多文字
                final String groupLink = group.getLink();//更多跳转的链接
                if (!TextUtils.isEmpty(groupName)) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.template_label, null);
                    view.setPadding(UIUtils.dip2px(10), 0, UIUtils.dip2px(10), 0);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setText(groupName);
                    TextView assist = (TextView) view.findViewById(R.id.assist);
                    assist.setText(groupMore);
                    // With empty more text the assist view is hidden and gets no listener;
                    // otherwise tapping it opens the group's link.
                    if (!TextUtils.isEmpty(groupMore)) {
                        assist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CMWebView.checkUrl(mContext, groupLink);
                            }
                        });
                    } else {
                        assist.setVisibility(View.GONE);
                    }
                    body.addView(view);
                }
            }
            ArrayList<CCMSCategoryList.Data.Category> categories = list.get(i);//当前标签下对应的内容
            // An empty category list adds no grid, so a heading can appear with nothing under it.
            if (categories.size() > 0) {
                ExpandGridView expandGridView = new ExpandGridView(mContext);
                expandGridView.setPadding(0, 0, 0, UIUtils.dip2px(10));
                expandGridView.setNumColumns(3);
                expandGridView.setHorizontalSpacing(UIUtils.dip2px(1));
                expandGridView.setVerticalSpacing(UIUtils.dip2px(1));
                // The adapter doubles as the grid's item-click listener, so each click resolves
                // against the same list the tiles were drawn from.
                CategoryAdapter categoryAdapter = new CategoryAdapter(mContext, categories);
                expandGridView.setAdapter(categoryAdapter);
                expandGridView.setOnItemClickListener(categoryAdapter);
                body.addView(expandGridView);
            }
        }
    }

    @Override
    protected void requestData() {
        // The callback is typed to CCMSCategoryList: its parsed object is rendered, its raw body
        // cached, and its finally step clears the loading state.
        CMRequestManager.getCategory(rqUrl, new AutoTransformCMCallBack<CCMSCategoryList>(CCMSCategoryList.class) {

            @Override
            protected void onObjectResponse(final CCMSCategoryList objectResponse, Object tag) {
                super.onObjectResponse(objectResponse, tag);
                // A null parse result skips rendering, which leaves the previous sections in
                // place.
                if (objectResponse != null) {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Errors while rendering are printed here and not rethrown out of
                                // the posted Runnable.
                                initialData(objectResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(String strResult) {
                super.onResponse(strResult);
                // The unparsed string is what gets cached, not the CCMSCategoryList object.
                cacheResult(strResult);
            }

            @Override
            protected void finallyExecute(Object tag) {
                super.finallyExecute(tag);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        hideGifEmptyView();
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_template_category;
    }

    private void initUI(View view) {
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        // The loop pager is found inside convenientBanner by its id, so its drag state can be
        // watched.
        viewPager = (CBLoopViewPager) convenientBanner.findViewById(R.id.cbLoopViewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh is off only while the user drags the banner, that is, while the state is
                // neither idle nor settling. It comes back on once the page settles or stops.
                if (state != ViewPager.SCROLL_STATE_IDLE && state != ViewPager.SCROLL_STATE_SETTLING) {
                    mSwipeRefreshLayout.setEnabled(false);
                } else {
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        });
        body = (LinearLayout) view.findViewById(R.id.body);
    }

    /**
     * Serves as the banner's page holder: createView makes one full-size, centre-cropped
     * ImageView, and UpdateUI loads the image URL into that same view.
     */
    private class BannerHolderView extends CBPageAdapter<Img> implements Holder<Img> {
        private ImageView imageView;

        public BannerHolderView(CBViewHolderCreator holderCreator, List<Img> datas) {
            super(holderCreator, datas);
        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Img data) {
            CMImageLoadUtil.displayImage(data.getImgUrl(), imageView);
        }
    }

    /**
     * Renders category tiles from item_category and also handles their clicks.
     */
    private class CategoryAdapter extends SimpleBaseAdapter<CCMSCategoryList.Data.Category, AdapterViewHolder> implements AdapterView.OnItemClickListener {

        public CategoryAdapter(Context context, List<CCMSCategoryList.Data.Category> data) {
            super(context, data);
        }

        @Override
        public int getItemResource(int position) {
            return R.layout.item_category;
        }

        @Override
        public View getItemView(int position, View convertView, AdapterViewHolder holder) {
            CCMSCategoryList.Data.Category category = getItem(position);
            ImageView icon = (ImageView) holder.getView(R.id.iv_icon);
            // Icon URLs are trimmed first; a blank one clears the ImageView with resource 0, so a
            // reused row does not keep an earlier tile's icon.
            String iconUrl = category.getIcon().trim();
            if (TextUtils.isEmpty(iconUrl)) {
                icon.setImageResource(0);
            } else {
                CMImageLoadUtil.displayImage(iconUrl, icon);
            }
            TextView name = (TextView) holder.getView(R.id.tv_name);
            name.setText(category.getName());
            ImageView hot = (ImageView) holder.getView(R.id.iv_hot);
            // The hot badge is set in both directions for the same reason.
            if (category.isHot()) {
                hot.setVisibility(View.VISIBLE);
            } else {
                hot.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CCMSCategoryList.Data.Category category = getItem(position);
            String categoryid = category.getCategoryid();
            // categoryid is a comma list. Three or more parts open the lesson category screen with
            // the first three and a fixed title. Exactly two parts pass those with an empty third
            // value and the category's name as the title. A single part opens nothing. For "4,9"
            // the call gets "4", "9", "" and the name.
            String[] split = categoryid.split(",");
            if (split != null) {
                if (split.length > 2) {
                    LessonCategoryActivity1.showLessonCategoryActivity(mContext, split[0], split[1], split[2], "分类");
                } else if (split.length > 1) {
                    LessonCategoryActivity1.showLessonCategoryActivity(mContext, split[0], split[1], "", category.getName());
                }
            }
        }
    }
}
