/*
 * Drives a whole push-to-TV flow: with Wi-Fi connected, a SearchTvDeviceView popup lists the one
 * TV found, a tap on it calls onPushScreen, and that callback starts PushScreenActivity with the
 * lesson and its URL. The test then builds the push screen from the captured intent and presses
 * each control in turn, checking the state StandIns.tv reports. The TV answers asynchronously, so
 * every check polls with WimoUtilTest.waitFor. Transport state, position and volume carry over
 * from step to step, so the order play, pause, forward, volume, stop matters.
 */
package com.obletec.cmlearning.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.util.WimoUtilTest;
import com.obletec.cmlearning.widget.SearchTvDeviceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the TV list to the push screen, whose controls drive the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class PushScreenActivityTest {
    /**
     * The lesson's readUrl, asserted later as the URI the TV was told to play.
     */
    private static final String URL = "http://127.0.0.1/lesson/7.mp4";

    @Test
    public void theChosenTvPlaysTheLessonAndFollowsThePushScreen() throws Exception {
        WimoUtilTest.connectWifi();
        final Activity lesson = Robolectric.buildActivity(Activity.class).setup().get();
        final LessonInfo lessonInfo = new LessonInfo();
        lessonInfo.setLessonName("第一课");
        // Gson fills only readUrl from a one-field JSON object; every other UrlInfo field keeps
        // its default.
        final UrlInfo urlInfo = new Gson().fromJson("{\"readUrl\":\"" + URL + "\"}", UrlInfo.class);
        // The callback ignores isPush and always starts the push screen from the plain host
        // activity, passing null as the second argument.
        SearchTvDeviceView search = new SearchTvDeviceView(lesson, new IPushScreen() {
            @Override
            public void onPushScreen(boolean isPush) {
                PushScreenActivity.showActivity(lesson, null, lessonInfo, urlInfo);
            }
        });
        search.show(lesson.getWindow().getDecorView());
        // Robolectric records the popup the search view showed; its content view holds the device
        // list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final RecyclerView list = popup.getContentView().findViewById(R.id.device_list);
        // Discovery fills the list asynchronously; the test waits until it holds exactly one
        // device.
        WimoUtilTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView has no child rows until it is measured and laid out, so it gets a 480x800
        // box before row 0 can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();

        // The row click went through the callback, so the host's next started intent is the push
        // screen's, carrying the lesson and URL.
        Intent next = shadowOf(lesson).getNextStartedActivity();
        final Activity push = Robolectric.buildActivity(PushScreenActivity.class, next).setup().get();
        WimoUtilTest.waitFor(() -> "PLAYING".equals(StandIns.tv.getTransportState()));
        assertEquals(URL, StandIns.tv.getUri());
        // While playing, the play/pause button reads "暂停" (pause).
        WimoUtilTest.waitFor(() -> "暂停".equals(((Button) push.findViewById(R.id.btn_play_pause)).getText().toString()));

        push.findViewById(R.id.btn_play_pause).performClick();
        WimoUtilTest.waitFor(() -> "PAUSED_PLAYBACK".equals(StandIns.tv.getTransportState()));
        // Read after the pause, so the position no longer moves. For example, 3 s shows "0:00:03";
        // after forward, both the TV and the label must reach 18, shown as "0:00:18".
        long position = StandIns.tv.getPositionSeconds();
        WimoUtilTest.waitFor(() -> shows(push, position));
        push.findViewById(R.id.btn_forward).performClick();
        // Forward moves exactly 15 seconds, on the TV and on screen.
        WimoUtilTest.waitFor(() -> StandIns.tv.getPositionSeconds() == position + 15 && shows(push, position + 15));

        SeekBar volume = push.findViewById(R.id.sb_volume);
        volume.setProgress(70);
        // setProgress from code never calls onStopTrackingTouch, so the test calls the listener
        // itself; the volume is sent only from that callback.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        WimoUtilTest.waitFor(() -> StandIns.tv.getVolume() == 70);

        push.findViewById(R.id.btn_stop).performClick();
        WimoUtilTest.waitFor(() -> "STOPPED".equals(StandIns.tv.getTransportState()));
        // Stop both stops the TV and finishes the push screen.
        assertTrue(push.isFinishing());
        search.release();
    }

    /**
     * Formats as H:MM:SS with a fixed zero hour, e.g. 75 s gives "0:01:15". Minutes are not
     * wrapped at 60, so it matches only positions under an hour.
     */
    private static boolean shows(Activity push, long seconds) {
        return String.format("0:%02d:%02d", seconds / 60, seconds % 60)
                .equals(((TextView) push.findViewById(R.id.tv_position)).getText().toString());
    }
}
