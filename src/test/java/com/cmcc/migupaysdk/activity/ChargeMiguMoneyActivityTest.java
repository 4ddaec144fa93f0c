/*
 * Opens the top-up screen for the account that holds coins and waits for its balance before
 * clicking through it. One test follows a top-up of 50 through the pay-type screen into the
 * chat-app payment, where confirming the SDK's dialog must end in the cancel toast. The other
 * checks that picking the free amount field with nothing typed shows 0 and disables paying.
 */
package com.cmcc.migupaysdk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.migupaysdk.PayFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import pay.core.ResourceUtil;
import pay.core.WechatPayDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Topping up the wallet: an amount, a pay type, and the third party's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChargeMiguMoneyActivityTest {

    private static ChargeMiguMoneyActivity open() throws Exception {
        // Made only for its effects: the SDK reset and the URL host pointing at the server.
        new PayFlow();
        Intent intent = new Intent().putExtra("passId", PayFlow.PASSID).putExtra("entrance_type", 0);
        final ChargeMiguMoneyActivity screen = Robolectric.buildActivity(ChargeMiguMoneyActivity.class, intent).setup().get();
        // The balance comes from the server; waiting for 3,500 means the account data is shown
        // before any click.
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, "tv_account_available").equals("3,500");
            }
        });
        return screen;
    }

    private static String text(android.app.Activity screen, String id) {
        return ((TextView) screen.findViewById(ResourceUtil.getId(screen, id))).getText().toString();
    }

    @Test
    public void aTopUpIsAnsweredUnpaid() throws Exception {
        ChargeMiguMoneyActivity charge = open();
        charge.findViewById(ResourceUtil.getId(charge, "ll_charge_5000")).performClick();
        assertEquals("5,500", text(charge, "tv_charge_amount_other"));
        charge.findViewById(ResourceUtil.getId(charge, "btn_go_charge_pay")).performClick();
        Intent next = PayFlow.next(charge);
        // The chosen amount travels to the pay-type screen as the chargeAmount extra.
        assertEquals("50", next.getStringExtra("chargeAmount"));

        final MiGuChargePayActivity payTypes = Robolectric.buildActivity(MiGuChargePayActivity.class, next).setup().get();
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // tv_name appears with the first pay-type row, so this waits for the server's pay
                // types.
                return payTypes.findViewById(ResourceUtil.getId(payTypes, "tv_name")) != null;
            }
        });
        assertEquals("50", text(payTypes, "tv_pay_sum"));
        // row finds the pay type by its visible label.
        PayTypeActivityTest.row(payTypes, "微信支付").performClick();
        payTypes.findViewById(ResourceUtil.getId(payTypes, "bt_goToPay")).performClick();
        // the chat app opens; when the user comes back the SDK asks whether the order was paid
        Dialog asked = PayFlow.await(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                return ShadowDialog.getLatestDialog() instanceof WechatPayDialog ? ShadowDialog.getLatestDialog() : null;
            }
        });
        asked.findViewById(ResourceUtil.getId(payTypes, "tv_confirm")).performClick();
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void anEmptyAmountCannotBePaid() throws Exception {
        ChargeMiguMoneyActivity charge = open();
        // With nothing typed after clicking the free amount field, the amount must read 0 and the
        // pay button must be off.
        charge.findViewById(ResourceUtil.getId(charge, "et_charge_amount_other")).performClick();
        assertEquals("0", text(charge, "tv_charge_amount_other"));
        assertFalse(((Button) charge.findViewById(ResourceUtil.getId(charge, "btn_go_charge_pay"))).isEnabled());
    }
}
