/*
 * Drives the group detail screen under Robolectric through two scenarios. In the first, a newly
 * logged-in user sees the pinned rules topic and the topic counts of each pager page, joins the
 * group, and then quits it from the profile screen. In the second, the screen turns and a
 * pull-to-refresh reloads the first page. Both tests call showActivity on a bare host activity and
 * then take the screen that host started. GroupJobs.closeAll runs after each test.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.obletec.cmlearning.GroupJobs.closeAll;
import static com.obletec.cmlearning.GroupJobs.logInNew;
import static com.obletec.cmlearning.GroupJobs.open;
import static com.obletec.cmlearning.GroupJobs.shown;
import static com.obletec.cmlearning.GroupJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    /** The number of topics the page's list shows. */
    private static int topics(View page) {
        // The casts require the page to hold a RecyclerView with id recycler_view whose adapter is
        // a TopicAdapter; any other page makes them throw.
        return ((TopicAdapter) ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter()).getWrappedItemCount();
    }

    /** Pulls the list down as far as the layout starts a refresh. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field and calls its onRefresh directly,
        // which starts the refresh without simulating a drag gesture; getDeclaredField throws
        // NoSuchFieldException if the field has another name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The field is private, so get would throw IllegalAccessException without this.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test fails.
        closeAll();
    }

    @Test
    public void topicsPinnedTopicsProfileJoinAndQuit() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The login comes before the screen opens, so the join and quit below act as this user.
        logInNew(from, "13900000202");
        GroupDetailActivity.showActivity(from, 1);
        GroupDetailActivity group = open(from, GroupDetailActivity.class);
        shown(group, "一起练英语");
        // pinned: the rules; all topics: two; the best: one
        assertEquals("欢迎来到英语角", shown(group, "欢迎来到英语角").getText().toString());
        TextView pinned = group.findViewById(R.id.tv_topic_title1);
        // The pinned title fills in after loading, so it is polled rather than asserted; isShown
        // also requires the view and its parents to be visible.
        LoggedIn.waitFor(() -> "欢迎来到英语角".equals(pinned.getText().toString()) && pinned.isShown());
        ViewPager pager = group.findViewById(R.id.view_pager);
        // The first page, all topics, must reach two topics.
        LoggedIn.waitFor(() -> topics(pager.getChildAt(0)) == 2);
        pager.setCurrentItem(1);
        // getChildAt returns null for an index that does not exist yet, so the wait checks for two
        // children before it reads the second page, which holds the single best topic.
        LoggedIn.waitFor(() -> pager.getChildCount() == 2 && topics(pager.getChildAt(1)) == 1);

        // join from the page: the button turns to posting a topic
        tap(shown(group, "+小组"));
        // After joining, the button switches to posting a topic, and the member count reads 1.
        shown(group, "发话题");
        shown(group, "成员: 1");

        // the profile: tags, and quitting there
        tap(group.findViewById(R.id.collapsing_toolbar_layout));
        GroupDetailProfileActivity profile = open(group, GroupDetailProfileActivity.class);
        shown(profile, "英语");
        tap(shown(profile, "退出小组"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(profile, "加入小组");
        // The group screen underneath also returns to "+小组", which checks that quitting on the
        // profile reaches the page behind it.
        shown(group, "+小组");
    }

    @Test
    public void pullToRefreshAfterTheScreenTurns() throws Exception {
        StandIns.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GroupDetailActivity.showActivity(from, 1);
        // The activity is built with a controller around the intent the host started, so the test
        // can recreate it later.
        ActivityController<GroupDetailActivity> controller =
                Robolectric.buildActivity(GroupDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        try {
            ViewPager pager = controller.get().findViewById(R.id.view_pager);
            LoggedIn.waitFor(() -> topics(pager.getChildAt(0)) > 0);

            // the screen turns; its pages come back from the saved state, then a pull reloads them
            controller.recreate();
            GroupDetailActivity group = controller.get();
            // The pull has to come after recreate, because the test checks a refresh on pages that
            // were restored from saved state.
            pull((SwipeRefreshLayout) group.findViewById(R.id.swipe_refresh_layout));
            ViewPager turned = group.findViewById(R.id.view_pager);
            LoggedIn.waitFor(() -> topics(turned.getChildAt(0)) > 0);
        } finally {
            // Pause, stop and destroy run even when a wait or assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
