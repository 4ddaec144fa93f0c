/*
 * Drives LessonDetailActivity for content c1 through its features. One test reads the intro,
 * chapters, reviews, announcements and attachments. Others favourite a lesson and remove it, join
 * it, mark a lesson learned, filter My lessons and quit, and rate, edit and delete a comment. open
 * builds the page from a ContentInfo extra and waits until the lesson name has loaded. Screens
 * that a tap opens are built from the started intent, through opened. Lists are read through their
 * adapters, or laid out first with Screens.layout so that their children exist. Tests that need an
 * account either log out and log in from the page's dialog, or log in first. The rating test quits
 * c1 at its end.
 */
package com.obletec.cmlearning.ui.lesson;

import static com.obletec.cmlearning.ui.Screens.layout;
import static com.obletec.cmlearning.ui.Screens.text;
import static com.obletec.cmlearning.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.HomeActivity;
import com.obletec.cmlearning.ui.LessonAnnouncementsActivity;
import com.obletec.cmlearning.ui.LessonAttachmentsActivity;
import com.obletec.cmlearning.ui.MineFragment;
import com.obletec.cmlearning.ui.MyCollectionActivity;
import com.obletec.cmlearning.ui.MyLessonActivity;
import com.obletec.cmlearning.util.LoginUtil;
import com.obletec.cmlearning.widget.CMFragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs 5 to 8 on a lesson's page: its parts; favourite; join, quit, mark learned; rate and comment. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {

    @Before
    public void servers() throws Exception {
        // Started again before each test, so the servers answer every page and request below.
        StandIns.start();
    }

    /**
     * Static and package-private, so other tests in this package can open a lesson page the same
     * way.
     */
    static LessonDetailActivity open(String contentId) throws Exception {
        ContentInfo content = new ContentInfo();
        content.setContentId(contentId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class)
                .putExtra(ContentInfo.class.getSimpleName(), content);
        LessonDetailActivity page = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        // Returns only after the name view has text, so callers see a page whose first request has
        // answered.
        waitFor(() -> text(page.findViewById(R.id.tv_lesson_name)).length() > 0);
        return page;
    }

    @Test
    public void introChaptersTeacherScoreRecommendationsAnnouncementsAndAttachments() throws Exception {
        LessonDetailActivity page = open("c1");
        assertEquals("英语口语入门", text(page.findViewById(R.id.tv_lesson_name)));
        assertEquals("免费", text(page.findViewById(R.id.tv_lesson_price)));
        assertEquals("1200", text(page.findViewById(R.id.tv_lesson_study_count)));
        // 简介: recommendation, description, audience, goals, teacher; related lessons of the category
        assertEquals("零基础也能开口", text(page.findViewById(R.id.tv_recommend)));
        assertEquals("从发音到日常对话的英语口语课程。", text(page.findViewById(R.id.tv_lesson_description)));
        assertEquals("英语初学者", text(page.findViewById(R.id.tv_lesson_audience)));
        assertEquals("能进行日常英语对话", text(page.findViewById(R.id.tv_lesson_goals)));
        ViewGroup teachers = page.findViewById(R.id.v_teachers);
        assertEquals("王老师", text(teachers.getChildAt(0).findViewById(R.id.tv_teacher_name)));
        ListView related = page.findViewById(R.id.lv_recommend_lesson);
        // The related lessons come by a separate request, so the test waits for the one expected
        // entry.
        waitFor(() -> related.getAdapter().getCount() == 1);
        // getView with a null convertView builds the row straight from the adapter, without laying
        // the list out.
        assertEquals("英语考试冲刺", text(related.getAdapter().getView(0, null, related).findViewById(R.id.tv_lesson_name)));
        // 目录: chapters with their numbered lessons
        waitFor(() -> page.getLessonDirectory() != null);
        ViewGroup directory = (ViewGroup) tab(page, R.id.tv_chapter_name);
        // In the directory, child 1 holds the first chapter's title and child 2 the group of its
        // lessons.
        assertEquals("第一章 发音", text(directory.getChildAt(1).findViewById(R.id.tv_chapter_name)));
        ViewGroup firstChapter = (ViewGroup) directory.getChildAt(2);
        assertEquals("01 [视频] 元音", text(firstChapter.getChildAt(0).findViewById(R.id.tv_chapter_name)));
        assertEquals("免费", text(firstChapter.getChildAt(0).findViewById(R.id.tv_free)));
        // 评价: the score of no reviews yet, and the empty list
        waitFor(() -> text(page.findViewById(R.id.tv_rating)).equals("0.0分"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyview).getVisibility());

        page.findViewById(R.id.ibtn_notice).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        LessonAnnouncementsActivity notices = Robolectric.buildActivity(LessonAnnouncementsActivity.class, next).setup().get();
        RecyclerView noticeList = notices.findViewById(R.id.xrecycler);
        // Waits both for items and for the first announcement's text, since the adapter may fill
        // before the text is bound.
        waitFor(() -> noticeList.getAdapter().getItemCount() > 0 && shown(noticeList, R.id.tv_announcement).equals("第二章已更新"));

        // the course's files, from the more menu of the free lesson's player
        firstChapter.getChildAt(0).performClick();
        waitFor(() -> page.findViewById(R.id.btn_more) != null);
        page.findViewById(R.id.btn_more).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the attachment item, as a tap on that menu
        // entry would call it.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.lesson_attachment));
        next = shadowOf(page).getNextStartedActivity();
        LessonAttachmentsActivity files = Robolectric.buildActivity(LessonAttachmentsActivity.class, next).setup().get();
        RecyclerView fileList = files.findViewById(R.id.xrecycler);
        // The size is bound after the title, so waiting for it means the row is complete before
        // the title is checked.
        waitFor(() -> shown(fileList, R.id.tv_size).length() > 0);
        assertEquals("课程讲义", shown(fileList, R.id.tv_title));
    }

    /** Logs in from the page's login dialog, through the account SDK (behind its check, see LoggedIn). */
    static void logInFromTheDialog() throws Exception {
        // The positive button of the login dialog starts the SDK's screen, and idling the looper
        // lets that start be recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        LoggedIn.behindTheCheck("13800000001", "abc123");
    }

    /** The Mine tab of home, logged in. */
    static View mineTab() throws Exception {
        // Both preferences are set before HomeActivity is built, so they are already in place when
        // it starts.
        CMPreferenceManager.getInstance().setIntroductionRead(true);
        CMPreferenceManager.getInstance().setGuessYouLike("");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((CMFragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MineFragment.TAG);
        // Idling runs the tab switch's fragment transaction, so findFragmentByTag can return the
        // Mine fragment.
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG).getView();
    }

    static <A extends Activity> A opened(View from, Class<A> screen) {
        // The view's context must be an Activity, whose recorded next intent is checked and then
        // built.
        Intent intent = shadowOf((Activity) from.getContext()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void favouriteAfterLoggingInListedInMyFavouritesThenRemoved() throws Exception {
        // Logged out, the first tap on a button brings up the login dialog instead of doing the
        // action.
        LoginUtil.logout();
        LessonDetailActivity page = open("c1");
        LoggedIn.startSdk(page);
        page.findViewById(R.id.ibtn_collect).performClick();
        logInFromTheDialog();
        // After logging in, the same button is tapped again, and this time it favourites the
        // lesson.
        page.findViewById(R.id.ibtn_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        View mine = mineTab();
        mine.findViewById(R.id.tv_my_collection).performClick();
        MyCollectionActivity favourites = opened(mine, MyCollectionActivity.class);
        ListView list = favourites.findViewById(R.id.lv_my_collection);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("英语口语入门", text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_lesson_name)));
        // Edit, select all and delete, then the confirmation; the open list empties once the
        // server has answered.
        favourites.findViewById(R.id.btn_edit).performClick();
        favourites.findViewById(R.id.btn_select_all).performClick();
        favourites.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Reopening My favourites from Mine reads the list again, and it shows the empty view with
        // no rows.
        mine.findViewById(R.id.tv_my_collection).performClick();
        MyCollectionActivity again = opened(mine, MyCollectionActivity.class);
        waitFor(() -> again.findViewById(R.id.tv_emptyview).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) again.findViewById(R.id.lv_my_collection)).getAdapter().getCount());
    }

    @Test
    public void joinMarkLearnedListedInMyLessonsByStatusThenQuit() throws Exception {
        LoginUtil.logout();
        LessonDetailActivity page = open("c1");
        LoggedIn.startSdk(page);
        page.findViewById(R.id.btn_join).performClick();
        logInFromTheDialog();
        page.findViewById(R.id.btn_join).performClick();
        // btn_start appears once the server has accepted the join; progress starts at "0%".
        waitFor(() -> page.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.llyt_lesson_action_learning).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llyt_lesson_learning_progress).getVisibility());
        assertEquals("0%", text(page.findViewById(R.id.tv_lesson_learning_progress)));

        // 元音, the first of its four lessons, marked learned from its player
        ViewGroup directory = (ViewGroup) tab(page, R.id.tv_chapter_name);
        ((ViewGroup) directory.getChildAt(2)).getChildAt(0).performClick();
        waitFor(() -> page.findViewById(R.id.btn_learned) != null);
        page.findViewById(R.id.btn_learned).performClick();
        // The page records l1 as "finished" once the learned mark has gone through.
        waitFor(() -> "finished".equals(page.onGetLessonStatus("l1")));
        LessonDetailActivity again = open("c1");
        // A fresh page reads progress from the server: 1 of the chapter's 4 lessons learned gives
        // 25%.
        waitFor(() -> text(again.findViewById(R.id.tv_lesson_learning_progress)).equals("25%"));

        View mine = mineTab();
        mine.findViewById(R.id.tv_my_lesson).performClick();
        MyLessonActivity lessons = opened(mine, MyLessonActivity.class);
        ListView list = lessons.findViewById(R.id.lv_my_lesson);
        waitFor(() -> row(list, "英语口语入门") != null);
        lessons.findViewById(R.id.ibtn_filter).performClick();
        // The filter is a PopupWindow; its content view is kept and reused after ibtn_filter
        // reopens it.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The lesson is still in progress at 25%, so the completed filter hides it and the
        // in-studying filter shows it again.
        filter.findViewById(R.id.completed_lesson).performClick();
        waitFor(() -> row(list, "英语口语入门") == null);
        lessons.findViewById(R.id.ibtn_filter).performClick();
        filter.findViewById(R.id.in_studying_lesson).performClick();
        waitFor(() -> row(list, "英语口语入门") != null);

        // A long click on the row, confirmed, quits the lesson; it then leaves the list, and a new
        // page shows btn_join again.
        row(list, "英语口语入门").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(list, "英语口语入门") == null);
        LessonDetailActivity left = open("c1");
        waitFor(() -> left.findViewById(R.id.btn_join).getVisibility() == View.VISIBLE);
    }

    /** Writes in the comment dialog that the page opened, and sends it. */
    static void comment(float rating, String content) {
        // The latest dialog is the one the page just opened for writing a comment.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(rating);
        ((EditText) dialog.findViewById(R.id.et_content)).setText(content);
        dialog.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void rateAndCommentAJoinedLessonThenEditAndDeleteTheComment() throws Exception {
        // Logs in from a throwaway page, then opens a second one, so the page under test is built
        // with the account in place.
        LoggedIn.logIn(open("c1"), "13800000001", "abc123");
        LessonDetailActivity page = open("c1");
        // The lesson is joined first, as the test name requires, before the header's comment
        // button is used.
        page.findViewById(R.id.btn_join).performClick();
        waitFor(() -> page.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
        RecyclerView comments = page.findViewById(R.id.recycler_lesson_comment);
        // Laying the list out makes child 0 the header, which holds the user's own comment and the
        // score.
        layout(comments);
        View header = comments.getChildAt(0);

        header.findViewById(R.id.my_comment).performClick();
        comment(4, "发音讲得清楚");
        waitFor(() -> shown(comments, R.id.tv_content).equals("发音讲得清楚"));
        // waitFor ends only when the condition holds, so each of the three requests is awaited in
        // turn.
        waitFor(() -> header.findViewById(R.id.btn_comment).getVisibility() == View.VISIBLE); // the own comment comes by a second request
        assertEquals(4f, ((RatingBar) header.findViewById(R.id.rating_bar)).getRating(), 0);
        waitFor(() -> text(header.findViewById(R.id.tv_rating)).equals("4.0分")); // the score comes by a third

        // Editing reopens the dialog filled with the earlier text, and sending replaces the
        // comment in the list.
        header.findViewById(R.id.btn_comment).performClick();
        assertEquals("发音讲得清楚", text(ShadowDialog.getLatestDialog().findViewById(R.id.et_content)));
        comment(5, "发音讲得很清楚");
        waitFor(() -> shown(comments, R.id.tv_content).equals("发音讲得很清楚"));

        // After a fresh layout, child 1 is the first comment row below the header.
        layout(comments);
        comments.getChildAt(1).performLongClick();
        // Item 0 of the long-click menu deletes the comment, and the positive button confirms it;
        // the list then shows no comment text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(comments, R.id.tv_content).isEmpty());
        // leaves the lesson as the other tests find it
        AtomicBoolean quit = new AtomicBoolean();
        // Quits through the request layer directly; the callback sets the flag that waitFor polls.
        CMRequestManager.quitMyLesson("c1", new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResult() {
                quit.set(true);
            }
        });
        waitFor(quit::get);
    }

    /** The row of My lessons that shows a lesson, or null (other tests' lessons may be listed too). */
    static View row(ListView list, String name) {
        // Builds every row from the adapter, so rows outside the visible area are checked as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without tv_name are passed over instead of failing the search.
            if (row.findViewById(R.id.tv_name) != null && name.equals(text(row.findViewById(R.id.tv_name)))) {
                return row;
            }
        }
        return null;
    }

    /** The page of the lesson's tabs that holds a view. */
    static View tab(LessonDetailActivity page, int id) {
        ViewGroup pager = page.findViewById(R.id.viewpager);
        // Lays out each pager child, since a page's rows exist only after layout.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View tab = pager.getChildAt(i);
            layout(tab);
            if (tab instanceof RecyclerView && tab.findViewById(id) != null) {
                // Returns the page's first row, which for the directory holds the chapters; null
                // when no page holds the id.
                return ((RecyclerView) tab).getChildAt(0);
            }
        }
        return null;
    }

    /** The text of the first row of a list that has one. */
    static String shown(RecyclerView list, int id) {
        // The list is laid out first, so its children reflect the adapter's current data.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return text(view);
            }
        }
        // An empty string when no row holds the view, which is what the comment deletion waits
        // for.
        return "";
    }
}
