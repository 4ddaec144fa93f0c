/*
 * Checks that the register screen catches a password that is too short before sending anything,
 * and shows the error in the password field's own error text.
 */
package com.cmcc.migusso.sdk.activity;

import android.widget.TextView;

import com.obletec.cmlearning.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pay.core.ResourceUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Test
    public void aPasswordOutOfFormatIsAnsweredByTheScreen() throws Exception {
        StandIns.start();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) screen.findViewById(ResourceUtil.getId(screen, "sso_register_username_edt"))).setText("13900000030");
        ((TextView) screen.findViewById(ResourceUtil.getId(screen, "sso_register_smscode_edt"))).setText("123456");
        ((TextView) screen.findViewById(ResourceUtil.getId(screen, "sso_register_pwd_edt"))).setText("12");
        screen.findViewById(ResourceUtil.getId(screen, "sso_register_btn")).performClick();
        // The error is read from the field's error text view, not from a toast or dialog.
        assertEquals("密码格式有误，请输入6到16位的数字、字母或字符",
                ((TextView) screen.findViewById(ResourceUtil.getId(screen, "sso_register_pwd_errtv"))).getText().toString());
    }
}
