/*
 * Checks that saving a new nickname with the app's placeholder key set in SdkConfig ends in the
 * server's signature error, shown in the account error dialog. The save control is found by its
 * label because it is a plain TextView in the title bar.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class ChangeNickNameActivityTest {
    /** The title bar's save text: the child showing the save label. */
    private static View saveText(ViewGroup bar, String label) {
        // Searches only the bar's direct children, so a label nested deeper is not found and the
        // result is null.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // contentEquals compares the label with whatever CharSequence the TextView holds,
            // including styled text.
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aRefusedSaveIsAnsweredOnTheScreen() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig.getInstance().appId = "YOUR_APP_ID";
        SdkConfig.getInstance().appKey = "YOUR_APP_KEY";
        Intent intent = new Intent(app, ChangeNickNameActivity.class).putExtra("userName", "13800000001");
        ChangeNickNameActivity screen = Robolectric.buildActivity(ChangeNickNameActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(ResourceUtil.getId(screen, "sso_change_nick_nameEt"))).setText("新昵称");
        ViewGroup bar = (ViewGroup) screen.findViewById(ResourceUtil.getId(screen, "sso_change_nick_title_bar"));
        // The label comes from the SDK's string resource, so the search matches whatever text the
        // layout shows.
        View save = saveText(bar, screen.getString(ResourceUtil.getStringId(screen, "sso_str_change_nick_save")));
        assertNotNull(save);
        save.performClick();
        TextView tip = LoginActivityTest.errorTip(screen);
        assertNotNull("no error shown", tip);
        // the server's answer to the app's placeholder key (see AuthnHelperTest)
        assertEquals("签名验证失败", tip.getText().toString());
    }
}
