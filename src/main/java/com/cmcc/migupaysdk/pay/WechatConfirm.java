/*
 * Opens the WeChat payment link with an ACTION_VIEW intent, then reports through the handler from
 * BasePayConfirm. It sends message 1 two seconds later to show the result confirm dialog, or
 * message 5 at once when the link cannot be opened. It needs a non-null handler, which
 * BasePayConfirm supplies only for the wechatpay action.
 */
package com.cmcc.migupaysdk.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;

public class WechatConfirm extends BasePayConfirm {

    private static final String TAG = "WechatConfirm";

    public WechatConfirm(Context context, PayRequestParams payRequestParams,
                         PayAskResponseParams payAskResponseParams) {
        super(context, "wechatpay", payRequestParams, payAskResponseParams);
    }

    @Override
    public void onPay(final String sdkAddr, Handler handler) {
        Log.e(TAG, sdkAddr);
        boolean isWechatInstalled = true;
        // The message is obtained before the launch, so either branch sends this same message to
        // the handler.
        final Message msg = handler.obtainMessage();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(sdkAddr));
            getContext().startActivity(intent);
        } catch (Exception e2) {
            // Any failure to start the activity, such as ActivityNotFoundException when no app
            // handles the link, is taken to mean WeChat is missing.
            isWechatInstalled = false;
            e2.printStackTrace();

        }
        if (isWechatInstalled) {
            // 稍后弹出微信支付结果确认框
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // After a 2000 ms pause, sendToTarget runs case 1 on the handler's thread;
                        // an interrupt only cuts the pause short.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    msg.what = 1;
                    msg.sendToTarget();
                }
            }).start();

        } else {
            msg.what = 5;
            msg.sendToTarget();
        }
    }
}
