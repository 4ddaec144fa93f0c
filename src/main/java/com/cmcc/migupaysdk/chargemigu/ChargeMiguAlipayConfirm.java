/*
 * Completes a recharge through the Alipay SDK once the base class has confirmed the order and
 * passed on the server's sdkAddr string. onPay hands that string to PayTask on a new thread and
 * turns the returned status and signature check into the success or fail screen through
 * goToResultActivity.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.cmcc.migupaysdk.bean.PayResult;

/**
 * 推送到支付宝
 */
public class ChargeMiguAlipayConfirm extends ChargeMiguBasePayConfirm {
	private static final String TAG = "AlipayConfirm";
	public ChargeMiguAlipayConfirm(Context context, String passid,
                                String payType, String orderId,String amount, int chargeEntrance) {
		super(context, passid, payType, orderId, amount, chargeEntrance);
	}

	@Override
	public void onPay(final String sdkAddr, Handler getPayCodeFromServerhandler) {
		Log.e(TAG,sdkAddr);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// The context must be an Activity, otherwise this cast throws on the background
				// thread.
				PayTask alipay = new PayTask((Activity) getContext());
				String result = alipay.pay(sdkAddr, true);
				PayResult payResult = new PayResult(result);
				// 支付宝返回此次支付结果及验签结果
				Boolean signResult = payResult.getCheckSign();
				String resultStatus = payResult.getResultStatus();

				// 9000 with a passing sign check opens the success screen. 9000 with a failing
				// check, or any status other than 6001, opens the fail screen. 6001 leaves the
				// user where they are.
				if (TextUtils.equals(resultStatus, "9000")) {
					// 判断resultStatus 为“9000”则代表支付成功
					if (signResult) {
						// 验签成功，跳转到支付成功界面
						goToResultActivity(true);
					} else {
						// 验签失败
						goToResultActivity(false);
					}
					
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					 if (TextUtils.equals(resultStatus, "6001")) {
						// 用户取消支付，不跳转
					}else {
						// 其他值判定为支付失败
						goToResultActivity(false);
					}
				}

			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	

}
