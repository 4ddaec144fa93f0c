/*
 * Runs an Alipay payment for the pay info returned by the confirm step in BasePayConfirm2 and then
 * reports the outcome. startPay calls PayTask on a new thread and maps its status and signature
 * check to an orderResult, code and message. It hands these to PayResultLauncher in a
 * PayResultParams, and it never uses the Handler argument.
 */
package pay.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public final class AlipayPayConfirm extends BasePayConfirm2 {
	public AlipayPayConfirm(Context context, PayRequestParams transaction, PayAskResponseParams order) {
		super(context, "alipay", transaction, order);
	}

	@Override
	public final void startPay(final String payInfo, Handler handler) {
		SdkLogger.debug("AlipayConfirm", payInfo);

		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The stored
		// context is cast to Activity for PayTask, so it must be one. The result is also launched
		// from this worker thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask((Activity) getContext());

				String result = alipay.pay(payInfo, true);
				// 调用签名验证方法
				PayResult payResult = new PayResult(result);
				Boolean isSign = payResult.getCheckSign();
				// 处理返回信息
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				String orderResult;
				String code;
				String message;
				// Only status "9000" with a passing signature check gives orderResult "1" and code
				// "200". "9000" with a failed check gives "0"/"7001", "6001" gives "2", and any
				// other status, null included, gives orderResult "0".
				if (TextUtils.equals(resultInfo, "9000")) {
					if (isSign) {
						orderResult = "1";
						code = "200";
						message = "支付成功";
					} else {
						orderResult = "0";
						code = "7001";
						message = "信息无效";
					}
				} else if (TextUtils.equals(resultInfo, "6001")) {
					orderResult = "2";
					code = "6001";
					message = "用户中途取消";
				} else if (TextUtils.equals(resultInfo, "8000")) {
					orderResult = "0";
					code = "8000";
					message = "订单处理中";
				} else if (TextUtils.equals(resultInfo, "6002")) {
					orderResult = "0";
					code = "6002";
					message = "网络连接出错(支付宝)";
				} else {
					orderResult = "0";
					code = "4000";
					message = "订单处理失败";
				}
				SdkLogger.debug("AlipayConfirm", result);

				PayResultParams resultParams = new PayResultParams();
				resultParams.setOrderId(order.getOrderId());
				resultParams.setTransactionID(transaction.getTransactionId());
				resultParams.setOrderResult(orderResult);
				resultParams.setCode(code);
				resultParams.setMessage(message);
				resultParams.setOtherType("2");
				resultParams.setBizEXT(transaction.getBizEXT());
				resultParams.setTotalPrice(transaction.getTotalPrice());
				resultParams.setOtherPrice(transaction.getTotalPrice());

				PayResultLauncher.getInstance();
				PayResultLauncher.launch(context, resultParams);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
