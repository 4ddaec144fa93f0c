/*
 * Finishes a WeChat recharge by opening sdkAddr as a view URI and then reporting back to the base
 * class's handler. If the launch works, message 1 is sent after a delay so that the confirm dialog
 * and result query follow. If the launch throws, message 5 shows the install-WeChat toast.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 推送到微信
 */
public class ChargeMiguWechatConfirm extends ChargeMiguBasePayConfirm {

	public ChargeMiguWechatConfirm(Context context, final String passid,
                                   final String payType, String orderId,String amount, int chargeEntrance) {
		super(context, passid, payType, orderId, amount, chargeEntrance);
	}

	private static final String TAG = "WechatConfirm";

	@Override
	public void onPay(final String sdkAddr, Handler getPayCodeFromServerhandler) {
		Log.e(TAG,sdkAddr);
		boolean isWechatInstalled;
		try {
			isWechatInstalled = true;
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(sdkAddr));
			// Any exception from startActivity, such as when no app can handle the URI, is taken
			// to mean WeChat is missing.
			getContext().startActivity(intent);
		} catch (Exception e) {
			isWechatInstalled = false;
			e.printStackTrace();
		}
		if (isWechatInstalled) {
			// 延迟2S显示确认dialog
			final Message msg = getPayCodeFromServerhandler.obtainMessage();
			// The sleep runs on a worker thread, so the caller's thread stays free. The message is
			// still sent if the sleep is interrupted.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					msg.what = 1;
					msg.sendToTarget();
				}
			}).start();
		} else {
			Message msg = getPayCodeFromServerhandler.obtainMessage();
			msg.what = 5;
			msg.sendToTarget();
		}

	}

}
