/*
 * setup must be called before any addTab, as it stores the context, fragment manager and container
 * and makes this host its own tab-change listener. addTab records a TabInfo per tab, taking over a
 * fragment already in the manager under the tab's tag; onTabChanged then hides the last tab's
 * fragment and shows, or first creates and adds, the new one in one transaction.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments shown in a container. Unlike detaching them, switching tabs
 * only hides the old tab's fragment and shows (or first adds) the new one, so each tab keeps its
 * view and state. A fragment already in the manager under a tab's tag (after a restart) is used
 * for that tab.
 */
public class CMFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private TabInfo lastTab;

    private static final class TabInfo {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        /**
         * Null until the tab is first shown, unless a fragment with the tag already existed.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    public CMFragmentTabHost(Context context) {
        super(context, null);
    }

    public CMFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        // The tab content itself is an empty view; the fragment goes into the container.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), fragmentClass, args);
        // After a restart the manager may already hold this tab's fragment; reusing it keeps a
        // second copy from being added.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        tabs.add(info);
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        for (TabInfo info : tabs) {
            // With duplicate tags the last matching tab wins.
            if (info.tag.equals(tabId)) {
                newTab = info;
            }
        }
        // Selecting the current tab again does nothing.
        if (newTab == null || newTab == lastTab) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (lastTab != null && lastTab.fragment != null) {
            transaction.hide(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            // Created on first selection with the tab's args, and added under the tab's tag so
            // findFragmentByTag finds it after a restart.
            newTab.fragment = Fragment.instantiate(context, newTab.fragmentClass.getName(), newTab.args);
            transaction.add(containerId, newTab.fragment, newTab.tag);
        } else {
            transaction.show(newTab.fragment);
        }
        lastTab = newTab;
        // Lets a tab switch happen even after the activity saved its state, though such a switch
        // may be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
