/*
 * Tests the entry point where the app hands a signed order to ConfirmPay. One test reads the
 * cashier's pay-type rows, the balance and the password row. The other alters the price without
 * re-signing and checks what comes back to the host activity.
 */
package com.cmcc.migupaysdk.pay;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.PayFlow;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pay.core.ResourceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app hands an order to the SDK; the cashier lists the pay types that the server allows. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPayTest {

    @Test
    public void anOrderOpensTheCashierWithTheServersPayTypes() throws Exception {
        PayTypeActivity screen = new PayFlow().cashier(PayFlow.TOKEN);
        LinearLayout types = (LinearLayout) screen.findViewById(ResourceUtil.getId(screen, "ll_paytype"));
        List<String> names = new ArrayList<>();
        // Only children that hold a tv_name view are counted, so other rows in the list do not
        // enter the names.
        for (int i = 0; i < types.getChildCount(); i++) {
            TextView name = (TextView) types.getChildAt(i).findViewById(ResourceUtil.getId(screen, "tv_name"));
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // The order of the rows is checked as well as the names.
        assertEquals("[话费支付, 支付宝, 微信支付, 和包支付]", names.toString());
        TextView available = (TextView) screen.findViewById(ResourceUtil.getId(screen, "tv_pay_migumoney_available"));
        // The available balance is shown with a thousands separator.
        assertEquals("3,500", available.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(ResourceUtil.getId(screen, "ll_password")).getVisibility());
    }

    @Test
    public void anOrderWhoseSignatureWasTamperedWithIsReportedToTheHost() throws Exception {
        PayFlow flow = new PayFlow();
        // Only the price changes; the signature in the order is left as it was, so it no longer
        // matches the content.
        String tampered = PayFlow.order(PayFlow.TOKEN).replace("<totalPrice>990", "<totalPrice>1");
        new ConfirmPay(flow.host, flow.server.getBase(), tampered, true).goToPay();
        Intent result = PayFlow.next(flow.host);
        // The result is sent to the host with its package name as the action.
        assertEquals(flow.host.getPackageName(), result.getAction());
        // The whole payresult is passed as the failure message, so a wrong code shows the full
        // reply.
        assertTrue(result.getStringExtra("payresult"), result.getStringExtra("payresult").contains("<code>9104</code>"));
    }
}
