package com.obletec.cmlearning.ui;

import android.content.Intent;
import android.widget.EditText;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.player.VideoLessonFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static com.obletec.cmlearning.ui.Screens.text;
import static com.obletec.cmlearning.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Paying a learning-server order by phone with an SMS code (PayActivity and its twin
 * PayByPhoneActivity): the server answers unpaid, or refuses a wrong code.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Polls until the callback has set the flag.
     */
    private static void await(AtomicBoolean done) throws Exception {
        waitFor(done::get);
    }

    /**
     * A callback that sets the flag only in onResult; the wait on it keeps polling until that call
     * comes.
     */
    private static CMRequestManager.CMCommonCallback setting(AtomicBoolean done) {
        return new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResult() {
                done.set(true);
            }
        };
    }

    @Test
    public void theServerAnswersUnpaidAndRefusesAWrongCode() throws Exception {
        VideoLessonFragmentTest.logIn();
        AtomicBoolean sent = new AtomicBoolean();
        CMRequestManager.getBindPayVerifyCode("13900000031", setting(sent));
        await(sent);
        AtomicBoolean bound = new AtomicBoolean();
        CMRequestManager.bindPayPhone("13900000031", StandIns.learning.lastSmsCode("bindpay", "13900000031"), setting(bound));
        await(bound);
        // From here on the pay phone is bound, and finally unbinds it whatever the checks do.
        try {
            AtomicReference<Intent> order = new AtomicReference<>();
            CMRequestManager.submitOrder("c2", null, new CMRequestManager.SubmitOrderCallback() {
                @Override
                public void onResult(String subscribeTokenId, OrderInfo orderInfo) {
                    // The extras carry the order and its token under the names the pay screens
                    // read from their intent.
                    order.set(new Intent().putExtra("orderInfo", orderInfo).putExtra("subscribeTokenId", subscribeTokenId));
                }
            });
            waitFor(() -> order.get() != null);

            // The callback's intent has no target class, so a copy is pointed at each pay screen
            // in turn.
            PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                    new Intent(order.get()).setClass(RuntimeEnvironment.getApplication(), PayActivity.class)).setup().get();
            // The amount 0.20元 and the phone filled in with the logged-in number come from the
            // order and the user.
            assertEquals("0.20元", text(pay.findViewById(R.id.tv_pay_amount)));
            assertEquals("13800000001", text(pay.findViewById(R.id.et_pay_phone)));
            pay.findViewById(R.id.tv_get_verify_code).performClick();
            waitFor(() -> StandIns.learning.lastSmsCode("pay", "13800000001") != null);
            ((EditText) pay.findViewById(R.id.et_verification)).setText(StandIns.learning.lastSmsCode("pay", "13800000001"));
            pay.findViewById(R.id.btn_pay).performClick();
            // With a right code the server answers that the order is unpaid, and the screen shows
            // that in a toast but stays open.
            waitFor(() -> "支付未完成：英语考试冲刺 未支付".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(pay.isFinishing());

            PayByPhoneActivity byPhone = Robolectric.buildActivity(PayByPhoneActivity.class,
                    new Intent(order.get()).setClass(RuntimeEnvironment.getApplication(), PayByPhoneActivity.class)).setup().get();
            ((EditText) byPhone.findViewById(R.id.et_verification)).setText("000000");
            byPhone.findViewById(R.id.btn_pay).performClick();
            waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(byPhone.isFinishing());
        } finally {
            // Unbinding is awaited so the next test starts with no pay phone bound.
            AtomicBoolean unbound = new AtomicBoolean();
            CMRequestManager.unbindPayPhone(setting(unbound));
            await(unbound);
        }
    }
}
