/*
 * Drives the SDK's password screens by hand: each screen is built from the Intent the previous one
 * recorded, a password is typed into its GridPasswordView, and the outcome is checked both on
 * screen and by asking the PayFlow server through PasswordVerifier. Setting uses the account
 * without a pay password, changing starts from PASSID's current one, and resetting gets an SMS
 * code from the server before the same two entry steps. Each test begins with a new PayFlow and so
 * a new server.
 */
package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.cmcc.migupaysdk.PayFlow;
import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import pay.core.PasswordVerifier;
import pay.core.ResourceUtil;
import pay.core.SetPasswordResultDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting, changing and resetting the pay password; the server then checks the new one. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    private static void enter(Activity screen, String password) {
        ((GridPasswordView) screen.findViewById(ResourceUtil.getId(screen, "password_view"))).setText(password);
    }

    /** Steps one and two of a new password, up to the button that sends it. */
    private static PasswordManageStepTwoActivity twice(Intent stepOne, String password) {
        PasswordManageStepOneActivity one = Robolectric.buildActivity(PasswordManageStepOneActivity.class, stepOne).setup().get();
        enter(one, password);
        // Typing the full password starts step two at once, so the Intent is read with no wait.
        Intent toTwo = shadowOf(one).getNextStartedActivity();
        PasswordManageStepTwoActivity two = Robolectric.buildActivity(PasswordManageStepTwoActivity.class, toTwo).setup().get();
        enter(two, password);
        Button send = (Button) two.findViewById(ResourceUtil.getId(two, "bt_next"));
        // An enabled send button shows the two entries were taken as matching.
        assertTrue(send.isEnabled());
        send.performClick();
        return two;
    }

    /** Whether the billing server takes this pay password for the account, asked as the SDK asks. */
    private static boolean accepted(Activity context, String passId, String password) throws Exception {
        // A one-slot array lets the anonymous callback report back; null means no answer yet.
        final Boolean[] answer = new Boolean[1];
        new PasswordVerifier(context, passId, password).verify(new PasswordVerifier.VerifyPasswordCallback() {
            @Override
            public void onSuccess() {
                answer[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = false;
            }
        });
        // await returns true once answered; the && then yields the answer, true after onSuccess
        // and false after onError.
        return PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        }) && answer[0];
    }

    /** The dialog that tells how setting the password went, once it shows. */
    private static Dialog resultDialog() throws Exception {
        return PayFlow.await(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                // The dialog appears only after the server replies, so it is polled for.
                return ShadowDialog.getLatestDialog() instanceof SetPasswordResultDialog ? ShadowDialog.getLatestDialog() : null;
            }
        });
    }

    @Test
    public void setThePayPassword() throws Exception {
        PayFlow flow = new PayFlow();
        PasswordManageStepTwoActivity two = twice(new Intent().putExtra("passwordManageType", 1)
                .putExtra("passId", "20000002").putExtra("entrance_type", 0), "246810");
        // Setting ends on SetPasswordSuccessActivity; the server check below proves the password
        // was stored, not just shown.
        assertEquals(SetPasswordSuccessActivity.class.getName(), PayFlow.next(two).getComponent().getClassName());
        assertTrue(accepted(flow.host, "20000002", "246810"));
    }

    @Test
    public void aSecondEntryThatDiffersSendsNothing() throws Exception {
        new PayFlow();
        PasswordManageStepOneActivity one = Robolectric.buildActivity(PasswordManageStepOneActivity.class,
                new Intent().putExtra("passwordManageType", 1).putExtra("passId", "20000002")).setup().get();
        enter(one, "246810");
        PasswordManageStepTwoActivity two = Robolectric.buildActivity(PasswordManageStepTwoActivity.class,
                shadowOf(one).getNextStartedActivity()).setup().get();
        enter(two, "246811");
        // The mismatched second entry finishes step two with result code 1 before the send button
        // is ever used.
        assertTrue(two.isFinishing());
        assertEquals(1, shadowOf(two).getResultCode());
    }

    @Test
    public void changeThePayPassword() throws Exception {
        PayFlow flow = new PayFlow();
        ModifyPasswordStepOneActivity old = Robolectric.buildActivity(ModifyPasswordStepOneActivity.class,
                new Intent().putExtra("passId", PayFlow.PASSID).putExtra("phoneNo", "13800000001")).setup().get();
        // The old password is checked by the server first, so step one of the new password is
        // waited for with PayFlow.next.
        enter(old, PayFlow.PASSWORD);
        PasswordManageStepTwoActivity two = twice(PayFlow.next(old), "975310");
        Dialog done = resultDialog();
        done.findViewById(ResourceUtil.getId(two, "tv_resultconfirm")).performClick();
        // Confirming the result leads back to the password management screen.
        assertEquals(PayPasswordManageActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
        assertTrue(accepted(flow.host, PayFlow.PASSID, "975310"));
        // The old password must stop working, so the change replaced it.
        assertFalse(accepted(flow.host, PayFlow.PASSID, PayFlow.PASSWORD));
    }

    @Test
    public void resetThePayPasswordWithAnSmsCode() throws Exception {
        PayFlow flow = new PayFlow();
        final ForgetPasswordStepOneActivity forgot = Robolectric.buildActivity(ForgetPasswordStepOneActivity.class,
                new Intent().putExtra("passId", PayFlow.PASSID).putExtra("phoneNo", "13800000001")).setup().get();
        forgot.findViewById(ResourceUtil.getId(forgot, "send_message")).performClick();
        final EditText code = (EditText) forgot.findViewById(ResourceUtil.getId(forgot, "et_message"));
        // The code field becomes enabled after the SMS request is answered, so lastSmsCode is read
        // only after that.
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.isEnabled();
            }
        });
        // The server records the code it sent, so the test types it as the user would.
        code.setText(flow.server.lastSmsCode("13800000001"));
        forgot.findViewById(ResourceUtil.getId(forgot, "btnConfirm")).performClick();
        Intent stepOne = PayFlow.next(forgot);
        // The confirm button continues into step one with passwordManageType 3.
        assertEquals(3, stepOne.getIntExtra("passwordManageType", 0));
        PasswordManageStepTwoActivity two = twice(stepOne, "864200");
        // Only waits for the result dialog; the server check below is what proves the reset.
        resultDialog();
        assertTrue(accepted(flow.host, PayFlow.PASSID, "864200"));
    }
}
