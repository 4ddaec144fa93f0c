/*
 * Drives a lesson page from starting playback to tapping the cast button. It then checks three
 * things: the device popup fills with exactly one TV, tapping that TV starts PushScreenActivity
 * with the playing lesson and its read URL, and WimoUtil remembers the chosen device name. Wi-Fi
 * must be connected first. The current UPnP device must also be cleared, because the WimoUtil
 * singleton shares that state across tests.
 */
package com.obletec.cmlearning.ui.lesson;

import static com.obletec.cmlearning.util.WimoUtilTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.ui.player.PushScreenActivity;
import com.obletec.cmlearning.ui.player.VideoLessonFragment;
import com.obletec.cmlearning.ui.player.VideoLessonFragmentTest;
import com.obletec.cmlearning.util.WimoUtil;
import com.obletec.cmlearning.util.WimoUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A playing lesson's cast button lists the TVs found; the chosen one gets the lesson's push screen. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailCastTest {

    @Test
    public void theCastButtonFindsTheTvAndPushesThePlayingLesson() throws Exception {
        WimoUtilTest.connectWifi();
        // Cleared so that no device chosen by an earlier test is carried in; the device name
        // checked at the end must come from this tap.
        WimoUtil.getInstance().setCurrentUpnpDevice(null);
        // Every source gets a 60000 ms duration and no preparation delay, so the shadowed
        // MediaPlayer can prepare the lesson video at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        LessonDetailActivity page = VideoLessonFragmentTest.lessonPage("c3");
        page.findViewById(R.id.btn_start).performClick();
        VideoLessonFragmentTest.player(page, VideoLessonFragment.class);
        View cast = page.findViewById(R.id.btn_push_screen);
        assertEquals(View.VISIBLE, cast.getVisibility());

        cast.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final RecyclerView list = popup.getContentView().findViewById(R.id.device_list);
        // Device search finishes later, so the test polls until the adapter holds exactly one
        // device before it touches any row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The popup's list has no real window here, so it is measured (480 wide, at most 800 tall)
        // and laid out by hand; without this getChildAt(0) has no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        assertEquals("客厅电视", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        list.getChildAt(0).performClick();

        // btn_start played lesson l5 of course c3, so the push screen must receive that lesson and
        // a read URL that names it.
        Intent push = shadowOf(page).getNextStartedActivity();
        assertEquals(PushScreenActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("l5", ((LessonInfo) push.getSerializableExtra("lessonInfo")).getLessonId());
        assertTrue(((UrlInfo) push.getSerializableExtra("urlInfo")).getReadUrl().contains("l5"));
        assertEquals("客厅电视", WimoUtil.getInstance().getDeviceName());
    }
}
