/*
 * Robolectric tests of the notice screens, built with GroupJobs helpers. In the first test, one
 * new account creates a topic and a second comments on it through the request layer, whose answers
 * answer() waits for. The first account then sees the unread badge on Mine. It marks every
 * personal notice read, deletes one, and opens the comment notice from the group page to reach the
 * topic, after which a fresh poll clears the badge. My messages, opened directly, sends the stored
 * notice to the group topic screen. The second test recreates the notice screen and checks that
 * edit mode still toggles its action bar. closeAll runs after each test.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.JsonParser;
import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.presenter.NotificationPresenter;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.ig.TopicDetailActivity;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import static com.obletec.cmlearning.GroupJobs.closeAll;
import static com.obletec.cmlearning.GroupJobs.logInNew;
import static com.obletec.cmlearning.GroupJobs.open;
import static com.obletec.cmlearning.GroupJobs.row;
import static com.obletec.cmlearning.GroupJobs.shown;
import static com.obletec.cmlearning.GroupJobs.tap;
import static com.obletec.cmlearning.GroupJobs.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        closeAll();
    }

    /** The learning stand-in's answer to a request of the request layer. */
    private static String answer(Consumer<Callback> request) throws InterruptedException {
        // The callback runs on the network thread, so the answer crosses to the test thread
        // through a thread-safe queue.
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        request.accept(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failure enqueues an empty string so the wait below still ends, and the caller
                // then gets "".
                answers.add("");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                answers.add(response.body().string());
            }
        });
        LoggedIn.waitFor(() -> !answers.isEmpty());
        // The wait above has made the queue non-empty, so poll returns the body and not null.
        return answers.poll();
    }


    /**
     * True when the button shows the unread icon, judged by the drawable's resource id.
     */
    private static boolean unread(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_btn_message_unread;
    }

    @Test
    public void aCommentOnMyTopicIsANoticeAndUnreadAllReadOneDeleted() throws Exception {
        // my topic, and someone's comment on it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        logInNew(from, "13900000208");
        final Topic mine = new Topic();
        mine.setCircleId(2); // the group whose topics no other test counts
        mine.setContent("周末一起练口语吗？");
        // The new topic's id is read from result.id in the server's JSON answer; the comment and
        // the final check use it.
        long topicId = new JsonParser().parse(answer(callback -> CMRequestManager.createTopic(mine, false, callback)))
                .getAsJsonObject().getAsJsonObject("result").get("id").getAsLong();
        // A second new account writes the comment, so the topic owner gets it as a notice.
        logInNew(from, "13900000209");
        answer(callback -> CMRequestManager.commentTopic(topicId, "{\"content\":\"算我一个\"}", callback));
        // Logging back in as the owner makes the notices below belong to that account.
        LoggedIn.logIn(from, "13900000208", "pass123");

        // the Mine tab's badge; the messages
        HomeActivity home = open(HomeActivity.class, null);
        View mineTab = MineFragmentTest.mineTab(home);
        ImageButton message = mineTab.findViewById(R.id.ibtn_message);
        // The badge comes from an asynchronous poll, so it is awaited before the tap.
        LoggedIn.waitFor(() -> unread(message));
        tap(message);
        NotificationActivity notices = open(home, NotificationActivity.class);

        // my messages: all marked read, then one deleted
        shown(notices, "新课上线");
        notices.findViewById(R.id.btn_edit).performClick();
        notices.findViewById(R.id.btn_select_all).performClick();
        notices.findViewById(R.id.btn_set_read).performClick();
        // Edit mode is on, so a long click selects this row for the delete that follows.
        row(shown(notices, "欢迎使用")).performLongClick();
        notices.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is confirmed only once the notice's text can no longer be found anywhere in the
        // window.
        LoggedIn.waitFor(() -> text(notices.getWindow().getDecorView(), "欢迎使用") == null);
        // The other notice must still be shown, so the delete removed only the selected row.
        shown(notices, "新课上线");

        // group messages: the comment, read once shown; it opens the topic
        ((ViewPager) notices.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the pager holds the group messages; tapping the comment opens its topic.
        tap(shown(notices, "算我一个"));
        TopicDetailActivity topic = open(notices, TopicDetailActivity.class);
        shown(topic, "算我一个");
        NotificationPresenter.getPresenter().getNotificationUnreadCount();
        // A new poll after the notice has been shown must clear the badge.
        LoggedIn.waitFor(() -> !unread(message));

        // My messages, which another app opens (nothing in the app does): the stored notice opens its topic
        MyMessageActivity messages = open(MyMessageActivity.class, new Intent(home, MyMessageActivity.class));
        tap(shown(messages, "算我一个"));
        Intent about = shadowOf(messages).getNextStartedActivity();
        // My messages opens the topic screen in the ui.group package, not the ui.ig one used
        // above, and passes the Topic under its simple class name.
        assertEquals(com.obletec.cmlearning.ui.group.TopicDetailActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(topicId, ((Topic) about.getSerializableExtra(Topic.class.getSimpleName())).getId());
    }

    @Test
    public void editingAfterTheScreenIsRecreated() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        logInNew(from, "13900000210");
        // Another new account gives the recreated screen a state that no other test's notices
        // affect.
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        try {
            // turned, as Android does it: the pager's fragments come back from the saved state
            controller.recreate();
            NotificationActivity notices = controller.get();
            // The pager's pages return asynchronously after recreation, so the test waits until it
            // has a child before it taps edit.
            LoggedIn.waitFor(() -> ((ViewPager) notices.findViewById(R.id.view_pager)).getChildCount() > 0);
            notices.findViewById(R.id.btn_edit).performClick();
            assertEquals(View.VISIBLE, notices.findViewById(R.id.llyt_action).getVisibility());
            notices.findViewById(R.id.btn_complete).performClick();
            assertEquals(View.GONE, notices.findViewById(R.id.llyt_action).getVisibility());
        } finally {
            // The screen is torn down in finally, so a failed check still destroys it.
            controller.pause().stop().destroy();
        }
    }
}
