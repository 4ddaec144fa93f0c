/*
 * Robolectric test of the Mine tab on the home screen, together with the mineTab helper that other
 * tests reuse. The test logs out, checks the login prompt, then logs in through the avatar tap and
 * checks the nickname and account rows. Last, it drives the notification presenter. An unread poll
 * turns the message button to its unread icon; marking everything read and polling again turns it
 * back. Home is torn down at the end so that it leaves the event bus before other tests run.
 */
package com.obletec.cmlearning.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.presenter.NotificationPresenter;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Returns the resource id the button's drawable was created from, so the badge state is
     * compared by resource and not by bitmap.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Home with its Mine tab chosen (Robolectric's tab host keeps no tab views to tap); the tab's view. */
    public static View mineTab(HomeActivity home) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MineFragment.TAG);
        // Idling the main looper runs the pending fragment transaction, so the Mine fragment and
        // its view exist before the lookup.
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG).getView();
    }

    @Test
    public void loggedOutItShowsTheLoginRowThenTheUserItLogsIn() throws Exception {
        StandIns.start();
        // Logging out first puts the tab into its logged-out state whatever an earlier test left
        // behind.
        LoginUtil.logout();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View mine = mineTab(home);
        TextView nickname = mine.findViewById(R.id.tv_nickname);
        TextView account = mine.findViewById(R.id.tv_account);
        ImageButton message = mine.findViewById(R.id.ibtn_message);
        assertEquals("点击登录", nickname.getText().toString());
        assertEquals("", account.getText().toString());

        // The SDK is started on Home before the avatar tap. A logged-out avatar tap begins the
        // login, which behindTheCheck then completes with these credentials.
        LoggedIn.startSdk(home);
        mine.findViewById(R.id.iv_avatar).performClick();
        LoggedIn.behindTheCheck("13800000001", "abc123");
        assertEquals(UserManager.getInstance().getUser().getNickname(), nickname.getText().toString());
        // The account row puts a label and two spaces before the phone number.
        assertEquals("账号：  13800000001", account.getText().toString());

        // the unread poll: the stand-in's notices are unread, then all are read
        NotificationPresenter.getPresenter().getNotificationUnreadCount();
        // The unread count arrives asynchronously, so the icon is polled until it changes.
        LoggedIn.waitFor(() -> icon(message) == R.drawable.ic_btn_message_unread);
        final AtomicBoolean read = new AtomicBoolean();
        // Only onResult sets the flag; an API error or failure leaves it false, and the wait on it
        // does not end.
        NotificationPresenter.getPresenter().setAllNotificaionRead(new NotificationPresenter.CommonOperateCallback() {
            @Override
            public void onResult(List<Long> ids) {
                read.set(true);
            }

            @Override
            public void onAPIError(Result.ResultInfo resultInfo) {
            }

            @Override
            public void onError() {
            }
        });
        LoggedIn.waitFor(read::get);
        // A second poll after everything is marked read must bring back the plain message icon.
        NotificationPresenter.getPresenter().getNotificationUnreadCount();
        LoggedIn.waitFor(() -> icon(message) == R.drawable.ic_btn_message);
        controller.pause().stop().destroy(); // Home and Mine leave the event bus
    }
}
