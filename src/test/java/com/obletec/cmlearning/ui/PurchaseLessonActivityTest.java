/*
 * Each test builds the purchase screen through buyFromTheLessonPage and then walks every following
 * screen by hand. It builds each screen from the intent PayFlow.next returns for the screen before
 * it, because Robolectric starts no activity on its own. The pay SDK's screens are looked up
 * through ResourceUtil.getId by resource name. A test that changes the shared account, by joining
 * c2 or binding a pay phone, undoes the change in a finally block, because the other tests expect
 * c2 unjoined and no pay phone.
 */
package com.obletec.cmlearning.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.cmcc.migupaysdk.PayFlow;
import com.cmcc.migupaysdk.activity.MiguMoneyPayResultActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.jungly.gridpasswordview.GridPasswordView;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.ui.migupayverify.MiguPayVerifyActivity;
import com.obletec.cmlearning.ui.player.VideoLessonFragmentTest;
import com.obletec.cmlearning.ui.setting.BindPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import pay.core.ResourceUtil;
import pay.core.SdkState;

import static com.obletec.cmlearning.ui.Screens.text;
import static com.obletec.cmlearning.ui.Screens.waitFor;
import static com.obletec.cmlearning.ui.migupayverify.MiguPayVerifyActivityTest.enterAndPay;
import static com.obletec.cmlearning.ui.migupayverify.MiguPayVerifyActivityTest.lastLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying the paid course c2 (20 fen) from its lesson page, logged in: join → "订购" → the
 * purchase screen → the learning server's order → each pay way the screen offers; every one
 * answers unpaid and the purchase screen stays open. Only a paid answer that the test sets closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLessonActivityTest {

    /** The purchase screen as the lesson page of c2 opens it, with this pay way bought. */
    static PurchaseLessonActivity buyFromTheLessonPage(int payWay) throws Exception {
        // as in a new process: the phone-bill SDK is not set up (a pay SDK test may have left it so)
        SdkState.getInstance().initialized = false;
        // Logs in and opens the lesson page for c2 through helpers shared with
        // VideoLessonFragmentTest.
        VideoLessonFragmentTest.logIn();
        LessonDetailActivity page = VideoLessonFragmentTest.lessonPage("c2");
        page.findViewById(R.id.btn_join).performClick();
        // Accepts the dialog that the join button opens; the purchase screen is then built from
        // the intent PayFlow.next gives for the lesson page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PurchaseLessonActivity purchase = Robolectric.buildActivity(PurchaseLessonActivity.class, PayFlow.next(page)).setup().get();
        // The lesson name on the purchase screen shows that the intent carried c2's details
        // through.
        assertEquals("英语考试冲刺", text(purchase.findViewById(R.id.tv_lesson_name)));
        // The pay way has to be selected before btn_purchase is clicked, because the purchase
        // starts with whichever way is selected at that moment.
        purchase.findViewById(payWay).performClick();
        // The method returns right after the click; the order request and the hand-off to a pay
        // SDK happen later, so every caller waits for their outcome.
        purchase.findViewById(R.id.btn_purchase).performClick();
        return purchase;
    }

    @Test
    public void walletPayOnThePaySdksCashierComesBackUnpaid() throws Exception {
        PurchaseLessonActivity purchase = buyFromTheLessonPage(R.id.tv_pay_by_he);
        PayTypeActivity cashier = Robolectric.buildActivity(PayTypeActivity.class, PayFlow.next(purchase)).setup().get();
        LinearLayout types = cashier.findViewById(ResourceUtil.getId(cashier, "ll_paytype"));
        // The cashier loads its pay types asynchronously, so the test waits until at least one row
        // is in ll_paytype before entering the password.
        waitFor(() -> types.getChildCount() > 0);
        ((GridPasswordView) cashier.findViewById(ResourceUtil.getId(cashier, "gv_password_input"))).setText(PayFlow.PASSWORD);
        Button pay = cashier.findViewById(ResourceUtil.getId(cashier, "bt_goToPay"));
        // The pay button is waited on until it is enabled, which happens only after the password
        // has been taken in.
        waitFor(pay::isEnabled);
        pay.performClick();

        MiguMoneyPayResultActivity failed = Robolectric.buildActivity(MiguMoneyPayResultActivity.class, PayFlow.next(cashier)).setup().get();
        assertEquals("支付失败", text(failed.findViewById(ResourceUtil.getId(failed, "tv_pay_result"))));
        failed.findViewById(ResourceUtil.getId(failed, "btn_confirm_or_cancel")).performClick();
        Intent result = PayFlow.next(failed);
        // Resolving the result intent through the package manager checks that it names
        // MIguUniPayActivity as declared to the system, not only as set in the intent.
        assertEquals(MIguUniPayActivity.class.getName(),
                purchase.getPackageManager().resolveActivity(result, 0).activityInfo.name);
        Robolectric.buildActivity(MIguUniPayActivity.class, result).setup();
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void thirdPartyWalletAnswersCancelled() throws Exception {
        PurchaseLessonActivity purchase = buyFromTheLessonPage(R.id.tv_pay_by_alipay);
        // With no answer set in PayTask, the third-party wallet ends in the cancel toast and the
        // purchase screen stays open.
        waitFor(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void aPaidAnswerClosesThePurchaseScreenAndTheLessonPageJoinsTheLesson() throws Exception {
        // The paid answer has to be set before the purchase starts, because PayTask is asked
        // during buyFromTheLessonPage.
        PayTask.answerNextPayWith("resultStatus={9000};memo={支付成功};result={}");
        PurchaseLessonActivity purchase = buyFromTheLessonPage(R.id.tv_pay_by_alipay);
        try {
            waitFor(() -> purchase.isFinishing() && "已加入该课程".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // every open page of c2 joins it: the next tests start with c2 not joined
            Thread.sleep(500);
            AtomicBoolean quit = new AtomicBoolean();
            // The flag is set only in onResult, so the wait below ends only once the quit request
            // has answered.
            CMRequestManager.quitMyLesson("c2", new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResult() {
                    quit.set(true);
                }
            });
            waitFor(quit::get);
        }
    }

    @Test
    public void phoneBillPayAfterBindingThePayPhoneComesBackUnpaid() throws Exception {
        PurchaseLessonActivity purchase = buyFromTheLessonPage(R.id.tv_pay_by_phone);
        // no pay phone yet: the screen offers to bind one
        waitFor(() -> purchase.getString(R.string.bind_pay_phone_intr).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BindPayActivity bind = Robolectric.buildActivity(BindPayActivity.class, PayFlow.next(purchase)).setup().get();
        ((EditText) bind.findViewById(R.id.et_username)).setText("13900000021");
        bind.findViewById(R.id.tv_get_verify_code).performClick();
        // The verification code is read back from the learning server's record of texts sent for
        // "bindpay" to this number, then typed into the bind screen.
        waitFor(() -> StandIns.learning.lastSmsCode("bindpay", "13900000021") != null);
        ((EditText) bind.findViewById(R.id.et_verification)).setText(StandIns.learning.lastSmsCode("bindpay", "13900000021"));
        bind.findViewById(R.id.btn_bind).performClick();
        // The bind screen closes itself only after a successful bind, which is what lets the
        // second purchase click go on to pay.
        waitFor(bind::isFinishing);

        try {
            purchase.findViewById(R.id.btn_purchase).performClick();
            MiguPayVerifyActivity verify = Robolectric.buildActivity(MiguPayVerifyActivity.class, PayFlow.next(purchase)).setup().get();
            // The verify screen shows the bound number just entered, and the 20 fen price as
            // "0.2".
            assertEquals("话费支付 13900000021", text(verify.findViewById(R.id.tv_phone_num)));
            assertEquals("0.2", text(verify.findViewById(R.id.tv_price)));
            // Two rounds of entering a code: first the six-digit SMS code, then the four-digit
            // picture code, each taken from the last log line that matches the pattern's capture
            // group.
            enterAndPay(verify, lastLogged("SMS to 13900000021: (\\d{6})"));
            enterAndPay(verify, lastLogged("picture code (\\d{4})"));
            assertEquals("话费支付未完成：订单未付款", ShadowToast.getTextOfLatestToast());
            assertTrue(verify.isFinishing());
            assertFalse(purchase.isFinishing());
        } finally {
            // as the account screen unbinds it, so that the next test starts with no pay phone
            CMRequestManager.unbindPayPhone(new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResult() {
                    // Clearing the user's pay phone locally is what the wait below watches, so the
                    // test only moves on after the unbind has answered.
                    UserManager.getInstance().getUser().setPayMsisdn(null);
                }
            });
            waitFor(() -> UserManager.getInstance().getUser().getPayMsisdn() == null);
        }
    }
}
