/*
 * Covers turning no-password pay on and off and its effect on the cashier. Each switch turn is a
 * touch followed by the pay password typed into a new ConfirmPasswordDialog. toggle waits until
 * the limit row's visibility shows that the server has answered. PayFlow.await polls for each of
 * these asynchronous results. The limit chosen on NoPasswordPayLimitActivity decides whether a
 * cashier opened afterwards asks for the password.
 */
package com.cmcc.migupaysdk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.cmcc.migupaysdk.PayFlow;
import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import pay.core.ConfirmPasswordDialog;
import pay.core.ResourceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** No-password pay: each switch asks for the pay password; the limit decides what the cashier asks. */
@RunWith(RobolectricTestRunner.class)
public class SetNoPasswordPayActivityTest {

    private static View view(android.app.Activity screen, String id) {
        return screen.findViewById(ResourceUtil.getId(screen, id));
    }

    /** Touches the switch and confirms with the pay password; waits until the limit row shows so. */
    private static void toggle(final SetNoPasswordPayActivity screen, final int limitRow) throws Exception {
        // Remembered so the wait below skips a dialog left showing by an earlier turn; without it
        // the second toggle would type into the old dialog.
        final Dialog previous = ShadowDialog.getLatestDialog();
        // ACTION_DOWN alone, at (5, 5) inside the switch, is the touch that opens the password
        // dialog.
        view(screen, "switchbutton").dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Dialog asked = PayFlow.await(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof ConfirmPasswordDialog && latest != previous ? latest : null;
            }
        });
        ((GridPasswordView) asked.findViewById(ResourceUtil.getId(screen, "password_view"))).setText(PayFlow.PASSWORD);
        // The row's visibility is the visible result of the server's answer: VISIBLE after turning
        // on, GONE after turning off.
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(screen, "rl_no_password_pay_limit").getVisibility() == limitRow;
            }
        });
    }

    /**
     * Both timestamps are the current uptime and the point is (5, 5), so every event lands on the
     * view at once.
     */
    private static void press(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    @Test
    public void aFingerMovingOnTheSwitchAsksForThePasswordOnce() throws Exception {
        new PayFlow();
        final SetNoPasswordPayActivity screen = Robolectric.buildActivity(SetNoPasswordPayActivity.class,
                new Intent().putExtra("passId", PayFlow.PASSID)).setup().get();
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(screen, "switchbutton").getVisibility() == View.VISIBLE;
            }
        });
        // One DOWN and two MOVEs on the same switch; only the count of password dialogs matters,
        // not what they do.
        press(view(screen, "switchbutton"), MotionEvent.ACTION_DOWN);
        press(view(screen, "switchbutton"), MotionEvent.ACTION_MOVE);
        press(view(screen, "switchbutton"), MotionEvent.ACTION_MOVE);
        int asked = 0;
        // Counts every ConfirmPasswordDialog shown since the test began, so a second dialog opened
        // by a MOVE would make the count 2.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ConfirmPasswordDialog) {
                asked++;
            }
        }
        assertEquals(1, asked);
    }

    @Test
    public void aFingerMovingOnTheSwitchAfterSettingThePasswordTurnsItOffOnce() throws Exception {
        new PayFlow();
        // The screen shown after a password is set has the same switch and limit row, and here a
        // DOWN plus one MOVE is expected to turn no-password pay off.
        final SetPasswordSuccessActivity screen = Robolectric.buildActivity(SetPasswordSuccessActivity.class,
                new Intent().putExtra("passId", PayFlow.PASSID)).setup().get();
        press(view(screen, "switchbutton"), MotionEvent.ACTION_DOWN);
        press(view(screen, "switchbutton"), MotionEvent.ACTION_MOVE);
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(screen, "rl_no_password_pay_limit").getVisibility() == View.GONE;
            }
        });
        // a second turn (one per event) would come back from the server too and show it on again
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, view(screen, "rl_no_password_pay_limit").getVisibility());
    }

    @Test
    public void turnNoPasswordPayOnSetItsLimitAndTurnItOff() throws Exception {
        PayFlow flow = new PayFlow();
        final SetNoPasswordPayActivity screen = Robolectric.buildActivity(SetNoPasswordPayActivity.class,
                new Intent().putExtra("passId", PayFlow.PASSID)).setup().get();
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(screen, "switchbutton").getVisibility() == View.VISIBLE;
            }
        });
        // Before this the switch is only known to be visible, and a touch earlier than that would
        // be lost.
        toggle(screen, View.VISIBLE);

        // Tapping the limit row starts the limit screen; PayFlow.next takes that intent so the
        // screen can be built from it.
        view(screen, "rl_no_password_pay_limit").performClick();
        NoPasswordPayLimitActivity limits = Robolectric.buildActivity(NoPasswordPayLimitActivity.class, PayFlow.next(screen)).setup().get();
        // 500 is the amount already marked before anything is picked.
        assertEquals(View.VISIBLE, view(limits, "iv_no_password_pay_amount_500").getVisibility());
        view(limits, "rl_no_password_pay_amount_1000").performClick();
        // Picking the 1000 row returns the amount to the settings screen as "limitamount".
        assertEquals(1000, PayFlow.next(limits).getIntExtra("limitamount", 0));
        // a lesson of 990 coins is now paid without the password
        PayTypeActivity cashier = flow.cashier(PayFlow.TOKEN);
        // The order's 990 is below the 1000 limit, so the cashier hides the password row and the
        // pay button is enabled without it.
        assertEquals(View.GONE, view(cashier, "ll_password").getVisibility());
        assertTrue(((Button) view(cashier, "bt_goToPay")).isEnabled());

        // Turning off must hide the limit row again, and a fresh cashier for the same order then
        // asks for the password.
        toggle(screen, View.GONE);
        PayTypeActivity again = flow.cashier(PayFlow.TOKEN);
        assertEquals(View.VISIBLE, view(again, "ll_password").getVisibility());
    }
}
