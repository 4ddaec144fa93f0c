/*
 * Checks that asking the bind-phone screen for an SMS code with no active network shows the
 * network error in the error dialog and leaves the get-code button usable, so the user can ask
 * again.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obletec.cmlearning.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pay.core.ResourceUtil;
import pay.core.SdkConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumActivityTest {
    @Test
    public void withoutNetworkTheCodeCanBeAskedForAgain() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig.getInstance().appId = "YOUR_APP_ID";
        SdkConfig.getInstance().appKey = "YOUR_APP_KEY";
        // A null active network is how the screen is made to see no network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, BindPhoneNumActivity.class).putExtra("userName", "13800000002");
        BindPhoneNumActivity screen = Robolectric.buildActivity(BindPhoneNumActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(ResourceUtil.getId(screen, "sso_bind_phone_usernameEt"))).setText("13800000003");
        TextView getCode = (TextView) screen.findViewById(ResourceUtil.getId(screen, "sso_bind_phone_getSmsBt"));
        getCode.performClick();
        TextView tip = LoginActivityTest.errorTip(screen);
        assertNotNull("no error shown", tip);
        assertEquals("网络不可用，请稍后重试~", tip.getText().toString());
        // The button must not stay disabled, and no countdown may start, when nothing was sent.
        assertTrue(getCode.isEnabled());
    }
}
