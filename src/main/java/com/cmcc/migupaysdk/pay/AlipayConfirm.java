/*
 * Completes an Alipay payment once the server has confirmed the order. onPay hands the signed
 * order string to the Alipay SDK on a new thread, and the SDK returns a result string. runAlipay
 * maps that string's resultStatus and sign check to an order result, a code and a message.
 * sendAlipayResult then fills a PayResultXMLParams with the order id, transaction id and price and
 * sends it through PayResultIntent. The Handler argument is ignored, and the context must be an
 * Activity because PayTask is built from it.
 */
package com.cmcc.migupaysdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.cmcc.migupaysdk.PayResultIntent;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResult;
import com.cmcc.migupaysdk.bean.PayResultXMLParams;

public class AlipayConfirm extends BasePayConfirm {

	private static final String TAG = "AlipayConfirm";

	public AlipayConfirm(Context context, PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams) {
		super(context, "alipay", payRequestParams, payAskResponseParams);
	}

	@Override
	public void onPay(final String sdkAddr, Handler handler) {
		Log.e(TAG, sdkAddr);
		// PayTask.pay blocks until the Alipay flow returns, so the call runs on its own thread
		// rather than the caller's.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				runAlipay(sdkAddr);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 调用支付宝
	 * 
	 * @param sdkAddr
	 */
	private void runAlipay(String sdkAddr) {
		// The cast throws ClassCastException if the context is not an Activity.
		PayTask alipay = new PayTask((Activity) getContext());
		// 开始支付
		String result = alipay.pay(sdkAddr, true);
		PayResult payResult = new PayResult(result);
		// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
		Boolean signResult = payResult.getCheckSign();
		String orderResult = payResult.getResultStatus();
		String code = "";
		String message = "";
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(orderResult, "9000")) {
			// 验签
			if (signResult) {
				// Only 9000 with a passing sign check counts as success; 9000 with a failed check
				// becomes order result 0 and code 7001.
				orderResult = "1";
				code = "200";
				message = "支付成功";
			} else {
				orderResult = "0";
				code = "7001";
				message = "信息无效";
			}
		} else {
			// 判断resultStatus 为非9000则代表可能支付失败
			// 支付宝是提示“8000”则为支付结果确认中，此时不能认为是成功
			if (TextUtils.equals(orderResult, "6001")) {
				// Only a user cancel gets order result 2. Every other status, including 8000
				// (still being confirmed), is reported with result 0.
				orderResult = "2";
				code = "6001";
				message = "用户中途取消";
			} else if (TextUtils.equals(orderResult, "8000")) {
				orderResult = "0";
				code = "8000";
				message = "订单处理中";
			} else if (TextUtils.equals(orderResult, "6002")) {
				orderResult = "0";
				code = "6002";
				message = "网络连接出错(支付宝)";
			} else {
				// Any status not listed above, for example 4000 or an empty string, ends here as
				// code 4000.
				orderResult = "0";
				code = "4000";
				message = "订单处理失败";
			}
		}
		// 支付宝返回值
		Log.e(TAG, result);
		// This runs on the payment thread, so the result intent is sent from that background
		// thread.
		sendAlipayResult(orderResult, code, message);
	}

	/**
	 * @param orderResult
	 *            订单状态 0失败 1成功 2中途取消
	 * @param code
	 *            返回码 6001用户中途取消
	 * @param message
	 *            返回信息
	 */
	private void sendAlipayResult(String orderResult, String code,
			String message) {
		PayResultXMLParams payResultXMLParams = new PayResultXMLParams();
		payResultXMLParams.setOrderId(payAskResponseParams.getOrderId());
		payResultXMLParams.setTransactionID(payRequestParams
				.getTransactionId());
		// 订单状态 0失败 1成功 2中途取消
		payResultXMLParams.setOrderResult(orderResult);
		// 6001用户中途取消
		payResultXMLParams.setCode(code);
		payResultXMLParams.setMessage(message);
		// 2支付宝 4微信
		payResultXMLParams.setOtherType("2");
		payResultXMLParams.setTotalPrice(payRequestParams.getTotalPrice());
		// Other price is set to the full total, so it always equals total price.
		payResultXMLParams.setOtherPrice(payRequestParams.getTotalPrice());

		PayResultIntent payIntent = PayResultIntent.getInstance();
		payIntent.sendIntent(context, payResultXMLParams);
	}
}
