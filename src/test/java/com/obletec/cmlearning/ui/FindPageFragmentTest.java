/*
 * Checks the discover tab's four ViewPager pages in HomeActivity, whose selection page depends on
 * the interests stored with setGuessYouLike, and which screen each item starts. Items are located
 * by their visible text with the recursive find, waited for with Screens.waitFor and clicked
 * through their parent views; opened then reads the captured Intent and checks its target class.
 * Each test starts from StandIns.start and a new HomeActivity built by home.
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
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.ui.lesson.LessonSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover tab's four template pages and where their items lead. */
@RunWith(RobolectricTestRunner.class)
public class FindPageFragmentTest {

    /** The view showing a text, or null. */
    static View find(View view, String text) {
        // Depth-first search of the view tree that returns the first TextView whose text matches
        // exactly, so "英语考试冲刺" would not find "英语考试冲刺 直播".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shown(View page, String text) throws Exception {
        // find runs again after the wait because waitFor's condition hands back only a boolean.
        waitFor(() -> find(page, text) != null);
        return find(page, text);
    }

    private static Intent opened(HomeActivity home, Class<?> screen) {
        // getNextStartedActivity removes the Intent it returns, so each call checks the next
        // screen started; a click that started nothing leaves null here and fails on getComponent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Home, which opens on the discover tab, for a user who picked these interests at first start. */
    private static HomeActivity home(String interests) throws Exception {
        StandIns.start();
        CMPreferenceManager.getInstance().setIntroductionRead(true);
        // The interests are a comma-separated string of ids, such as "101,103".
        CMPreferenceManager.getInstance().setGuessYouLike(interests);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static View discover(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag(FindPageFragment.TAG).getView();
    }

    @Test
    public void theFourPagesShowTheirTemplatesAndOpenLessonsAndWebPages() throws Exception {
        HomeActivity home = home("101,103");
        View discover = discover(home);
        ViewPager pages = discover.findViewById(R.id.view_pager);

        // 精选: the lessons of the picked interests; a lesson opens its detail
        View java = shown(pages, "Java 编程基础");
        assertNull(find(pages, "少儿英文动画"));
        ((View) java.getParent()).performClick();
        Intent detail = opened(home, LessonDetailActivity.class);
        assertEquals("c3", ((ContentInfo) detail.getSerializableExtra(ContentInfo.class.getSimpleName())).getContentId());
        // 直播
        pages.setCurrentItem(1);
        ((View) shown(pages, "英语考试冲刺 直播").getParent()).performClick();
        opened(home, LessonDetailActivity.class);
        // 专题: a web page
        pages.setCurrentItem(2);
        ((View) shown(pages, "英语专题").getParent()).performClick();
        assertEquals(StandIns.learningServer + "media/feature.html", opened(home, CMWebViewActivity.class).getStringExtra("url"));
        // 大咖: the teachers' cards
        pages.setCurrentItem(3);
        // On the teachers' page the card is two levels above the name text, so that view takes the
        // click.
        View card = (View) shown(pages, "王老师").getParent().getParent();
        card.performClick();
        detail = opened(home, LessonDetailActivity.class);
        assertEquals("c1", ((ContentInfo) detail.getSerializableExtra(ContentInfo.class.getSimpleName())).getContentId());

        // The search button on the discover tab must start LessonSearchActivity.
        discover.findViewById(R.id.ibtn_search).performClick();
        opened(home, LessonSearchActivity.class);
    }

    @Test
    public void otherInterestsShowOtherLessonsOnTheSelectionPage() throws Exception {
        // With interests 102 and 104 the selection page shows 少儿英文动画 and neither lesson that 101
        // and 103 brought.
        ViewPager pages = discover(home("102,104")).findViewById(R.id.view_pager);
        shown(pages, "少儿英文动画");
        assertNull(find(pages, "Java 编程基础"));
        assertNull(find(pages, "英语口语入门"));
    }
}
