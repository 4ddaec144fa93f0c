// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry). Alipay
// is a billing service that can't be had here: every payment answers that the user cancelled
// (resultStatus 6001), unpaid. Only a test's own call to answerNextPayWith may set another
// answer, such as a paid one, for the next payment.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
    private static String nextAnswer;

    public PayTask(Activity activity) {
    }

    /** Blocks like the real flow and answers in the SDK's "key={value};..." form. */
    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            // orderInfo and showLoading are ignored here, whereas Alipay's PayTask uses them to
            // run a real payment.
            String answer = nextAnswer != null ? nextAnswer : CANCELLED;
            nextAnswer = null;
            return answer;
        }
    }

    /** For tests only: the next pay() answers the given reply once. */
    public static synchronized void answerNextPayWith(String packagedReply) {
        nextAnswer = packagedReply;
    }
}
