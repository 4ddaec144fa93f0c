/*
 * Shows one lesson category as a tab strip over a pager of detail pages, with one tab per
 * second-level class and a leading "全部" tab. The Bundle arguments decide where the tabs come from.
 * If subCategories was supplied, onActivityCreated hands the lists straight to the adapter;
 * otherwise getCategory requests them by categoryId and fills the adapter on the UI thread. The
 * fragment reads the adapter's classInfos list to pick the tab whose id equals subCategoryId.
 * initUI must run before either path, since both use the pager, tab layout and adapter it creates.
 */
package com.obletec.cmlearning.ui.lesson;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ClassInfo;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.widget.SlidingTabLayout;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *@File LessonCategoryFragment.java
 *@Description 课程分类 fragment
 **/
public class LessonCategoryFragment extends AbstractFragment {
    public static final String TAG = LessonCategoryFragment.class.getSimpleName();
    ViewPager mViewPager;
    SlidingTabLayout mSlidingTabLayout;
    CategoryPagerAdapter mCategoryPagerAdapter;
    View mGifEmptyView;

    /**
     * Stores only category and categoryId, so onActivityCreated finds no subCategories and loads
     * the tabs through getCategory.
     */
    public static LessonCategoryFragment newInstance(String category, String categoryId) {
        LessonCategoryFragment fragment = new LessonCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The lists are cast to Serializable to fit in the Bundle, so callers must pass list types
     * that implement it, or the cast throws ClassCastException. A non-null subCategories makes
     * onActivityCreated skip the network request.
     */
    public static LessonCategoryFragment newInstance(String category, String categoryId, String subCategoryId, List<ClassInfo> subCategories, List<ClassInfo> thirdCategories) {
        LessonCategoryFragment fragment = new LessonCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("categoryId", categoryId);
        bundle.putString("subCategoryId", subCategoryId);
        bundle.putSerializable("subCategories", (Serializable) subCategories);
        bundle.putSerializable("thirdCategories", (Serializable) thirdCategories);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // resolved against the container.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lesson_category, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so initUI has already built the adapter. The supplied lists go
        // straight to the adapter, with null contentInfos becoming an empty list. The loop then
        // compares every tab id with subCategoryId, so that argument must be set whenever
        // subCategories is.
        if (getArguments().getSerializable("subCategories") != null) {
            mCategoryPagerAdapter.setClassInfos((List<ClassInfo>) getArguments().getSerializable("subCategories"), (List<ClassInfo>) getArguments().getSerializable("thirdCategories"), null);
            for (int i = 0; i < mCategoryPagerAdapter.getCount(); i++) {
                if (getArguments().getString("subCategoryId").equals(mCategoryPagerAdapter.classInfos.get(i).getClassId())) {
                    mViewPager.setCurrentItem(i, true);
                    // A copy of the loop index is needed because the anonymous Runnable can only
                    // capture an effectively final local.
                    final int finalI = i;
                    // The tab layout is told the selection in a posted task, so it runs after the
                    // pager has handled setCurrentItem.
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            mSlidingTabLayout.setCurrentItem(finalI);
                        }
                    });
                }
            }
        } else {
            getCategory();
        }
    }

    /**
     * Links the tab strip to the pager. Both colorizer methods return transparent, which hides the
     * indicator and dividers, so only the custom tab view with its selected and normal title views
     * shows which tab is active.
     */
    private void initUI(View inflate) {
        mGifEmptyView = inflate.findViewById(R.id.gif_emptyview);
        mSlidingTabLayout = (SlidingTabLayout) inflate.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab, R.id.tv_title_selected, R.id.tv_title_nor);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.TRANSPARENT;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        mViewPager = (ViewPager) inflate.findViewById(R.id.viewpager);
        // Uses the child fragment manager so that the detail pages are tied to this fragment
        // rather than to the activity.
        mCategoryPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mCategoryPagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        // The listener is set on the tab layout rather than on the pager, and only onPageSelected
        // does any work.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The child-count check skips the call before the pager holds any page views.
                if (mViewPager.getChildCount() > 0) {
                    // instantiateItem returns the fragment the pager already holds for this
                    // position, so onSelect runs on the page that is shown.
                    LessonCategoryDetailFragment item = (LessonCategoryDetailFragment) mCategoryPagerAdapter.instantiateItem(mViewPager, position);
                    item.onSelect();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * classInfos sets the tab count and titles. The third-level and content lists are held only so
     * they can be passed to the first page.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        List<ClassInfo> classInfos = new ArrayList<>();
        List<ClassInfo> thirdLevelClassInfos;
        List<ContentInfo> contentInfos;
        HashMap<String, LessonCategoryDetailFragment> hashMap = new HashMap<>();

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Null arguments become empty lists, and the class list is then made to start with an "全部"
         * entry whose id is "-1". For example, [A, B] becomes [全部, A, B] and [-1, A] stays as it
         * is. The caller's list is changed in place. After that the pager is notified and handed
         * to the tab layout again.
         */
        public void setClassInfos(List<ClassInfo> classInfos1, List<ClassInfo> thirdLevelClassInfos, List<ContentInfo> contentInfos) {
            if(classInfos1==null){
                classInfos1=new ArrayList<>();
            }
            if(thirdLevelClassInfos==null){
                thirdLevelClassInfos=new ArrayList<>();
            }
            if(contentInfos==null){
                contentInfos=new ArrayList<>();
            }
            if (classInfos1.size() == 0 || (classInfos1.size() > 0 && !("-1".equals(classInfos1.get(0).getClassId())))) {//如果第一个不是全部，需要添加一个全部分类
                ClassInfo classInfo = new ClassInfo();
                classInfo.setClassId("-1");
                classInfo.setClassName("全部");
                classInfo.setHasChildren("1");
                classInfos1.add(0,classInfo);
            }
            this.classInfos = classInfos1;
            this.thirdLevelClassInfos = thirdLevelClassInfos;
            this.contentInfos = contentInfos;
            notifyDataSetChanged();
            mSlidingTabLayout.setViewPager(mViewPager);
        }

        @Override
        public Fragment getItem(int position) {
            LessonCategoryDetailFragment lessonCategoryDetailFragment;
            // Only the first page gets the third-level and content lists, and only when a
            // subCategoryId argument exists. Every other page gets just the categoryId and its own
            // class id. FragmentPagerAdapter calls getItem only when it holds no fragment for that
            // position.
            if (position == 0) {
                if (getArguments().getString("subCategoryId") != null) {
                    lessonCategoryDetailFragment = LessonCategoryDetailFragment.newInstance(mSlidingTabLayout, getArguments().getString("categoryId"), classInfos.get(position).getClassId(), thirdLevelClassInfos, contentInfos);
                } else {
                    lessonCategoryDetailFragment = LessonCategoryDetailFragment.newInstance(mSlidingTabLayout, getArguments().getString("categoryId"), classInfos.get(position).getClassId());
                }
            } else {
                lessonCategoryDetailFragment = LessonCategoryDetailFragment.newInstance(mSlidingTabLayout, getArguments().getString("categoryId"), classInfos.get(position).getClassId());
            }
            return lessonCategoryDetailFragment;
        }

        /**
         * Tab titles come from the same list as getCount, so indexes stay in range while
         * classInfos is unchanged.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return classInfos.get(position).getClassName();
        }

        @Override
        public int getCount() {
            return classInfos.size();
        }
    }

    /**
     * Shows the empty view while the request runs. Three JSON arrays are parsed on the callback
     * thread. optString returns "" for a missing key, and setClassInfos then treats a resulting
     * null list as empty.
     */
    private void getCategory() {
        mGifEmptyView.setVisibility(View.VISIBLE);
        CMRequestManager.getLessonCategory(getArguments().getString("categoryId"), null, new CMCallback() {
            @Override
            public void onResponse(final String strResult) {
                try {
                    JSONObject result = new JSONObject(strResult);
                    Type contentInfoType = new TypeToken<List<ContentInfo>>() {
                    }.getType();
                    final List<ContentInfo> contentInfos = GsonUtil.fromJson(result.optString("contentList"), contentInfoType);
                    Type classType = new TypeToken<List<ClassInfo>>() {
                    }.getType();
                    final List<ClassInfo> secondLevelClassInfos = GsonUtil.fromJson(result.optString("secondLevelClassList"), classType);
                    final List<ClassInfo> thirdLevelClassInfos = GsonUtil.fromJson(result.optString("thirdLevelClassList"), classType);
                    // Only the view updates run on the UI thread, and only if the state check lets
                    // them run. If parsing throws, the exception is logged, the adapter is left
                    // unfilled and the empty view stays visible.
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            mGifEmptyView.setVisibility(View.GONE);
                            mCategoryPagerAdapter.setClassInfos(secondLevelClassInfos, thirdLevelClassInfos, contentInfos);
                            // A null or empty subCategoryId leaves the first tab selected. Unlike
                            // the arguments path, only the pager is moved here, and the loop has
                            // no break, so if several ids match, the last one wins.
                            if (!TextUtils.isEmpty(getArguments().getString("subCategoryId"))) {
                                for (int i = 0; i < mCategoryPagerAdapter.getCount(); i++) {
                                    if (getArguments().getString("subCategoryId").equals(mCategoryPagerAdapter.classInfos.get(i).getClassId())) {
                                        mViewPager.setCurrentItem(i, true);
                                    }
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }

            }
        });
    }


}
