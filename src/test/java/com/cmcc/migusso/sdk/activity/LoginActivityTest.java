/*
 * Drives the account SDK's login screen under Robolectric. Before each test, StandIns is started
 * and AuthnHelper is asked for a token, and the activity that request starts is built from its
 * recorded intent. Each test therefore gets the screen with the same extras the SDK gives it.
 * Tests find views by resource name through ResourceUtil.getId, type into them, click, and then
 * check the latest toast, the text of the error dialog, or the next started activity. errorTip is
 * static and not private, so it can be called without an instance of this test.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.dialog.LoginFailedDialog;
import com.obletec.cmlearning.GroupJobs;
import com.obletec.cmlearning.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pay.core.ResourceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Replaced before every test by open, so no state from one test's screen reaches the next.
     */
    private LoginActivity screen;

    /** Opens the login screen as the app does: AuthnHelper with no account, password login. */
    @Before
    public void open() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // The token request does not hand back the screen. It starts an activity, which
        // Robolectric records instead of running, so the next line reads that intent back.
        new AuthnHelper(app).getAccessTokenByCondition("YOUR_APP_ID", "YOUR_APP_KEY", 2, null, null, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test looks them up.
        screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * The cast to TextView also covers EditText, which is what the username and password fields
     * are typed into.
     */
    private void type(String view, String text) {
        ((TextView) screen.findViewById(ResourceUtil.getId(screen, view))).setText(text);
    }

    @Test
    public void anEmptyPasswordIsAnsweredByTheScreen() {
        // Only the username is filled in; the password field keeps its empty text when the button
        // is clicked.
        type("sso_login_username_edt", "13800000001");
        screen.findViewById(ResourceUtil.getId(screen, "sso_login_btn")).performClick();
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginStopsAtTheAppSignatureCheck() throws Exception {
        // Both fields are filled, so the click goes past the screen's own check, and the answer
        // arrives in a dialog rather than a toast.
        type("sso_login_username_edt", "13800000001");
        type("sso_login_password_edt", "abc123");
        screen.findViewById(ResourceUtil.getId(screen, "sso_login_btn")).performClick();
        assertEquals("签名验证失败", errorTip(screen).getText().toString());
    }

    @Test
    public void theLoginFailedDialogOpensThePasswordReset() {
        // The dialog is built directly on the login screen, without a failed login first, and is
        // shown so that its window's views exist.
        LoginFailedDialog dialog = new LoginFailedDialog(screen);
        dialog.show();
        // The button is found by its text inside the dialog's decor view, not by id.
        GroupJobs.text(dialog.getWindow().getDecorView(), "是").performClick();
        assertFalse(dialog.isShowing());
        // Tapping the button both closes the dialog and starts FindPasswordActivity from the login
        // screen.
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the account screens' error dialog and gives its text view, null if none shows. */
    static TextView errorTip(Activity screen) throws InterruptedException {
        TextView tip = null;
        // Polls for at most 600 rounds of 50 ms, about 30 seconds, and stops as soon as a tip is
        // found.
        for (int i = 0; i < 600 && tip == null; i++) {
            // Runs pending main-looper work each round, so a dialog posted from another thread can
            // be shown.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A missing or dismissed dialog gives null, which keeps the loop going; only a showing
            // dialog's sso_errortip_tv ends it.
            tip = dialog == null || !dialog.isShowing() ? null
                    : (TextView) dialog.findViewById(ResourceUtil.getId(screen, "sso_errortip_tv"));
        }
        // Null when no showing dialog turned up within the 600 rounds.
        return tip;
    }
}
