package com.obletec.cmlearning.ui;

import android.content.Intent;

import com.cmcc.migupaysdk.PayFlow;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivityTest;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.google.gson.Gson;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import pay.core.ResourceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Buying a lesson with the pay SDK: the SDK's cashier, a payment, and its answer back on the
 * purchase screen. Begins where the screen has the learning server's trade info (that needs a
 * signed-in user, which the account SDK's app-signature check stops in the app).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLessonActivityTest {

    @Test
    public void theUnpaidAnswerComesBackToThePurchaseScreen() throws Exception {
        StandIns.start();
        ContentInfo lesson = new Gson().fromJson(
                "{\"contentId\":\"c9\",\"contentName\":\"摄影基础\",\"contentExtInfo\":{\"infoFee\":\"30\",\"realFee\":\"20\"}}",
                ContentInfo.class);
        PurchaseLessonActivity purchase = Robolectric.buildActivity(PurchaseLessonActivity.class,
                new Intent().putExtra("contentInfo", lesson)).setup().get();
        // what the screen does with the trade info of "MIGUPAY": the order that the billing server signs
        String order = StandIns.payServer.merchantOrder("13800000001", "T900", "摄影基础", "2000");
        new ConfirmPay(purchase, Constants.MIGU_PAY_URL, order, true).goToPay();

        final PayTypeActivity cashier = Robolectric.buildActivity(PayTypeActivity.class, PayFlow.next(purchase)).setup().get();
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cashier.findViewById(ResourceUtil.getId(cashier, "tv_name")) != null;
            }
        });
        PayTypeActivityTest.row(cashier, "支付宝").performClick();
        cashier.findViewById(ResourceUtil.getId(cashier, "bt_goToPay")).performClick();
        Intent result = PayFlow.next(cashier);
        assertEquals(MIguUniPayActivity.class.getName(),
                purchase.getPackageManager().resolveActivity(result, 0).activityInfo.name);

        Robolectric.buildActivity(MIguUniPayActivity.class, result).setup();
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertFalse(purchase.isFinishing());
    }
}
