/*
 * Hosts two swipeable pages in a ViewPager: downloaded lesson media on page 0 and downloads in
 * progress on page 1. Two text labels act as tabs, and they are kept in step with the pager both
 * ways. Swiping triggers onPageSelected, which restyles the labels. Tapping a label restyles the
 * labels and moves the pager. The back button closes the screen.
 */
package com.obletec.cmlearning.ui.lesson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;

public class LessonMediaCacheActivity extends AbstractActivity implements View.OnClickListener{

    /**
     * Starts this screen from any context with a plain intent and no extras.
     */
    public static void showActivity(Context mContext){
        Intent intent = new Intent(mContext, LessonMediaCacheActivity.class);
        mContext.startActivity(intent);
    }

    private View back;
    private TextView tvLoaded;
    private TextView tvLoading;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_media_cache);

        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        tvLoaded = (TextView) findViewById(R.id.tv_loaded);
        tvLoaded.setOnClickListener(this);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        tvLoading.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the downloaded list, so the left label gets the accent colour and the
                // left rounded background. The other label goes back to white text, and its
                // background is cleared with resource 0.
                if (position == 0){
                    tvLoaded.setTextColor(Color.parseColor("#58c9a4"));
                    tvLoaded.setBackgroundResource(R.drawable.bg_round_left_w);
                    tvLoading.setTextColor(Color.parseColor("#ffffff"));
                    tvLoading.setBackgroundResource(0);
                } else {
                    tvLoading.setTextColor(Color.parseColor("#58c9a4"));
                    tvLoading.setBackgroundResource(R.drawable.bg_round_right_w);
                    tvLoaded.setTextColor(Color.parseColor("#ffffff"));
                    tvLoaded.setBackgroundResource(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == back){
            finish();
        } else if (v == tvLoaded){
            // Acts only when the pager is not already on page 0. setCurrentItem then fires
            // onPageSelected, which applies the same styling again.
            if (viewPager.getCurrentItem() != 0){
                tvLoaded.setTextColor(Color.parseColor("#58c9a4"));
                tvLoaded.setBackgroundResource(R.drawable.bg_round_left_w);
                tvLoading.setTextColor(Color.parseColor("#ffffff"));
                tvLoading.setBackgroundResource(0);
                viewPager.setCurrentItem(0);
            }
        } else if (v == tvLoading){
            // Mirrors the branch above for page 1, the downloading list, using the right rounded
            // background.
            if (viewPager.getCurrentItem() != 1){
                tvLoading.setTextColor(Color.parseColor("#58c9a4"));
                tvLoading.setBackgroundResource(R.drawable.bg_round_right_w);
                tvLoaded.setTextColor(Color.parseColor("#ffffff"));
                tvLoaded.setBackgroundResource(0);
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Supplies the two pages. FragmentPagerAdapter calls getItem only when no fragment exists yet
     * for a position, so each page's fragment is created once and kept.
     */
    private class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Any position other than 0 yields the downloading page, so getCount must stay at 2 to
            // match the two labels.
            if (position == 0){
                fragment = new LessonMediaLoadedFragment();
            } else {
                fragment = new LessonMediaLoadingFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
