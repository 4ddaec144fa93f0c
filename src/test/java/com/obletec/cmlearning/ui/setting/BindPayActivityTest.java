/*
 * Binds a pay phone number from the Mine tab and checks the wrong-code path. The first test logs
 * in, opens BindPayActivity from the tab and asks for an SMS code, which StandIns.learning
 * records. It types that code back, checks the tab after a pause and resume, then unbinds through
 * the tab's confirmation dialog. The second test types a wrong code and checks that no pay number
 * is set. Both read the pay number from UserManager's user, which the login fills.
 */
package com.obletec.cmlearning.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.HomeActivity;
import com.obletec.cmlearning.ui.MineFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPayActivityTest {

    @Test
    public void bindThePayPhoneWithAnSmsCodeThenUnbindIt() throws Exception {
        StandIns.start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View mine = MineFragmentTest.mineTab(controller.get());
        LoggedIn.logIn(controller.get(), "13800000001", "abc123");
        // Held before binding so the same label can be checked after the tab refreshes and after
        // the unbind.
        TextView payPhone = mine.findViewById(R.id.tv_pay_phone);
        mine.findViewById(R.id.pay_account_bind).performClick();
        BindPayActivity bind = Robolectric.buildActivity(BindPayActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.et_username)).setText("13900000011");
        bind.findViewById(R.id.tv_get_verify_code).performClick();
        // The learning server keeps the last code it sent per purpose ("bindpay") and number, so
        // the test reads the real code instead of guessing it.
        LoggedIn.waitFor(() -> StandIns.learning.lastSmsCode("bindpay", "13900000011") != null);
        ((EditText) bind.findViewById(R.id.et_verification)).setText(StandIns.learning.lastSmsCode("bindpay", "13900000011"));
        bind.findViewById(R.id.btn_bind).performClick();
        LoggedIn.waitFor(bind::isFinishing);
        // "绑定成功" (bound successfully).
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The tab shows the new number only after the home activity resumes, hence pause then
        // resume.
        controller.pause().resume();
        assertEquals("13900000011", payPhone.getText().toString());

        // With a number bound, the same row asks to unbind; the positive button confirms it.
        mine.findViewById(R.id.pay_account_bind).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> UserManager.getInstance().getUser().getPayMsisdn() == null);
        // "立即绑定" (bind now) is the label for an unbound account.
        assertEquals("立即绑定", payPhone.getText().toString());
        controller.pause().stop().destroy(); // Home and Mine leave the event bus
    }

    @Test
    public void aWrongSmsCodeBindsNothing() throws Exception {
        LoggedIn.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001", "abc123");
        // Built without an intent, since a logged-in user is all this screen needs here.
        BindPayActivity bind = Robolectric.buildActivity(BindPayActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_username)).setText("13900000012");
        bind.findViewById(R.id.tv_get_verify_code).performClick();
        // The code must exist first, so the typed "000000" is checked against a code actually
        // sent.
        LoggedIn.waitFor(() -> StandIns.learning.lastSmsCode("bindpay", "13900000012") != null);
        ((EditText) bind.findViewById(R.id.et_verification)).setText("000000");
        bind.findViewById(R.id.btn_bind).performClick();
        // "验证码错误" (wrong verification code) is the toast expected for the mismatch.
        LoggedIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserManager.getInstance().getUser().getPayMsisdn());
        bind.finish(); // its 60-second code countdown stops touching the screen
    }
}
