/*
 * Shows group categories as tabs over a pager, one CircleListFragment per category, and can open
 * on a chosen category. onCreate first fills the pager from a stored category response if there is
 * one, or shows a progress dialog if not. It then always asks the server for the list. The cached
 * list and the fresh list both go through initialCategoryList, which swaps the adapter data,
 * rebuilds the tabs and reselects the requested category. The adapter keys each page by category
 * id, so a refreshed list reuses the fragments of categories it already had.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.CircleCategoryInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.cache.CircleCategoryCache;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;

public class CircleCategoryActivity extends AbstractActivity implements View.OnClickListener {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private long circleCategoryId;

    private MyAdapter myAdapter;

    private CircleCategoryCache circleCategoryCache;

    private View back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_category);

        // A missing extra yields -1, so the one-argument showActivity opens on the first tab.
        // initialCategoryList only looks for ids of zero or more.
        circleCategoryId = getIntent().getLongExtra("circleCategoryId", -1);

        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter starts empty, so the pager and tabs show nothing until initialCategoryList
        // supplies data.
        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);

        tabLayout.setupWithViewPager(viewPager);

        circleCategoryCache = new CircleCategoryCache(mContext);
        try {
            // A response stored by an earlier run. When it is present the tabs appear at once and
            // no dialog covers the screen while the request below runs.
            Result<ArrayList<CircleCategoryInfo>> cache = (Result<ArrayList<CircleCategoryInfo>>) circleCategoryCache.getCache();
            if (cache != null && cache.getResult() != null) {
                initialCategoryList(cache.getResult());
            }
            else {
                showProgressDialog(R.string.loading);
            }
        } catch (Exception e) {
            // A failure while reading the cache is only logged. The finally block still starts the
            // network request, so the screen tries to load fresh data in every case.
            e.printStackTrace();
        } finally {
            //请求网络数据
            requestData();
        }
    }

    /**
     * Runs up to twice per launch, once with cached data and once with server data, so it replaces
     * the adapter list rather than appending to it.
     */
    private void initialCategoryList(ArrayList<CircleCategoryInfo> data) {
        myAdapter.setData(data);

        // getItemPosition returns POSITION_NONE, so this notification makes the pager drop and
        // re-add every page. setupWithViewPager is then called again so the tabs are rebuilt from
        // getPageTitle for the new list.
        myAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);

        if (circleCategoryId >= 0) {
            for (int i = 0; i < data.size(); i++) {
                CircleCategoryInfo circleCategoryInfo = data.get(i);
                // Selects the first category whose id matches. For example, ids [3, 7, 9] with
                // circleCategoryId 7 select page 1. With no match the pager keeps its current
                // page.
                if (circleCategoryInfo.getId() == circleCategoryId) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private void requestData() {
        CMRequestManager.getCircleCategory(new CMCallback() {

            @Override
            public void onResponse(final String strResult) {
                // The dialog is closed on any response, before parsing, so a parse error cannot
                // leave it on screen.
                dismissProgressDialog();
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Result<ArrayList<CircleCategoryInfo>> result = circleCategoryCache.handleResult(strResult);
                            // The raw response is parsed and then stored unchanged, so the next
                            // launch reads it through getCache in onCreate.
                            circleCategoryCache.cacheResult(strResult);

                            if (result != null && result.getResultInfo().isResultOK()) {
                                ArrayList<CircleCategoryInfo> data = result.getResult();
                                initialCategoryList(data);
                            }
                            else {
                                Result.ResultInfo resultInfo = result.getResultInfo();
                                UIUtils.showLongToast(resultInfo.getResultMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // On a network failure only the dialog is closed; tabs already built from the
                // cache stay as they are.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }

    public static void showActivity(Activity mContext) {
        Intent intent = new Intent(mContext, CircleCategoryActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Opens the screen with a category that initialCategoryList selects once the list has loaded.
     */
    public static void showActivity(Activity mContext, long id) {
        Intent intent = new Intent(mContext, CircleCategoryActivity.class);
        intent.putExtra("circleCategoryId", id);
        mContext.startActivity(intent);
    }

    /**
     * Pages are keyed by category rather than by position. getItemId returns the category id,
     * which FragmentPagerAdapter uses to tag fragments and to find existing ones.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private ArrayList<CircleCategoryInfo> data = new ArrayList<>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The true flag marks the fragment as a pager page, so it loads its list only once it
            // first becomes visible.
            return CircleListFragment.instantiate(data.get(position).getId(), true);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            return data.get(position).getId();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Copies the given list into the adapter's own list; the caller must still notify the
         * pager.
         */
        public void setData(ArrayList<CircleCategoryInfo> tmpData) {
            data.clear();
            data.addAll(tmpData);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data.get(position).getName();
        }
    }

}
