/*
 * Walks through SettingActivity as reached from the Mine tab of a logged-in HomeActivity. The
 * steps are clearing a 2 KB cache file, the 2G video switch and its saved state, the update check,
 * the links to interests, feedback, about and help, and finally logout. The private helpers read
 * the newest dialog, confirm it with the main looper idled, and take the next started activity's
 * class. Preferences and the login state live in shared singletons, so later steps see what
 * earlier ones saved.
 */
package com.obletec.cmlearning.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.AboutCMLearningActivity;
import com.obletec.cmlearning.ui.HomeActivity;
import com.obletec.cmlearning.ui.MineFragmentTest;
import com.obletec.cmlearning.ui.OnlineServiceActivity;
import com.obletec.cmlearning.ui.YourInterestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Every dialog these steps inspect is an AlertDialog, so the cast holds.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Idling the main looper lets work posted by the click finish before the next assertion.
     */
    private static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }


    /**
     * Takes and removes the next started intent and returns its target class. It throws if nothing
     * was started.
     */
    private static String next(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void cacheSwitchesUpdateInterestsFeedbackAboutAndLogout() throws Exception {
        StandIns.start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View mine = MineFragmentTest.mineTab(home);
        LoggedIn.logIn(home, "13800000001", "abc123");
        // 2048 zero bytes in the external cache directory, which the page shows as "2.00KB" (2048
        // / 1024, two decimals).
        Files.write(new File(home.getExternalCacheDir(), "cached.bin").toPath(), new byte[2048]);
        // Starts with 2G video off, so the first tap turns it on and asks first.
        CMPreferenceManager.getInstance().setAllow2GVideo(false);

        mine.findViewById(R.id.ibtn_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView cacheSize = setting.findViewById(R.id.tv_cache_size);
        assertEquals("2.00KB", cacheSize.getText().toString());
        setting.findViewById(R.id.rlyt_clean_cahce).performClick();
        confirm();
        // After the confirmed clean, the size reads "0B".
        assertEquals("0B", cacheSize.getText().toString());

        // the 2G play switch asks first, then is kept: after a restart a tap turns it off at once
        setting.findViewById(R.id.switch_allow_2g_video).performClick();
        confirm();
        assertTrue(CMPreferenceManager.getInstance().getAllow2GVideo());
        // A fresh SettingActivity reads the saved switch. Resetting ShadowDialog drops the earlier
        // dialog, so the null check sees only what the next tap opens.
        SettingActivity restarted = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowDialog.reset();
        restarted.findViewById(R.id.switch_allow_2g_video).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(CMPreferenceManager.getInstance().getAllow2GVideo());

        // check update: the stand-in offers 2.6.0
        setting.findViewById(R.id.rlyt_check_update).performClick();
        // The update answer arrives asynchronously; the dialog title reads "发现新版本2.6.0" (new
        // version 2.6.0 found).
        LoggedIn.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("发现新版本2.6.0", shadowOf(latestDialog()).getTitle().toString());
        latestDialog().dismiss();

        setting.findViewById(R.id.rlyt_your_interest).performClick();
        // Interests opens YourInterestActivity directly.
        assertEquals(YourInterestActivity.class.getName(), next(setting));
        setting.findViewById(R.id.rlyt_feedback).performClick();
        OnlineServiceActivity feedback = Robolectric.buildActivity(OnlineServiceActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // Feedback loads the server's service/ page under StandIns.learningServer in its WebView.
        assertEquals(StandIns.learningServer + "service/",
                shadowOf((android.webkit.WebView) feedback.findViewById(R.id.webview)).getLastLoadedUrl());
        setting.findViewById(R.id.rlyt_about).performClick();
        AboutCMLearningActivity about = Robolectric.buildActivity(AboutCMLearningActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // "版本：1.0" (version: 1.0).
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.rlyt_using_help).performClick();
        assertEquals(UsingHelpActivity.class.getName(), next(about));

        // logout: the Mine tab is logged out again
        setting.findViewById(R.id.btn_logout).performClick();
        confirm();
        // Logout finishes the settings screen and clears the login at once. The Mine tab's "点击登录"
        // (tap to log in) label updates later, so it is polled.
        assertTrue(setting.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        LoggedIn.waitFor(() -> "点击登录".equals(((TextView) mine.findViewById(R.id.tv_nickname)).getText().toString()));
        controller.pause().stop().destroy(); // Home and Mine leave the event bus
    }
}
