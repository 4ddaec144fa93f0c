/*
 * Puts two pages with tabs titled from TITLES into a ViewPager: GroupRecommendFragment at position
 * 0 and MyGroupTopicFragment at position 1. The topic page gets a reference back to this fragment
 * through setRoot, and joinGroup moves the pager to the recommend page.
 */
package com.obletec.cmlearning.ui.ig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;

/**
 * Home's Groups tab: two pages, the recommended groups with the hot topics, and the timeline of
 * the groups the user joined. Each page loads the first time it is shown.
 */
public class GroupTabFragment extends AbstractFragment {
    public static final String TAG = GroupTabFragment.class.getSimpleName();

    /**
     * Must follow the same order as getItem: the first title belongs to position 0.
     */
    private static final String[] TITLES = {"推荐", "我的小组"};

    /**
     * Kept so that joinGroup can switch pages after onCreateView; before the view exists it is
     * null.
     */
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_tab, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager is used because these pages live inside a fragment and must
        // follow its lifecycle.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new GroupRecommendFragment();
                }
                MyGroupTopicFragment myGroupTopicFragment = new MyGroupTopicFragment();
                myGroupTopicFragment.setRoot(GroupTabFragment.this);
                return myGroupTopicFragment;
            }

            // After recreation, FragmentPagerAdapter returns the restored fragment from
            // instantiateItem without calling getItem. setRoot is repeated here because otherwise
            // the restored topic page would have no root.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (item instanceof MyGroupTopicFragment) {
                    ((MyGroupTopicFragment) item).setRoot(GroupTabFragment.this);
                }
                return item;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        return view;
    }

    /** Shows the recommended groups, where a group is chosen to join. */
    public void joinGroup() {
        viewPager.setCurrentItem(0);
    }
}
