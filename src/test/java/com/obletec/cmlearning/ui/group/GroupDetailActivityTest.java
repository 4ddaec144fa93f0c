/*
 * Exercises group discussions against the server with logged-in accounts: replying to a comment
 * that was deleted elsewhere, joining and quitting a group, and posting a question and reading its
 * comments in both orders. Each test builds a bare Activity to start from, logs in a new account
 * with logInNew using its own phone number, and opens later screens from the intents that taps
 * start, through GroupJobs.open. The helpers comment and deleteComment call CMRequestManager
 * directly, acting like a second client. They block on a queue until their callback fires.
 * tearDown calls closeAll after every test.
 */
package com.obletec.cmlearning.ui.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.PosterActivity;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.google.gson.JsonParser;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static com.obletec.cmlearning.GroupJobs.closeAll;
import static com.obletec.cmlearning.GroupJobs.logInNew;
import static com.obletec.cmlearning.GroupJobs.open;
import static com.obletec.cmlearning.GroupJobs.shown;
import static com.obletec.cmlearning.GroupJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, including one that failed partway through.
        closeAll();
    }

    /** Taps the lesson page's view until the page (once its group has come) opens the group. */
    private static GroupDetailActivity group(LessonDetailActivity lesson, int view) throws Exception {
        // Each round taps again, and the loop ends once a started activity is recorded.
        LoggedIn.waitFor(() -> {
            lesson.findViewById(view).performClick();
            // peekNextStartedActivity leaves the intent in place, so open can still consume it
            // below.
            return shadowOf(lesson).peekNextStartedActivity() != null;
        });
        return open(lesson, GroupDetailActivity.class);
    }

    /** The comments that a tab of the topic shows, top down. */
    private static List<String> comments(TopicDetailActivity topic, int tab) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments, so tab 0 and tab 1 are pager positions.
        Fragment page = topic.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        RecyclerView list = (RecyclerView) page.getView();
        List<String> shown = new ArrayList<String>();
        // Only laid-out children are read, and rows without tv_content are skipped, so the list
        // holds comment texts alone.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null) {
                shown.add(content.getText().toString());
            }
        }
        return shown;
    }

    /** Comments on the topic through the request layer, and gives the new comment's id. */
    private static long comment(long topicId, String content) throws Exception {
        // Hands the response from okhttp's callback thread to the test thread, which waits on it
        // below.
        final BlockingQueue<String> answer = new LinkedBlockingQueue<String>();
        CMRequestManager.commentTopic(topicId, "{\"content\":\"" + content + "\"}", new Callback() {
            @Override
            public void onFailure(Request request, java.io.IOException e) {
                // An empty answer still ends the wait; parsing it below then throws, which fails
                // the test.
                answer.add("");
            }

            @Override
            public void onResponse(Response response) throws java.io.IOException {
                answer.add(response.body().string());
            }
        });
        LoggedIn.waitFor(() -> !answer.isEmpty());
        // Reads result.id from the reply; for example, {"result":{"id":42}} gives 42.
        return JsonParser.parseString(answer.poll()).getAsJsonObject().getAsJsonObject("result").get("id").getAsLong();
    }

    /** Deletes the comment through the request layer, as from another device. */
    private static void deleteComment(long commentId) throws Exception {
        final BlockingQueue<Boolean> deleted = new LinkedBlockingQueue<Boolean>();
        // The queue receives true on success and false on error, and the assertTrue below turns an
        // error into a failure.
        CMRequestManager.deleteComment(commentId, new CMRequestManager.DeleteCommentCallback() {
            @Override
            public void onResult() {
                deleted.add(true);
            }

            @Override
            public void onResultError() {
                deleted.add(false);
            }
        });
        LoggedIn.waitFor(() -> !deleted.isEmpty());
        assertTrue(deleted.poll());
    }

    @Test
    public void aReplyTheServerRefusesKeepsItsTextAndSaysWhy() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        logInNew(from, "13900000207");
        // Posts to topic 3 as the logged-in account, and keeps the id for opening the detail and
        // deleting the comment later.
        long id = comment(3, "先占个座");
        CommentDetailActivity.showCommentDetailActivity(from, id);
        CommentDetailActivity detail = open(from, CommentDetailActivity.class);
        // Waits until the comment's text appears, so the detail has loaded before the comment is
        // removed on the server.
        shown(detail, "先占个座");

        // the comment is gone from the server when the reply is sent
        deleteComment(id);
        EditText input = detail.findViewById(R.id.et_comment_input);
        input.setText("说得对");
        // The server refuses the reply because its comment no longer exists.
        tap(detail.findViewById(R.id.btn_send));
        LoggedIn.waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The typed reply must still be in the input after the refusal, so the user does not lose
        // it.
        assertEquals("说得对", input.getText().toString());
    }

    @Test
    public void joiningAndQuittingTheGroupFromTheDiscussion() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        logInNew(from, "13900000211");
        // A ContentInfo carrying only an id is enough for the lesson page, which loads the rest by
        // that id.
        ContentInfo content = new ContentInfo();
        content.setContentId("c3");
        LessonDetailActivity lesson = open(LessonDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LessonDetailActivity.class).putExtra(ContentInfo.class.getSimpleName(), content));
        GroupDetailActivity discussion = group(lesson, R.id.tv_topic);
        shown(discussion, "编程小组");

        // Joining swaps the button for a quit button; quitting asks for confirmation, and after it
        // the join button shows again.
        tap(shown(discussion, "去加入小组"));
        tap(shown(discussion, "退出"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(discussion, "去加入小组");
    }

    @Test
    public void lessonDiscussionTopicsQuestionAndItsTwoCommentOrders() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        logInNew(from, "13900000206");
        ContentInfo content = new ContentInfo();
        content.setContentId("c1");
        LessonDetailActivity lesson = open(LessonDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LessonDetailActivity.class).putExtra(ContentInfo.class.getSimpleName(), content));

        // the discussion: the lesson group's topics
        GroupDetailActivity discussion = group(lesson, R.id.tv_topic);
        // GroupDetailActivity is the same class for both views; the title tells the topic list
        // apart from the question list.
        assertEquals("讨论", ((TextView) discussion.findViewById(R.id.tv_title)).getText().toString());
        shown(discussion, "每日一句");

        // questions: post one; it heads the list
        GroupDetailActivity questions = group(lesson, R.id.tv_ask);
        assertEquals("问答", ((TextView) questions.findViewById(R.id.tv_title)).getText().toString());
        // its first page in first: posted while it is on its way, the list would head with the local copy
        LoggedIn.waitFor(() -> questions.findViewById(R.id.gif_emptyview).getVisibility() == View.GONE);
        // The poster opens from the question list, and sending returns to that list, where the new
        // question is then tapped.
        tap(questions.findViewById(R.id.btn_post_question));
        PosterActivity poster = open(questions, PosterActivity.class);
        ((EditText) poster.findViewById(R.id.et_content)).setText("零基础能跟上吗？");
        tap(poster.findViewById(R.id.btn_send));
        tap(shown(questions, "零基础能跟上吗？"));

        // the question with two comments: oldest first, and newest first
        TopicDetailActivity topic = open(questions, TopicDetailActivity.class);
        // Each comment is sent and waited for before the next one, so the server receives them in
        // this order.
        for (String comment : new String[]{"能，从发音学起", "我也是零基础"}) {
            ((EditText) topic.findViewById(R.id.et_comment_input)).setText(comment);
            tap(topic.findViewById(R.id.btn_send));
            shown(topic, comment);
        }
        // Tab 1 loads on its own, so the test waits for both rows there before comparing.
        LoggedIn.waitFor(() -> comments(topic, 1).size() == 2);
        // Tab 0 lists oldest first and tab 1 newest first, so the same two comments appear in
        // reverse order.
        assertEquals(Arrays.asList("能，从发音学起", "我也是零基础"), comments(topic, 0));
        assertEquals(Arrays.asList("我也是零基础", "能，从发音学起"), comments(topic, 1));

        // delete it: the lesson's group (英语角) keeps only its own topics for the other tests
        tap(topic.findViewById(R.id.btn_more));
        // Item 1 of the more menu asks to delete the topic, and the positive button confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The topic screen finishes once the deletion has gone through.
        LoggedIn.waitFor(topic::isFinishing);
    }
}
