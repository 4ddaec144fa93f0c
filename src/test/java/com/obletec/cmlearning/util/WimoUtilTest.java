/*
 * Tests that the WimoUtil singleton finds a TV over the network and drives it. The fixture puts
 * the phone on Wi-Fi, registers this test as a listener, waits until the device list has an entry
 * and selects the first device. Each test then sends commands and polls with waitFor until two
 * things agree: the TV's own state, read from StandIns.tv, and the callbacks collected in events,
 * states and volume. response() searches the collected events for the answer to one action. The
 * singleton keeps its listeners between tests, so release() must remove this one.
 */
package com.obletec.cmlearning.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.event.WimoEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import wimo.tx.upnp.util.datamodel.UpnpDevice;

/** Casting to the stand-in TV through WimoUtil, the control point and the native txcore. */
@RunWith(RobolectricTestRunner.class)
public class WimoUtilTest implements WimoUtil.WimoListener {
    private static final String URL = "http://127.0.0.1/lesson/42.mp4";
    private final List<WimoEvent> events = new ArrayList<>();
    private final List<WimoUtil.EPlayingState> states = new ArrayList<>();
    /**
     * Stays -1 until the first onVolume callback, so the volume wait can only pass after the TV
     * has reported back.
     */
    private int volume = -1;
    /**
     * This is the same object every other caller of getInstance gets, so the device chosen here
     * can still be set in later tests.
     */
    private final WimoUtil wimo = WimoUtil.getInstance();

    /** runs the main looper, where the native messages arrive, with the clock, until the condition holds */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after at most 200 rounds, which is about 5 s of real time. The sleep lets work
        // off the main thread run in real time, while idleMainLooper advances Robolectric's clock
        // and delivers the messages posted to the main looper.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        // Checks once more after the loop, so a condition that never came true fails the test
        // instead of returning quietly.
        assertTrue(condition.call());
    }

    /** the phone is on Wi-Fi, with the app's normal permissions granted as at install */
    public static void connectWifi() throws Exception {
        StandIns.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi NetworkInfo, so connectivity checks in the code under test
        // see Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void findTv() throws Exception {
        connectWifi();
        wimo.addListener(this);
        wimo.register();
        // Discovery is asynchronous, so the list is polled until a device shows up.
        waitFor(() -> !wimo.getDeviceList().isEmpty());
        UpnpDevice tv = wimo.getDeviceList().get(0);
        assertEquals("客厅电视", tv.getProperty(WimoUtil.FRIENDLY_NAME));
        wimo.setCurrentUpnpDevice(tv);
    }

    @After
    public void release() {
        wimo.removeListener(this);
    }

    @Test
    public void pushPlayPauseSeekAndVolumeDriveTheTv() throws Exception {
        wimo.pushScreen(URL);
        wimo.playMedia();
        // Waits for both sides: the TV's transport state and the listener's play-status callback.
        waitFor(() -> "PLAYING".equals(StandIns.tv.getTransportState()) && states.contains(WimoUtil.EPlayingState.eStatePlaying));
        assertEquals(URL, StandIns.tv.getUri());

        wimo.pauseMedia();
        waitFor(() -> "PAUSED_PLAYBACK".equals(StandIns.tv.getTransportState()) && states.contains(WimoUtil.EPlayingState.eStatePaused));
        wimo.seek("00:01:30");
        // The seek target "00:01:30" is 1 × 60 + 30 = 90 seconds.
        waitFor(() -> StandIns.tv.getPositionSeconds() == 90);
        wimo.setVolume(55);
        waitFor(() -> StandIns.tv.getVolume() == 55 && volume == 55);
        wimo.getPositionInfo();
        // The TV answers RelTime with a single-digit hour ("0:01:30"), not in the "00:01:30" form
        // that seek was given.
        waitFor(() -> "0:01:30".equals(response("GetPositionInfo", "RelTime")));
    }

    @Test
    public void anActionTheTvRefusesComesBackWithItsErrorCode() throws Exception {
        wimo.pushScreen(URL);
        // "later" is not a time, so the TV refuses the seek, and its error code arrives as the
        // Seek event's actionResponseCode.
        wimo.seek("later");
        waitFor(() -> "711".equals(response("Seek", "actionResponseCode")));
        // The refused seek leaves the position where it was.
        assertEquals(0, StandIns.tv.getPositionSeconds());
    }

    private String response(String action, String name) {
        for (WimoEvent event : events) {
            // Returns the value from the first event with this action that carries the named key.
            // Events without a map are skipped, and null is returned while no such event has
            // arrived, which keeps waitFor polling.
            if (action.equals(event.getAction()) && event.getMap() != null && event.getMap().get(name) != null) {
                return (String) event.getMap().get(name);
            }
        }
        return null;
    }

    @Override
    public void onEvent(WimoEvent wimoEvent) {
        events.add(wimoEvent);
    }

    @Override
    public void onVolume(int volumeValue) {
        volume = volumeValue;
    }

    @Override
    public void onPlayStatus(WimoUtil.EPlayingState playingState) {
        states.add(playingState);
    }
}
