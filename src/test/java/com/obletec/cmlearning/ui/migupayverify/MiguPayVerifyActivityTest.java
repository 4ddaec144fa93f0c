/*
 * Plays out phone-bill payment the way the purchase screen starts it: the SDK is initialised, its
 * policy query answers, and the callback opens MiguPayVerifyActivity with the order. The SDK
 * writes the SMS code, and later the picture code, to the log under the MiguSdkMain tag.
 * lastLogged reads each code back, and enterAndPay types it and taps pay. MiguSdkMain's paid flag
 * decides whether the last step succeeds. The test registers itself on the default EventBus to
 * collect the purchase event.
 */
package com.obletec.cmlearning.ui.migupayverify;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.event.LessonPurchaseEvent;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.zendarel.sdk.apiiner.MiguSdkMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone-bill pay as the purchase screen starts it: the shim's policy opens the verification
 * screen, which asks for the SMS code, then the picture code, and pays (the unpaid answer, from the
 * lesson page: PurchaseLessonActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MiguPayVerifyActivityTest {
    /**
     * The order being paid: content id 42 must come back in the purchase event, and the phone
     * number is matched in the logged SMS line.
     */
    private final OrderInfo order = new Gson().fromJson(
            "{\"orderNo\":\"A1\",\"orderFee\":\"250\",\"payMsisdn\":\"13800000000\",\"contentId\":\"42\"}",
            OrderInfo.class);

    private final List<LessonPurchaseEvent> events = new ArrayList<>();

    /**
     * EventBus delivers to this onEvent method while the test is registered; events are kept in
     * arrival order.
     */
    public void onEvent(LessonPurchaseEvent event) {
        events.add(event);
    }

    /** What PurchaseLessonActivity does: initialise the shim, query the policy, open the screen. */
    private MiguPayVerifyActivity openFromPolicy() {
        // A plain built Activity launches the screen, so its shadow records the started intent.
        final Activity purchase = Robolectric.buildActivity(Activity.class).setup().get();
        MiguSdk.initializeApp(purchase, new CallBack.IInitCallBack() {
            @Override
            public void onResult(int resultCode, String message) {
                // Result code 1 is the success the rest of the flow needs; the message explains
                // any other code.
                assertEquals(message, 1, resultCode);
            }
        });
        MiguSdk.queryPolicy(purchase, new CommonInfo(), new PayInfo[] {new PayInfo()}, new CallBack.IPolicyCallback() {
            @Override
            public void onResult(int resultCode, String statusCode, String message, boolean isRedFlagOpen) {
                // Only on result 1 with status "0" is the policy message passed on, together with
                // the order, to open the verification screen.
                assertTrue(resultCode == 1 && statusCode.equals("0"));
                MiguPayVerifyActivity.showActivity(purchase, order, message);
            }
        });
        Intent next = shadowOf(purchase).getNextStartedActivity();
        MiguPayVerifyActivity screen = Robolectric.buildActivity(MiguPayVerifyActivity.class, next).setup().get();
        // Runs work the new screen posted while starting, before any caller reads the log.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Matches the pattern against the newest MiguSdkMain log line only and returns group 1. It
     * fails when the line does not match, and get throws when no line was logged, because the
     * index becomes -1.
     */
    public static String lastLogged(String pattern) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MiguSdkMain");
        Matcher m = Pattern.compile(pattern).matcher(logs.get(logs.size() - 1).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Sets the code, taps pay and drains the main looper, so the screen's reaction (a toast or the
     * next step) is done before the caller asserts.
     */
    public static void enterAndPay(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_verification)).setText(code);
        screen.findViewById(R.id.btn_pay).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPaidAnswerTellsTheOtherScreensThatTheLessonIsBought() {
        EventBus.getDefault().register(this);
        // Paid mode is on for this test only; the finally block turns it off and unregisters, so
        // later tests see neither.
        MiguSdkMain.setPaid(true);
        try {
            MiguPayVerifyActivity screen = openFromPolicy();
            // The first pay submits the six-digit SMS code and leads the SDK to log a four-digit
            // picture code, which the second pay submits.
            enterAndPay(screen, lastLogged("SMS to 13800000000: (\\d{6})"));
            enterAndPay(screen, lastLogged("picture code (\\d{4})"));

            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            assertEquals("42", events.get(0).getContentId());
        } finally {
            MiguSdkMain.setPaid(false);
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void anEmptyCodeIsRefusedByTheScreen() {
        MiguPayVerifyActivity screen = openFromPolicy();
        // An empty code is refused by the screen itself: a toast appears, the screen stays open
        // and the get-code view is still present.
        enterAndPay(screen, "");

        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.tv_get_verify_code) != null);
    }
}
