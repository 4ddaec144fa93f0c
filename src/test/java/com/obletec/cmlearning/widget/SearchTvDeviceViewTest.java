/*
 * Tests SearchTvDeviceView against the real WimoUtil singleton. connectWifi puts the phone on
 * Wi-Fi, and show() opens a PopupWindow whose RecyclerView fills as discovery finds devices. A
 * click on a row must call IPushScreen and set that row's device as WimoUtil's current device. The
 * singleton keeps its device between tests, so the test clears it first.
 */
package com.obletec.cmlearning.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.ui.player.IPushScreen;
import com.obletec.cmlearning.util.WimoUtil;
import com.obletec.cmlearning.util.WimoUtilTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The TV list: it finds the stand-in TV and makes the chosen one the TV to push to. */
@RunWith(RobolectricTestRunner.class)
public class SearchTvDeviceViewTest {

    @Test
    public void theTvListShowsTheTvAndChoosingItAsksToPush() throws Exception {
        WimoUtilTest.connectWifi();
        // no TV chosen yet (another test may have chosen this one)
        WimoUtil.getInstance().setCurrentUpnpDevice(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> pushes = new ArrayList<>();
        SearchTvDeviceView search = new SearchTvDeviceView(activity, new IPushScreen() {
            @Override
            public void onPushScreen(boolean isPush) {
                pushes.add(isPush);
            }
        });
        search.show(activity.getWindow().getDecorView());
        // show() does not return the popup, so it is fetched as the latest one from the
        // application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final RecyclerView list = popup.getContentView().findViewById(R.id.device_list);
        // Polls for up to about 5 s while the main looper runs, until discovery has listed exactly
        // one device.
        WimoUtilTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list is measured and laid out by hand so that it creates its row views; without
        // this, getChildAt(0) would have nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // The searching indicator must be gone once a device is listed.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.searching).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("客厅电视", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());

        row.performClick();
        // Exactly one onPushScreen call, with false.
        assertEquals("[false]", pushes.toString());
        assertEquals("客厅电视", WimoUtil.getInstance().getDeviceName());
        search.release();
    }
}
