/*
 * Drives a phone-bill payment from the app's order through the cashier to the phone-bill screen,
 * and checks what the host gets back. phoneBillChosen builds the order with ConfirmPay, opens the
 * cashier and picks the phone-bill row. Each test then opens PhonePayActivity from the intent the
 * cashier started. The codes the screen needs are read back from the "MiguSdkMain" log, and the
 * first test hands the screen's result to the cashier by hand, because Robolectric does not
 * deliver activity results on its own.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Intent;
import android.widget.EditText;

import com.cmcc.migupaysdk.PayFlow;
import com.cmcc.migupaysdk.bean.PhonePayBean;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.cmcc.migupaysdk.payutil.SunEnum;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pay.core.ResourceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone-bill pay from the cashier: the policy asks for the SMS and picture codes; the bill stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PhonePayActivityTest {

    /** The last code that the phone-bill stand-in sent or drew (it logs them, as a phone would show them). */
    private static String lastCode(String pattern) {
        // Only the newest entry under the tag is searched, so a caller must read a code before
        // anything else logs under that tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MiguSdkMain");
        Matcher m = Pattern.compile(pattern).matcher(logs.get(logs.size() - 1).msg);
        // Fails here, rather than at group(1), when the newest message does not match, so a
        // missing code shows up as a failed assertion.
        assertTrue(m.find());
        return m.group(1);
    }

    private static EditText edit(PhonePayActivity screen, String id) {
        return (EditText) screen.findViewById(ResourceUtil.getId(screen, id));
    }

    /** The app's order with phone-bill details, on the cashier with phone-bill pay chosen and sent. */
    private static PayTypeActivity phoneBillChosen(String orderId) throws Exception {
        PayFlow flow = new PayFlow();
        PhonePayBean bill = new PhonePayBean();
        bill.setCommonInfo(new CommonInfo());
        bill.setPayInfo(new PayInfo());
        // Unlike ConfirmPayTest, this passes a PhonePayBean with empty CommonInfo and PayInfo plus
        // SunEnum.ONE and the test's order id, which the final payresult must echo.
        new ConfirmPay(flow.host, flow.server.getBase(), PayFlow.order(PayFlow.TOKEN), true, bill, SunEnum.ONE, orderId).goToPay();
        final PayTypeActivity cashier = Robolectric.buildActivity(PayTypeActivity.class, PayFlow.next(flow.host)).setup().get();
        // The cashier fills its rows after the server answers, and the row lookup and the clicks
        // below need the tv_name rows in place.
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cashier.findViewById(ResourceUtil.getId(cashier, "tv_name")) != null;
            }
        });
        PayTypeActivityTest.row(cashier, "话费支付").performClick();
        cashier.findViewById(ResourceUtil.getId(cashier, "bt_goToPay")).performClick();
        return cashier;
    }

    @Test
    public void phoneBillPayAsksForTheCodesAndIsAnsweredUnpaid() throws Exception {
        PayTypeActivity cashier = phoneBillChosen("B7");
        Intent toPhone = PayFlow.next(cashier);
        // The phone-bill intent must carry policy "10"; the class comment ties this policy to
        // asking for both the SMS code and the picture code.
        assertEquals("10", toPhone.getStringExtra("policy"));

        PhonePayActivity phone = Robolectric.buildActivity(PhonePayActivity.class, toPhone).setup().get();
        // Read straight after setup: the click on the next line logs the SMS, and after that the
        // picture code is no longer the newest entry.
        String picture = lastCode("picture code (\\d{4})");
        phone.findViewById(ResourceUtil.getId(phone, "phone_pay_tv_verification_code")).performClick();
        edit(phone, "phone_pay_edt_verification_code").setText(lastCode("SMS to 13800000001: (\\d{6})"));
        edit(phone, "phone_pay_edt_graph_code").setText(picture);
        phone.findViewById(ResourceUtil.getId(phone, "phone_pay_tv_go_to_Pay")).performClick();
        assertTrue(phone.isFinishing());

        // Gives the cashier the phone screen's result code and intent, so that it starts its next
        // activity with the payresult checked below.
        shadowOf(cashier).receiveResult(toPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        String payresult = shadowOf(cashier).getNextStartedActivity().getStringExtra("payresult");
        assertTrue(payresult, payresult.contains("<code>unpaid</code>") && payresult.contains("<orderId>B7</orderId>"));
    }

    @Test
    public void anEmptySmsCodeIsRefusedByTheScreen() throws Exception {
        // Uses its own order id, "B8", so it cannot be confused with the order in the first test.
        PayTypeActivity cashier = phoneBillChosen("B8");
        PhonePayActivity phone = Robolectric.buildActivity(PhonePayActivity.class, PayFlow.next(cashier)).setup().get();
        edit(phone, "phone_pay_edt_graph_code").setText(lastCode("picture code (\\d{4})"));
        phone.findViewById(ResourceUtil.getId(phone, "phone_pay_tv_go_to_Pay")).performClick();
        // Only the picture code was filled in, so the screen itself must refuse with a toast and
        // stay open.
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(!phone.isFinishing());
    }
}
