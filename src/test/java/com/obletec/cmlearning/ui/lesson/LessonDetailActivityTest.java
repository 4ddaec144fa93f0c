package com.obletec.cmlearning.ui.lesson;

import static com.obletec.cmlearning.ui.Screens.layout;
import static com.obletec.cmlearning.ui.Screens.text;
import static com.obletec.cmlearning.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.ui.LessonAnnouncementsActivity;
import com.obletec.cmlearning.ui.LessonAttachmentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5 to 8 on a lesson's page: its parts; favourite; join, quit, mark learned; rate and comment. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {

    @Before
    public void servers() throws Exception {
        StandIns.start();
    }

    static LessonDetailActivity open(String contentId) throws Exception {
        ContentInfo content = new ContentInfo();
        content.setContentId(contentId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class)
                .putExtra(ContentInfo.class.getSimpleName(), content);
        LessonDetailActivity page = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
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
        waitFor(() -> related.getAdapter().getCount() == 1);
        assertEquals("英语考试冲刺", text(related.getAdapter().getView(0, null, related).findViewById(R.id.tv_lesson_name)));
        // 目录: chapters with their numbered lessons
        waitFor(() -> page.getLessonDirectory() != null);
        ViewGroup directory = (ViewGroup) tab(page, R.id.tv_chapter_name);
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
        waitFor(() -> noticeList.getAdapter().getItemCount() > 0 && shown(noticeList, R.id.tv_announcement).equals("第二章已更新"));

        LessonAttachmentsActivity.showLessonAttachmentsActivity(page, "c1");
        next = shadowOf(page).getNextStartedActivity();
        LessonAttachmentsActivity files = Robolectric.buildActivity(LessonAttachmentsActivity.class, next).setup().get();
        RecyclerView fileList = files.findViewById(R.id.xrecycler);
        waitFor(() -> shown(fileList, R.id.tv_size).length() > 0);
        assertEquals("课程讲义", shown(fileList, R.id.tv_title));
    }

    /** The page of the lesson's tabs that holds a view. */
    static View tab(LessonDetailActivity page, int id) {
        ViewGroup pager = page.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View tab = pager.getChildAt(i);
            layout(tab);
            if (tab instanceof RecyclerView && tab.findViewById(id) != null) {
                return ((RecyclerView) tab).getChildAt(0);
            }
        }
        return null;
    }

    /** The text of the first row of a list that has one. */
    static String shown(RecyclerView list, int id) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return text(view);
            }
        }
        return "";
    }
}
