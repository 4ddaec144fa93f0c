package com.obletec.cmlearning.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CMFragmentTabHostTest {

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }
    }

    @Test
    public void switchingTabsHidesTheOldPageAndKeepsIt() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CMFragmentTabHost tabHost = new CMFragmentTabHost(activity);
        LinearLayout column = new LinearLayout(activity);
        TabWidget tabs = new TabWidget(activity);
        tabs.setId(android.R.id.tabs);
        FrameLayout tabContent = new FrameLayout(activity);
        tabContent.setId(android.R.id.tabcontent);
        FrameLayout pages = new FrameLayout(activity);
        pages.setId(View.generateViewId());
        column.addView(pages);
        column.addView(tabContent);
        column.addView(tabs);
        tabHost.addView(column);
        activity.setContentView(tabHost);

        tabHost.setup(activity, activity.getSupportFragmentManager(), pages.getId());
        tabHost.addTab(tabHost.newTabSpec("find").setIndicator("发现"), PageFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("mine").setIndicator("我的"), PageFragment.class, null);
        tabHost.setCurrentTabByTag("find"); // as the home screen does
        ShadowLooper.idleMainLooper();
        Fragment find = activity.getSupportFragmentManager().findFragmentByTag("find");
        assertNotNull(find);

        tabHost.setCurrentTabByTag("mine");
        ShadowLooper.idleMainLooper();
        Fragment mine = activity.getSupportFragmentManager().findFragmentByTag("mine");
        assertTrue(find.isHidden());
        assertFalse(mine.isHidden());

        tabHost.setCurrentTab(0);
        ShadowLooper.idleMainLooper();
        assertSame(find, activity.getSupportFragmentManager().findFragmentByTag("find"));
        assertFalse(find.isHidden());
        assertTrue(mine.isHidden());
        assertNotNull(find.getView());
    }
}
