/*
 * Opens HomeActivity from a cleared state and waits until the app shows the toast the sign-in
 * answer produces.
 */
package com.obletec.cmlearning.request;

import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MiguUniUtilTest {

    /**
     * The home screen initialises the pay shim, which creates the account helper, and auto-login
     * then asks the sign-in server through it; the server's app signature check answers.
     */
    @Test
    public void homeScreenCreatesTheAccountHelperForItsAutoLogin() throws Exception {
        StandIns.start();
        // a fresh process: no helper and no login left from an earlier test's app
        Field helper = MiguUniUtil.class.getDeclaredField("mAuthnHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        UserManager.getInstance().setLoginState(UserManager.LoginState.NOT_LOGIN);
        // The logged-out state and a stored number are the inputs the auto-login starts from.
        CMPreferenceManager.getInstance().setMsisdn("13800000001");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Up to 200 rounds 50 ms apart (about 10 seconds), idling the main looper each time so the
        // toast can be posted; the assertion after the loop names the failure on timeout.
        for (int i = 0; i < 200 && !"签名验证失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals("签名验证失败", ShadowToast.getTextOfLatestToast());
    }
}
