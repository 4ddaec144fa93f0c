/*
 * Starts an Alipay payment on a new thread and reports the outcome through openResultPage,
 * inherited from BasePayConfirm. PayResult parses the returned string. Its resultStatus chooses
 * the branch, and its signature check decides whether a 9000 status counts as success.
 */
package pay.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public final class AlipayPayTask extends BasePayConfirm {
    public AlipayPayTask(Context context, String orderParams, String orderSign, String payCode, String payType, int jsonTag) {
        super(context, orderParams, orderSign, payCode, payType, jsonTag);
    }
    @Override
    public final void openConfirmPage(final String payInfo, Handler mHandler) {
        SdkLogger.debug("AlipayConfirm", payInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public final void run() {
                // The context held by the base class must be an Activity, or this cast throws
                // inside the worker thread.
                PayTask alipay = new PayTask((Activity) context);
                String result = alipay.pay(payInfo, true);
                PayResult payResult = new PayResult(result);
                Boolean isSuccess = payResult.getCheckSign();
                String resultStatus = payResult.getResultStatus();
                // A 9000 status is reported as success only when the signed result also verified,
                // and as failure otherwise.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if(isSuccess){
                        openResultPage(true);
                    } else {
                        openResultPage(false);
                    }
                } else if(TextUtils.equals(resultStatus, "6001")){
                    return;
                }
                else {
                    openResultPage(false);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
