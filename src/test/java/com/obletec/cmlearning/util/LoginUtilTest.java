/*
 * Starts logged out, starts the pay SDK through LoggedIn.startSdk, and opens LoginActivity with a
 * listener that records which callback fired. It then hands the SDK's token process a token the
 * sign-in server did not issue. The test waits for any callback and expects the error message with
 * the app still logged out.
 */
package com.obletec.cmlearning.util;

import android.app.Activity;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.login.LoginActivity;
import com.obletec.cmlearning.ui.login.LoginListener;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import pay.core.SdkConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest {

    @Test
    public void aTokenTheSignInServerDidNotIssueIsRefusedAndLeavesTheAppLoggedOut() throws Exception {
        StandIns.start();
        // Drops any login from earlier tests in the process, so the final isLogin check reflects
        // only this attempt.
        LoginUtil.logout();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoggedIn.startSdk(activity);
        // Null until a callback fires; each callback stores a distinct string, so the assertion
        // also shows which path ran.
        final AtomicReference<String> refused = new AtomicReference<String>();
        LoginActivity.showLoginActivity(activity, false, new LoginListener() {
            @Override
            public void onResult() {
                refused.set("logged in");
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                refused.set(resultInfo.getResultMsg());
            }

            @Override
            public void onFailure(Request request, IOException e) {
                refused.set(e.toString());
            }
        });
        // Feeds the token straight into the SDK's token handler, as the login flow would after the
        // SDK returns one.
        SdkConfig.getInstance().tokenProcess.parseToken("4a2b.300101.1.0123456789abcdef");
        LoggedIn.waitFor(() -> refused.get() != null);
        // "登录凭证无效" (invalid login credential) comes through onResultError.
        assertEquals("登录凭证无效", refused.get());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
