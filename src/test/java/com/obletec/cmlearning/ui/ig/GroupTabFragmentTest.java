/*
 * Walks the group tab of the home screen through one long scenario. It covers the recommended page
 * with its hot topics, the empty My groups page, joining a group from a category page, the joined
 * group's timeline, and quitting from the My groups screen. The tab's ViewPager is read once, then
 * switched between page 0 (recommended) and page 1 (my groups). The category screen stays open for
 * the whole scenario, so its join label is read again at the end. That last read checks that a
 * quit made on another screen reaches it.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.ui.HomeActivity;
import com.obletec.cmlearning.ui.group.MyGroupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.obletec.cmlearning.GroupJobs.closeAll;
import static com.obletec.cmlearning.GroupJobs.logInNew;
import static com.obletec.cmlearning.GroupJobs.open;
import static com.obletec.cmlearning.GroupJobs.row;
import static com.obletec.cmlearning.GroupJobs.shown;
import static com.obletec.cmlearning.GroupJobs.tap;
import static com.obletec.cmlearning.GroupJobs.text;
import static org.junit.Assert.assertEquals;

// a tall screen: topics that earlier tests liked or commented on come first, with their pictures
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class GroupTabFragmentTest {

    /** The join button's text in the row of the group. */
    private static String joinStatus(CircleCategoryActivity categories, String group) {
        // The search starts at the window's decor view, so the group name is found wherever it
        // sits in the layout; the join label is then read from the row that holds that name.
        TextView name = text(categories.getWindow().getDecorView(), group);
        return ((TextView) row(name).findViewById(R.id.tv_join_status)).getText().toString();
    }

    @After
    public void tearDown() {
        // JUnit runs this even after a failing test.
        closeAll();
    }

    @Test
    public void recommendedGroupsHotTopicsCategoryPageMyGroupsJoinAndQuit() throws Exception {
        StandIns.start();
        HomeActivity home = open(HomeActivity.class, null);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(GroupTabFragment.TAG);
        // recommended: the category grid and the hot topics
        shown(home, "欢迎来到英语角");
        // The fragment is looked up by the same TAG the tab host selected it by, and the cast
        // assumes that tag holds a GroupTabFragment.
        GroupTabFragment tab = (GroupTabFragment) home.getSupportFragmentManager().findFragmentByTag(GroupTabFragment.TAG);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);

        // my groups: none yet; the button leads back to the recommended groups
        logInNew(home, "13900000201");
        pager.setCurrentItem(1);
        tap(shown(home, "去加入小组"));
        assertEquals(0, pager.getCurrentItem());

        // the category page lists the category's groups; join one
        tap(shown(home, "学习交流"));
        CircleCategoryActivity categories = open(home, CircleCategoryActivity.class);
        shown(categories, "编程小组");
        assertEquals("+小组", joinStatus(categories, "英语角"));
        // The row is found from the group's name, so the tap hits that group's join button and not
        // one of the other groups on the page, such as 编程小组.
        tap(row(shown(categories, "英语角")).findViewById(R.id.tv_join_status));
        // The label changes only after the join request answers, so it is polled.
        LoggedIn.waitFor(() -> "已加入".equals(joinStatus(categories, "英语角")));

        // my groups' timeline: the group in the header, its topics below
        pager.setCurrentItem(1);
        // Scans the tab's child fragments for the timeline page; if several match, the last one
        // wins, and if none matches, mine stays null and refreshData throws.
        MyGroupTopicFragment mine = null;
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page instanceof MyGroupTopicFragment) {
                mine = (MyGroupTopicFragment) page;
            }
        }
        // refreshData is called directly, so the timeline reloads now that a group has been joined
        // after the page was first built.
        mine.refreshData();
        shown(home, "一起练英语");
        shown(home, "欢迎来到英语角");
        // The joined group brings its two topics into the timeline.
        assertEquals(2, ((TopicAdapter) ((RecyclerView) mine.getView().findViewById(R.id.recycler_view)).getAdapter()).getWrappedItemCount());

        // My groups lists it; a long press quits it, and the category page follows
        tap(home.findViewById(R.id.my_group));
        MyGroupActivity myGroups = open(home, MyGroupActivity.class);
        // A long press on the group's row asks to quit, and the positive button below confirms it.
        row(shown(myGroups, "英语角")).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The group is gone from My groups once its name can no longer be found in the window.
        LoggedIn.waitFor(() -> text(myGroups.getWindow().getDecorView(), "英语角") == null);
        // The category screen opened earlier must fall back to "+小组" without being reopened.
        LoggedIn.waitFor(() -> "+小组".equals(joinStatus(categories, "英语角")));
    }
}
