/*
 * Sets each SDK test up against a PayServer loaded from a JSON wallet file and a bare host
 * Activity whose stored URL host points the SDK at that server. order builds a signed order XML,
 * cashier drives it into the pay-type screen, and await and next let tests wait for work finishing
 * on other threads by idling the main looper between checks. Every test makes a PayFlow first,
 * since the constructor also resets the SDK's initialized flag.
 */
package com.cmcc.migupaysdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.pay.ConfirmPay;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import pay.core.ConfigKeys;
import pay.core.PayPreferences;
import pay.core.ResourceUtil;
import pay.core.SdkState;
import pay.core.SignUtils;
import standin.PayServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the payment SDK's tests share: a billing server of their own, orders, waiting for replies. */
public final class PayFlow {
    /** The wallet account with a pay password (135790), 3,500 coins, and the one without. */
    public static final String PASSID = "20000001";
    /**
     * Passed with PASSID as the user's token in the tests' orders and wallet calls.
     */
    public static final String TOKEN = "paytoken-13800000001";
    /**
     * The pay password the server holds for PASSID before any test changes it.
     */
    public static final String PASSWORD = "135790";

    public final PayServer server;
    public final Activity host;

    public PayFlow() throws Exception {
        // as in a new process: the phone-bill SDK is not initialised yet
        SdkState.getInstance().initialized = false;
        server = new PayServer(new File("stubs/pay/wallet.json"), 0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores the server's base URL as the SDK's URL host for the host Activity, so SDK
        // requests reach this server.
        PayPreferences.setUrlHost(host, server.getBase());
    }

    /** An order as the app's server signs it for the SDK (a lesson of 9.90 yuan). */
    public static String order(String token) {
        Map<String, String> order = new HashMap<>();
        order.put("companyID", "06");
        // nanoTime keeps each order's transactionId distinct within a run.
        order.put("transactionId", "T" + System.nanoTime());
        order.put("producatInfo", "Python 入门");
        order.put("count", "1");
        order.put("totalPrice", "990");
        order.put("priceInfo", "990");
        order.put("bizEXT", "001042");
        order.put("token", token);
        order.put("digestAlg", "MD5");
        // The signature covers the order fields only; sign is appended after them, outside the
        // signed map.
        String sign = SignUtils.sign(order, ConfigKeys.getSecondaryKey());
        StringBuilder xml = new StringBuilder("<request>");
        // HashMap order is unspecified, so element order varies between runs; values are not
        // escaped, so they must hold no markup characters.
        for (Map.Entry<String, String> e : order.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        return xml.append("<sign>").append(sign).append("</sign></request>").toString();
    }

    /** The cashier for the app's order of this account, once it shows the server's pay types. */
    public PayTypeActivity cashier(String token) throws Exception {
        // Robolectric records the Intent goToPay starts instead of launching it, so the cashier is
        // built here from next(host).
        new ConfirmPay(host, server.getBase(), order(token), true).goToPay();
        PayTypeActivity screen = Robolectric.buildActivity(PayTypeActivity.class, next(host)).setup().get();
        final LinearLayout types = (LinearLayout) screen.findViewById(ResourceUtil.getId(screen, "ll_paytype"));
        // The pay-type rows come from the server's reply; an empty ll_paytype means it has not
        // been applied yet.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return types.getChildCount() > 0;
            }
        });
        return screen;
    }

    /** Runs the main looper until the condition holds (replies come from the network thread). */
    public static <T> T await(Callable<T> condition) throws Exception {
        // 250 rounds with a 20 ms sleep give roughly five seconds before the test fails.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.call();
            // Both null and false mean not yet; any other value, such as true, a Dialog or an
            // Intent, ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so the return below only satisfies the compiler.
        fail("timed out");
        return null;
    }

    /** The next screen that this one starts, once it does. */
    public static Intent next(final Activity from) throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                // getNextStartedActivity removes the Intent it returns, so the next call sees a
                // later one or null.
                return shadowOf(from).getNextStartedActivity();
            }
        });
    }
}
