/*
 * Hosts a tabbed pager of template pages with a search button, and reports time spent on the
 * visible page to Umeng analytics. The page change listener ends the old page and starts the new
 * one, while onHiddenChanged, onResume and onPause start or end the current page as the fragment
 * is shown, hidden, resumed or paused. The flags firstOnResume and isHidden keep those calls
 * paired and are restored from the saved state after recreation. An AddLessonEvent posted on the
 * EventBus switches the pager back to its first tab.
 */
package com.obletec.cmlearning.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.event.AddLessonEvent;
import com.obletec.cmlearning.ui.lesson.LessonSearchActivity;
import com.obletec.cmlearning.ui.template.TemplateFragmentAdapter;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class FindPageFragment extends AbstractFragment implements View.OnClickListener{
    public static final String TAG = FindPageFragment.class.getSimpleName();
    private final String FIRSTONRESUME="firstOnResume";
    private final String ISHIDDEN="isHidden";
    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TemplateFragmentAdapter templatePageFragmentAdapter;
    /**
     * Stays -1 until init runs; every analytics call checks that it is not negative.
     */
    private int currentPosition = -1;
    /**
     * Set once a resume has started the page and cleared by a pause that ended it, so a second
     * onResume does not start it twice.
     */
    private boolean firstOnResume = false;
    private boolean isHidden = true;
    private ImageButton mIbtnSearch;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            firstOnResume = savedInstanceState.getBoolean(FIRSTONRESUME);
            isHidden = savedInstanceState.getBoolean(ISHIDDEN);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread by EventBus; selects the first tab.
     */
    public void onEventMainThread(AddLessonEvent event) {
        viewPager.setCurrentItem(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Keeps the inflated view across view recreation, so the pager and its adapter are built
        // once per fragment instance.
        if(view==null) {
            view=inflater.inflate(R.layout.fragment_find_page, null);
            init(view);
        }

        return view;
    }

    /**
     * Sets up the search button, the page adapter and the tabs, and reports page changes to analytics.
     * @param view
     */
    private void init(View view){
        mIbtnSearch = (ImageButton) view.findViewById(R.id.ibtn_search);
        mIbtnSearch.setOnClickListener(this);
        viewPager=(ViewPager)view.findViewById(R.id.view_pager);
        templatePageFragmentAdapter=new TemplateFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(templatePageFragmentAdapter);
        tabLayout=(TabLayout)view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The first selection has no previous page, so no end call is made.
                if (currentPosition >= 0) {
                    MobclickAgent.onPageEnd(templatePageFragmentAdapter.getPageName(currentPosition));
                }

                MobclickAgent.onPageStart(templatePageFragmentAdapter.getPageName(position));
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks tab 0 as current since onPageSelected is not fired for the initial page.
        currentPosition = 0;
    }

    @Override
    public void onClick(View v) {
        if (v == mIbtnSearch) {
            LessonSearchActivity.showLessonSearchActivity(mContext);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the hidden state really changes, e.g. repeated hide calls end the page
        // just once.
        if (isHidden != hidden && templatePageFragmentAdapter != null && currentPosition >= 0) {
            if (hidden) {
                MobclickAgent.onPageEnd(templatePageFragmentAdapter.getPageName(currentPosition));
            } else {
                MobclickAgent.onPageStart(templatePageFragmentAdapter.getPageName(currentPosition));
            }
        }
        isHidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early after the first start until onPause clears the flag.
        if (firstOnResume) {
            return;
        } else {
            firstOnResume = true;
            // Takes the hidden state from the fragment itself and starts the page only when it is
            // visible.
            isHidden = isHidden();
            if (!isHidden && templatePageFragmentAdapter != null && currentPosition >= 0) {
                MobclickAgent.onPageStart(templatePageFragmentAdapter.getPageName(currentPosition));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When hidden, the page is not being tracked, so no end call is made and firstOnResume
        // stays set.
        if (isHidden) {
            return;
        } else {
            if (templatePageFragmentAdapter != null && currentPosition >= 0) {
                MobclickAgent.onPageEnd(templatePageFragmentAdapter.getPageName(currentPosition));
            }
            firstOnResume = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both flags so a recreated fragment keeps its start and end calls paired.
        outState.putBoolean(FIRSTONRESUME, firstOnResume);
        outState.putBoolean(ISHIDDEN, isHidden);
    }
}
