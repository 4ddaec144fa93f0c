/*
 * Exercises the category screens with the data StandIns serves: HomeActivity's category tab into
 * LessonCategoryActivity1 with its RecyclerView pages, and LessonCategoryActivity opened directly
 * with a categoryId extra and its ListView pages. Loading is asynchronous, so every check waits
 * through Screens.waitFor, and row text is read either by asking the adapter for row views (names)
 * or by laying out the RecyclerView (name). Started screens are caught with getNextStartedActivity
 * and built from their Intent.
 */
package com.obletec.cmlearning.ui;

import static com.obletec.cmlearning.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.ui.lesson.LessonCategoryActivity;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.widget.CMFragmentTabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The category tab, a category's page with its tabs and price filter, its lessons. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Test
    public void categoryToLessonListToLessonDetail() throws Exception {
        StandIns.start();
        CMPreferenceManager.getInstance().setIntroductionRead(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((CMFragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(CategoryFragment.TAG);
        // Idling the main looper lets the tab switch commit its fragment transaction before the
        // fragment's view is looked up.
        ShadowLooper.idleMainLooper();
        LinearLayout body = home.getSupportFragmentManager().findFragmentByTag(CategoryFragment.TAG).getView().findViewById(R.id.body);
        waitFor(() -> body.getChildCount() > 0);
        GridView english = (GridView) body.getChildAt(1);
        // The first cell of the second child of the body is clicked to open a category.
        english.performItemClick(english.getChildAt(0), 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LessonCategoryActivity1.class.getName(), next.getComponent().getClassName());
        LessonCategoryActivity1 category = Robolectric.buildActivity(LessonCategoryActivity1.class, next).setup().get();
        ViewPager pager = category.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("日常会话", pager.getAdapter().getPageTitle(1));
        // The pager's first child is the page it shows first; the lesson list and the empty view
        // below are read from that same page across both filter changes.
        View page = pager.getChildAt(0);
        RecyclerView lessons = page.findViewById(R.id.recycler_view);
        // Waits until the first row names the lesson; name returns an empty string until then.
        waitFor(() -> name(lessons, 0).equals("英语口语入门"));

        // the price filter: free lessons only leaves this category empty, paid ones bring the lesson back
        category.findViewById(R.id.ibtn_filter).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.btn_free).performClick();
        waitFor(() -> page.findViewById(R.id.llyt_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, lessons.getAdapter().getItemCount());
        category.findViewById(R.id.ibtn_filter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_charge).performClick();
        waitFor(() -> name(lessons, 0).equals("英语口语入门"));

        // The first row starts LessonDetailActivity with the lesson's ContentInfo stored under its
        // simple class name.
        lessons.getChildAt(0).performClick();
        next = shadowOf(category).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", ((ContentInfo) next.getSerializableExtra(ContentInfo.class.getSimpleName())).getContentId());
    }

    /** The category screen that another app opens with a category: its 全部 tab lists every lesson of it. */
    @Test
    public void theAllTabListsEveryLessonOfTheCategory() throws Exception {
        StandIns.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonCategoryActivity.class).putExtra("categoryId", "101");
        LessonCategoryActivity category = Robolectric.buildActivity(LessonCategoryActivity.class, intent).setup().get();
        ViewPager pager = category.findViewById(R.id.viewpager);
        // names joins the row names into a string such as [英语口语入门, 英语考试冲刺], so the wait compares
        // the whole list in order.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        ListView lessons = pager.getChildAt(0).findViewById(R.id.lv_lesson);
        waitFor(() -> names(lessons).equals("[英语口语入门, 英语考试冲刺]"));
    }

    /** A price filter that leaves the tab empty shows its one row, 暂无课程, which opens nothing. */
    @Test
    public void theRowOfAnEmptyTabOpensNothing() throws Exception {
        StandIns.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonCategoryActivity.class).putExtra("categoryId", "101");
        LessonCategoryActivity category = Robolectric.buildActivity(LessonCategoryActivity.class, intent).setup().get();
        ViewPager pager = category.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        View page = pager.getChildAt(0);
        ListView lessons = page.findViewById(R.id.lv_lesson);
        waitFor(() -> names(lessons).equals("[英语口语入门, 英语考试冲刺]"));
        // the header's price row: 全部, 免费, 收费; this category has no free lesson
        ViewGroup prices = lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.flow_charge);
        prices.findViewWithTag("0").performClick();
        // The wait is for the loading view to be gone, because the list is not empty: it holds the
        // single 暂无课程 row.
        waitFor(() -> page.findViewById(R.id.gif_emptyview).getVisibility() == View.GONE);
        assertEquals("[暂无课程]", names(lessons));
        // Clicks the first row after the headers, with a null view; no started activity means that
        // row's click does nothing.
        lessons.performItemClick(null, lessons.getHeaderViewsCount(), 0);
        assertNull(shadowOf(category).getNextStartedActivity());
    }

    /** The names in the list's rows (an empty list shows one row: 暂无课程). */
    private static String names(ListView list) {
        // Every row is built with getView: the empty row is a bare TextView, lesson rows hold
        // tv_lesson_name, and rows with neither (such as the header) are left out. Header plus two
        // lessons gives [英语口语入门, 英语考试冲刺].
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.tv_lesson_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names.toString();
    }

    private static String name(RecyclerView list, int row) {
        // Screens.layout is called first because a RecyclerView has no child views until it is
        // laid out.
        Screens.layout(list);
        View item = list.getChildAt(row);
        TextView name = item == null ? null : (TextView) item.findViewById(R.id.tv_lesson_name);
        // A missing row or name yields an empty string instead of throwing, so waitFor can keep
        // polling.
        return name == null ? "" : name.getText().toString();
    }
}
