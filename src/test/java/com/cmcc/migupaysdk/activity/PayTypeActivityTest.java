/*
 * Runs the cashier built by PayFlow.cashier through three outcomes, finding pay types by label
 * with row and views by resource name with view. A wrong password must be refused with the field
 * cleared and paying still off; the carrier web wallet must open WebActivity on the server's
 * cashier page for an order; and the chat-app type must end in a toast when no app can take the
 * Intent.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.migupaysdk.PayFlow;
import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import pay.core.ResourceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying on the cashier: a wrong wallet password, the carrier's web wallet, a chat app that is not
 * installed (the wallet and third-party payments: PurchaseLessonActivityTest, from the lesson page).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTypeActivityTest {

    /** The row of the pay type with this name in the screen's list of pay types. */
    public static android.view.View row(android.app.Activity screen, String name) {
        android.widget.LinearLayout types = view(screen, "ll_paytype");
        for (int i = 0; i < types.getChildCount(); i++) {
            TextView label = (TextView) types.getChildAt(i).findViewById(ResourceUtil.getId(screen, "tv_name"));
            if (label != null && label.getText().toString().equals(name)) {
                return types.getChildAt(i);
            }
        }
        // Throws with the missing name, so the test fails clearly instead of clicking null.
        throw new AssertionError("no pay type " + name);
    }

    private static <T> T view(android.app.Activity screen, String id) {
        // Unchecked cast: a wrong expected type fails with a ClassCastException at the caller's
        // assignment.
        return (T) screen.findViewById(ResourceUtil.getId(screen, id));
    }

    @Test
    public void aWrongPasswordIsRefusedBeforePaying() throws Exception {
        // cashier has already waited for the pay types, so rows and fields are usable at once.
        PayTypeActivity cashier = new PayFlow().cashier(PayFlow.TOKEN);
        final TextView status = view(cashier, "tv_password_status");
        ((GridPasswordView) view(cashier, "gv_password_input")).setText("000000");
        // The password is checked by the server, so the status text changes only after its reply.
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.getText().toString().equals("支付密码错误，请重新输入");
            }
        });
        assertEquals("", ((GridPasswordView) view(cashier, "gv_password_input")).getPassWord());
        assertTrue(!((Button) view(cashier, "bt_goToPay")).isEnabled());
    }

    @Test
    public void carrierWebWalletOpensItsPage() throws Exception {
        PayTypeActivity cashier = new PayFlow().cashier(PayFlow.TOKEN);
        row(cashier, "和包支付").performClick();
        ((Button) view(cashier, "bt_goToPay")).performClick();
        Intent web = PayFlow.next(cashier);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The URL doubles as the failure message; its orderId must come from an order the server
        // created.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/cmpay/cashier.html?orderId=PO"));
    }

    @Test
    public void chatAppPayWithoutTheAppSaysToInstallIt() throws Exception {
        PayTypeActivity cashier = new PayFlow().cashier(PayFlow.TOKEN);
        // With checkActivities on, starting an Intent that no installed activity resolves throws,
        // as on a phone without the app; the test expects the SDK to catch it and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(cashier, "微信支付").performClick();
        ((Button) view(cashier, "bt_goToPay")).performClick();
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请先安装微信".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
