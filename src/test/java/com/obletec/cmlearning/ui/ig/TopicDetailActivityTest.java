/*
 * Exercises the topic detail screen for topic 3 under Robolectric. The first test covers paged
 * comments, liking, commenting and replying, deleting, reporting, and the picture viewer. The
 * share test checks the share menu. Before the page opens, one new user posts 21 comments through
 * CMRequestManager, and then a second new user views the topic, so the comment list starts from a
 * count known to exceed one page. List counts are written as sums: one row for the topic at
 * position 0, the comments, and one extra trailing row while more comments remain to load.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.obletec.cmlearning.widget.ShareMenu;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static com.obletec.cmlearning.GroupJobs.closeAll;
import static com.obletec.cmlearning.GroupJobs.logInNew;
import static com.obletec.cmlearning.GroupJobs.open;
import static com.obletec.cmlearning.GroupJobs.row;
import static com.obletec.cmlearning.GroupJobs.shown;
import static com.obletec.cmlearning.GroupJobs.tap;
import static com.obletec.cmlearning.GroupJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    @After
    public void tearDown() {
        closeAll();
    }

    /** Someone else's comments on a topic, through the request layer. */
    private static void comments(long topicId, int count) throws Exception {
        // The queue carries each request's outcome from the callback to the test thread: waitFor
        // polls until an entry is there, then poll removes it.
        final BlockingQueue<Boolean> posted = new LinkedBlockingQueue<Boolean>();
        // Each comment is posted and waited for before the next one, so with count 21 the contents
        // arrive in order, from 第0楼 to 第20楼.
        for (int i = 0; i < count; i++) {
            CMRequestManager.commentTopic(topicId, "{\"content\":\"第" + i + "楼\"}", new Callback() {
                @Override
                public void onFailure(Request request, java.io.IOException e) {
                    // A failed request adds false, which makes the assertTrue below fail.
                    posted.add(false);
                }

                @Override
                public void onResponse(Response response) throws java.io.IOException {
                    // A response counts as posted only when its body contains the quoted string
                    // "200"; any other body adds false.
                    posted.add(response.body().string().contains("\"200\""));
                }
            });
            LoggedIn.waitFor(() -> !posted.isEmpty());
            assertTrue(posted.poll());
        }
    }

    /**
     * Presses the positive button of the most recent dialog, so it must be called straight after
     * the tap that opens that dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void commentsPagedLikeCommentReplyDeleteReportAndPictures() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        logInNew(from, "13900000205");
        // 21 is one more than the 20 comments the first page holds, which leaves exactly one
        // comment for the second page.
        comments(3, 21);
        logInNew(from, "13900000204");
        TopicDetailActivity.showActivity(from, 3);
        TopicDetailActivity topic = open(from, TopicDetailActivity.class);
        shown(topic, "每日一句");

        // comments: twenty, and the rest when the list reaches its end
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        // 1 + 20 + 1 is the topic row, the first twenty comments, and a trailing row; scrolling to
        // that last row loads the remaining comment, and the trailing row is gone in the count 1 +
        // 21.
        LoggedIn.waitFor(() -> list.getAdapter().getItemCount() == 1 + 20 + 1);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        LoggedIn.waitFor(() -> list.getAdapter().getItemCount() == 1 + 21);

        // like, unlike
        list.scrollToPosition(0);
        // The viewer is a new user, so the topic starts at 赞0, and each tap moves the count by
        // one.
        shown(topic, "赞0");
        tap(shown(topic, "赞0"));
        shown(topic, "赞1");
        tap(shown(topic, "赞1"));
        shown(topic, "赞0");

        // comment, then open it and reply
        ((EditText) topic.findViewById(R.id.et_comment_input)).setText("说得好");
        tap(topic.findViewById(R.id.btn_send));
        // Sending the comment adds one row, which gives 1 + 22.
        LoggedIn.waitFor(() -> list.getAdapter().getItemCount() == 1 + 22);
        // Position 1 is the first comment row, where the new comment is expected.
        list.scrollToPosition(1);
        tap(shown(topic, "说得好"));
        CommentDetailActivity comment = open(topic, CommentDetailActivity.class);
        ((EditText) comment.findViewById(R.id.et_comment_input)).setText("补充一句");
        tap(comment.findViewById(R.id.btn_send));
        // delete the reply, then the comment
        tap(shown(comment, "补充一句"));
        // Tapping the reply asks to delete it, and confirm accepts.
        confirm();
        LoggedIn.waitFor(() -> text(comment.getWindow().getDecorView(), "补充一句") == null);
        tap(comment.findViewById(R.id.btn_delete));
        confirm();
        // Deleting the comment both finishes the comment screen and removes the comment from the
        // topic, so the count returns to 1 + 21.
        LoggedIn.waitFor(() -> comment.isFinishing() && text(topic.getWindow().getDecorView(), "说得好") == null);
        assertEquals(1 + 21, list.getAdapter().getItemCount());

        // report the topic
        tap(topic.findViewById(R.id.ibtn_more));
        // The more menu offers only the report item.
        assertEquals("[举报]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The second click acts on whichever dialog the first click opened, and picks its first
        // entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        LoggedIn.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // the second picture in the viewer
        list.scrollToPosition(0);
        shown(topic, "每日一句");
        GridView pictures = topic.findViewById(R.id.gv_pics);
        // The grid's second child is the second picture, so the viewer reads "2/2", position 2 of
        // 2.
        tap(pictures.getChildAt(1));
        PictureViewerActivity viewer = open(topic, PictureViewerActivity.class);
        shown(viewer, "2/2");
    }

    /** The share menu's choice, from the topic's share button. */
    private static void share(TopicDetailActivity topic, int choice) {
        tap(topic.findViewById(R.id.ibtn_share));
        // The choice is looked up in the content view of the latest popup window, which the share
        // button's tap has just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    @Test
    public void sharedByTextMessageAndNotByChatOrMicroblogWhichAreNotInstalled() throws Exception {
        StandIns.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TopicDetailActivity.showActivity(from, 3);
        TopicDetailActivity topic = open(from, TopicDetailActivity.class);
        shown(topic, "每日一句");
        share(topic, R.id.btn_session);
        // Without the chat app installed, this choice only shows a toast, and the same holds for
        // the microblog choice below.
        assertEquals("未安装微信或版本不支持", ShadowToast.getTextOfLatestToast());
        share(topic, R.id.btn_weibo);
        assertEquals("未安装微博或版本不支持", ShadowToast.getTextOfLatestToast());
        share(topic, R.id.btn_sms);
        Intent sms = shadowOf(topic).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The message body ends with SHARE_TOPIC followed by the topic id, 3.
        assertEquals("我在#和学堂#发现了一个超精彩的话题，快来围观吧~ 《每日一句》" + ShareMenu.SHARE_TOPIC + 3, sms.getStringExtra("sms_body"));
    }
}
