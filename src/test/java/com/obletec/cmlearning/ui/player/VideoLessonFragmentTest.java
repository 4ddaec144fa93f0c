/*
 * Opens a video lesson from LessonDetailActivity, plays it through Robolectric's ShadowMediaPlayer
 * and checks the player fragment's controls, the mobile-network prompt and the purchase redirect
 * for a lesson not bought. The public static helpers let other tests open a lesson page, join it,
 * log in and reach the fragment hosted in flyt_player. The @Before method starts StandIns, so
 * contents c1 and c3, lessons l5 and l10 and the recorded study times all come from the learning
 * server there. Pages and playback settle asynchronously, so the tests poll with waitFor instead
 * of asserting at once.
 */
package com.obletec.cmlearning.ui.player;

import static com.obletec.cmlearning.util.WimoUtilTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.ui.LessonPlayerActivityTest;
import com.obletec.cmlearning.ui.PurchaseLessonActivity;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.util.WimoUtilTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A video lesson from its lesson page, played with the framework's media player. */
@RunWith(RobolectricTestRunner.class)
public class VideoLessonFragmentTest {

    @Before
    public void media() throws Exception {
        // Must run before any page is built, because the pages load their content from the
        // learning server StandIns serves.
        StandIns.start();
        // what the device's decoder finds in each lesson file: a minute of video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The lesson page of a content, once its chapters are there. */
    public static LessonDetailActivity lessonPage(String contentId) throws Exception {
        // The page receives only the content id, in a ContentInfo extra keyed by the class's
        // simple name, and loads the rest itself.
        ContentInfo content = new ContentInfo();
        content.setContentId(contentId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class)
                .putExtra(ContentInfo.class.getSimpleName(), content);
        LessonDetailActivity page = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        // Returns only once the start button is enabled and the lesson directory is loaded, so
        // callers can click chapter rows right away.
        waitFor(() -> page.findViewById(R.id.btn_start).isEnabled() && page.getLessonDirectory() != null);
        return page;
    }

    /** The lesson page of a content after its join button made it one of my lessons. */
    public static LessonDetailActivity joinedLessonPage(String contentId) throws Exception {
        LessonDetailActivity page = lessonPage(contentId);
        page.findViewById(R.id.btn_join).performClick();
        // Joining is asynchronous; the page reports membership through onIsMyLesson.
        waitFor(page::onIsMyLesson);
        return page;
    }

    /** The password account logged in through the app's login (see LoggedIn). */
    public static void logIn() throws Exception {
        // A bare Activity is enough as the host for logging in.
        LoggedIn.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001", "abc123");
    }

    /**
     * Waits until the fragment in flyt_player is of the wanted class, then returns it. If the old
     * fragment is already of that class, this returns at once, so callers that switch lessons
     * first wait for the fragment to change.
     */
    public static <F extends Fragment> F player(FragmentActivity host, Class<F> kind) throws Exception {
        waitFor(() -> kind.isInstance(host.getSupportFragmentManager().findFragmentById(R.id.flyt_player)));
        return kind.cast(host.getSupportFragmentManager().findFragmentById(R.id.flyt_player));
    }

    @Test
    public void playPauseSeekSpeedQualityFullScreenAndTheNextLessonFromTheChapterList() throws Exception {
        // Content c3 plays without logging in, and its first lesson is l5.
        LessonDetailActivity page = lessonPage("c3");
        page.findViewById(R.id.btn_start).performClick();
        VideoLessonFragment video = player(page, VideoLessonFragment.class);
        waitFor(video::isPlaying);
        View controls = video.getView().findViewById(R.id.media_play_root);

        // Lets some real time pass before the pause, so the study time reported for l5 is above
        // zero.
        Thread.sleep(20);
        controls.findViewById(R.id.float_play_pause).performClick();
        assertFalse(video.isPlaying());
        // Pausing reports time studied under type "video" for lesson l5.
        waitFor(() -> StandIns.learning.studyTime("video", "l5") > 0);

        SeekBar seekBar = controls.findViewById(R.id.float_seekBar);
        seekBar.setProgress(30000);
        // setProgress alone never seeks, so the fragment's listener is called directly. Idling the
        // main looper runs the posted seek, so the progress reads 30000, half of the 60000 ms.
        video.onSeekBarChangeListener.onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, video.getCurrentProgress());

        View fullScreen = controls.findViewById(R.id.float_full_screen);
        fullScreen.performClick();
        // Full screen is checked through the window's FLAG_FULLSCREEN bit, and the full-screen bar
        // video_play_root must be visible.
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View bar = video.getView().findViewById(R.id.video_play_root);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.findViewById(R.id.video_speed_body).performClick();
        PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing 1.5 in the speed popup relabels the bar "1.5X" and does not stop playback.
        speeds.getContentView().findViewById(R.id.tv_speed_1_5).performClick();
        assertEquals("1.5X", ((TextView) bar.findViewById(R.id.video_speed)).getText().toString());
        assertTrue(video.isPlaying());

        bar.findViewById(R.id.video_quality).performClick();
        // Row tv_3 of the quality popup is "高清" (HD), saved as resolution "56" in preferences. The
        // quality change interrupts playing, so the test waits for it to resume.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_3).performClick();
        assertEquals("高清", ((TextView) bar.findViewById(R.id.video_quality)).getText().toString());
        assertEquals("56", CMPreferenceManager.getInstance().getVideoResolution());
        waitFor(video::isPlaying);

        video.getView().findViewById(R.id.video_title_bar_root).findViewById(R.id.ibtn_directory).performClick();
        RecyclerView chapters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        // Measuring with unspecified specs and laying out 500x2000 creates rows 0 and 1 as
        // children.
        chapters.measure(0, 0);
        chapters.layout(0, 0, 500, 2000);
        TextView next = (TextView) chapters.getChildAt(1).findViewById(R.id.tv_name);
        // Row 1 is the next lesson, whose name ends in "变量与类型" (variables and types).
        assertTrue(next.getText().toString().endsWith("变量与类型"));
        chapters.getChildAt(1).performClick();
        // Without this wait, player() would return the old fragment, which has the same class.
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.flyt_player) != video);
        VideoLessonFragment second = player(page, VideoLessonFragment.class);
        assertEquals("l10", second.mLessonInfo.getLessonId());
        // Leaving l5 for l10 records l5's time under type "lesson".
        waitFor(() -> StandIns.learning.studyTime("lesson", "l5") > 0);
    }

    @Test
    public void onAMobileNetworkAVideoWaitsUntilTheUserAgreesOnce() throws Exception {
        WimoUtilTest.connectWifi();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected mobile network and the Wi-Fi entry is removed, so
        // the app sees mobile data only.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        LessonDetailActivity page = lessonPage("c3");
        page.findViewById(R.id.btn_start).performClick();
        VideoLessonFragment video = player(page, VideoLessonFragment.class);
        // On mobile data the fragment asks first and does not play until the dialog is answered.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(video.isPlaying());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button agrees; idling the looper runs the start it posts.
        ShadowLooper.idleMainLooper();
        assertTrue(video.isPlaying());

        // After the one agreement, the next lesson plays without being confirmed again and only
        // shows the video_on_2g toast.
        LessonPlayerActivityTest.row(page.getWindow().getDecorView(), "变量与类型").performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.flyt_player) != video);
        VideoLessonFragment next = player(page, VideoLessonFragment.class);
        waitFor(next::isPlaying);
        assertEquals(page.getString(R.string.video_on_2g), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidLessonNotBoughtShowsThePurchasePrompt() throws Exception {
        // Content c1 needs a logged-in user; its lesson "辅音" (consonants) is one this account has
        // not bought.
        logIn();
        LessonDetailActivity page = lessonPage("c1");
        LessonPlayerActivityTest.row(page.getWindow().getDecorView(), "辅音").performClick();
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
            // can still take it.
            Intent started = shadowOf(page).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(PurchaseLessonActivity.class.getName());
        });
        // the course's fee, which its order charges
        PurchaseLessonActivity purchase = Robolectric.buildActivity(PurchaseLessonActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The purchase page shows the fee as "0.10元" (0.10 yuan).
        assertEquals("0.10元", ((TextView) purchase.findViewById(R.id.tv_price_top)).getText().toString());
    }
}
