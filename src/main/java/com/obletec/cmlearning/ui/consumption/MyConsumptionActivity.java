/*
 * Pages between two fragments under a TabLayout, and the back button closes the activity. Page 0
 * is MyConsumptionFragment with the lesson_purchase title, and page 1 is MyMonthlyPaymentFragment
 * with monthly_payment. getItem, getCount and getPageTitle must agree on that order.
 */
package com.obletec.cmlearning.ui.consumption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.ui.MyConsumptionFragment;

/**
 * 我的消费: two tabs, the lessons bought (MyConsumptionFragment) and the monthly subscriptions
 * (MyMonthlyPaymentFragment).
 */
public class MyConsumptionActivity extends AbstractActivity {

    public static void showMyConsumptionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MyConsumptionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consumption_tabs);
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setupWithViewPager runs after the adapter is set; it builds one tab per page from
        // getPageTitle and keeps the tab and the page in step.
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position yet. New instances are therefore made at most once per position while the
        // fragments survive.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MyConsumptionFragment() : new MyMonthlyPaymentFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.lesson_purchase : R.string.monthly_payment);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
