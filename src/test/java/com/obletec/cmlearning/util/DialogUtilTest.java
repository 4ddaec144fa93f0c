package com.obletec.cmlearning.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void loginQuestionOpensTheAccountLoginOrJustCloses() throws Exception {
        StandIns.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoggedIn.startSdk(activity); // as the home screen does, not with the helper an earlier test's app made
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = DialogUtil.showLoginDialog(activity);
        assertEquals(activity.getString(R.string.login_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog = DialogUtil.showLoginDialog(activity, "登录后可查看我的课程，现在就去登录");
        assertEquals("登录后可查看我的课程，现在就去登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.cmcc.migusso.sdk.activity.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plainDialogLeavesOutWhatIsZero() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int[] clicked = {0};
        AlertDialog dialog = DialogUtil.showDialog(activity, 0, R.string.login_dialog_message,
                R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0]++;
                    }
                }, 0, null);
        assertTrue(dialog.isShowing());
        assertEquals("", String.valueOf(shadowOf(dialog).getTitle()).replace("null", ""));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
