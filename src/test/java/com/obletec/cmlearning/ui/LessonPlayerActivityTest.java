/*
 * Checks that each kind of lesson opens its own fragment inside LessonPlayerActivity. A test
 * starts from a lesson page built by VideoLessonFragmentTest.lessonPage, taps a lesson's row in
 * the chapter list, and builds the player activity from the intent the tap started. player then
 * returns the fragment of the expected class. Before each test, the media player shadow reports
 * every source as 60000 ms long with no preparation delay, so audio lessons can prepare and play.
 * The second test reads study times from StandIns.learning before and after playNext, to see which
 * lesson gets time posted.
 */
package com.obletec.cmlearning.ui;

import static com.obletec.cmlearning.ui.player.VideoLessonFragmentTest.lessonPage;
import static com.obletec.cmlearning.ui.player.VideoLessonFragmentTest.player;
import static com.obletec.cmlearning.util.WimoUtilTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.ui.player.AudioLessonFragment;
import com.obletec.cmlearning.ui.player.LiveLessonFragment;
import com.obletec.cmlearning.ui.player.PPTLessonFragment;
import com.obletec.cmlearning.ui.player.UnsupportLessonFragment;
import com.obletec.cmlearning.ui.player.WebLessonFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Audio, live, document, PPT and unsupported lessons open in the lesson player. */
@RunWith(RobolectricTestRunner.class)
public class LessonPlayerActivityTest {

    @Before
    public void media() throws Exception {
        StandIns.start();
        // The lambda ignores its source argument, so every audio or video URL gets the same
        // 60-second MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Taps the lesson's row in the chapter list and opens the player screen it starts. */
    private static LessonPlayerActivity open(LessonDetailActivity page, String lessonName) {
        // row returns null when no title matches, so a wrong lesson name fails here with a
        // NullPointerException.
        row(page.getWindow().getDecorView(), lessonName).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        // Confirms the tap started the player, and not some other screen, before building it.
        assertEquals(LessonPlayerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LessonPlayerActivity.class, started).setup().get();
    }

    /** The row of a lesson in the chapter list. */
    public static View row(View view, String lessonName) {
        // Titles carry a prefix before the lesson's name, so the match uses endsWith; for example,
        // "01 [视频] 元音" ends with "元音".
        if (view.getId() == R.id.tv_chapter_name && ((TextView) view).getText().toString().endsWith(lessonName)) {
            View row = view;
            // Climbs from the title to its nearest clickable ancestor, which is the view that
            // handles the tap.
            while (!row.isClickable()) {
                row = (View) row.getParent();
            }
            return row;
        }
        // Searches depth first in child order; the first match wins, and null comes back when no
        // child holds one.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), lessonName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void audioLiveDocumentPptAndUnsupportedLessons() throws Exception {
        // Content c3 holds the audio, live, PPT and flash lessons; the document lesson is in c1,
        // further down.
        LessonDetailActivity page = lessonPage("c3");

        AudioLessonFragment audio = player(open(page, "听读代码"), AudioLessonFragment.class);
        waitFor(audio::isPlaying);
        // The audio is already playing after the wait above, so this toggle pauses it.
        audio.getView().findViewById(R.id.float_play_pause).performClick();
        assertFalse(audio.isPlaying());

        LiveLessonFragment live = player(open(page, "直播答疑"), LiveLessonFragment.class);
        WebView liveView = live.getView().findViewById(R.id.web_view);
        // The live lesson loads the page media/live.html from the learning server.
        assertEquals(StandIns.learningServer + "media/live.html", shadowOf(liveView).getLastLoadedUrl());

        PPTLessonFragment ppt = player(open(page, "课件"), PPTLessonFragment.class);
        // The title shows the current page over the total, so "1/2" is the first of two pages.
        assertEquals("1/2", ((TextView) ppt.getView().findViewById(R.id.lesson_title)).getText().toString());

        UnsupportLessonFragment flash = player(open(page, "动画演示"), UnsupportLessonFragment.class);
        assertTrue(((TextView) flash.getView().findViewById(R.id.tv_upsupport)).getText().toString().contains("暂不支持FLASH播放"));

        WebLessonFragment document = player(open(lessonPage("c1"), "问候"), WebLessonFragment.class);
        WebView documentView = document.getView().findViewById(R.id.web_view);
        // The document lesson's HTML is passed through loadDataWithBaseURL, so its text is checked
        // in the recorded data.
        assertTrue(shadowOf(documentView).getLastLoadDataWithBaseURL().data.contains("Hello! How are you?"));
    }

    @Test
    public void theNextLessonPostsTheStudyTimeOfTheLessonLeft() throws Exception {
        AudioLessonFragment audio = player(open(lessonPage("c3"), "听读代码"), AudioLessonFragment.class);
        waitFor(audio::isPlaying);
        // Both times are read before moving on; l6 is the audio lesson being left, and l7 the live
        // lesson that comes next.
        long audioTime = StandIns.learning.studyTime("lesson", "l6");
        long liveTime = StandIns.learning.studyTime("lesson", "l7");
        audio.playNext();
        // The next lesson is looked up in the same activity, which the audio fragment belonged to.
        player((LessonPlayerActivity) audio.getActivity(), LiveLessonFragment.class);
        // Only the lesson that was left gets more time, so l7's time must equal its value from
        // before the switch.
        waitFor(() -> StandIns.learning.studyTime("lesson", "l6") > audioTime);
        assertEquals(liveTime, StandIns.learning.studyTime("lesson", "l7"));
    }
}
