/*
 * Drives the confirm step of a payment. pay() signs a confirm request for the order and posts it
 * through OkHttpUtil, and the reply comes back to mHandler as message 8. parseConfirmPayResult
 * checks the reply's code and signature, then passes its sdkAddr to the subclass's onPay, which
 * opens the chosen channel. For WeChat the handler is passed down too: message 1 shows a confirm
 * dialog, message 4 carries the result query, and parseWechatPayResult reports the outcome.
 * Results and errors go out through PayResultIntent, with the shared Global.code and
 * Global.message fields carrying the code and message.
 */
package com.cmcc.migupaysdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cmcc.migupaysdk.Global;
import com.cmcc.migupaysdk.PayResultIntent;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayConfirmParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXMLParams;
import com.cmcc.migupaysdk.exception.ConnectWithServerException;
import com.cmcc.migupaysdk.exception.OkhttpException;
import com.cmcc.migupaysdk.exception.SignException;
import com.cmcc.migupaysdk.util.BeanConvert;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.OkHttpUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;
import com.cmcc.migupaysdk.widget.ConfirmWeChatPayDialog;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BasePayConfirm {

	private static final String TAG = "BasePayConfirmThread";
	protected Context context;
	protected PayRequestParams payRequestParams;
	protected PayAskResponseParams payAskResponseParams;
	/**
	 * Reply code from the last WeChat result query.
	 */
	private String code;

	/**
	 * Confirm action sent to the server, which also decides whether onPay gets mHandler; the
	 * subclasses pass alipay, cmpay or wechatpay.
	 */
	private String payType;
	/**
	 * sdkAddr from the last verified confirm reply, exposed by getPayParam.
	 */
	private String payParam;

	/**
	 * 支付完成后的返回结果
	 */
	private PayResultXMLParams payResultXMLParams = new PayResultXMLParams("",
			"", "", "", "", "", "", "", "");
	private PayResultIntent payIntent = PayResultIntent.getInstance();

	public BasePayConfirm(Context context, String payType,
			PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams) {
		this.context = context;
		this.payType = payType;
		this.payRequestParams = payRequestParams;
		this.payAskResponseParams = payAskResponseParams;
	}

	/**
	 * The no-arg Handler binds to the looper of the thread that builds this object. Codes: 8 is
	 * the confirm reply, 1 shows the WeChat dialog, 4 is the WeChat query reply and 5 means WeChat
	 * is missing. 9999 and 9998 set network and internal error codes, and 10 reports whatever
	 * Global already holds.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// Reports whatever Global.code and Global.message hold at that moment.
				sendVerifyError(false);
				break;
			case 9999:
				Global.code = "7002";
				Global.message = "网络连接出错";
				sendVerifyError(false);
				break;
			case 9998:
				Global.code = "9000";
				Global.message = "系统内部错误";
				sendVerifyError(false);
				break;
			/** 微信结果确认 **/
			case 1:
				// The dialog's callback starts the WeChat result query, whose reply returns as
				// message 4.
				ConfirmWeChatPayDialog confirmWeChatPayDialog = new ConfirmWeChatPayDialog(
						context);
				confirmWeChatPayDialog
						.setcallback(new ConfirmWeChatPayDialog.CallBackInterface() {
							@Override
							public void callBackResult() {
								getWechatPayResult();
							}
						});
				confirmWeChatPayDialog.show();
				break;
			/***** 查询微信支付结果 *****/
			case 4:
				parseWechatPayResult((String) msg.obj);

				break;
			/** 没有安装微信,提示用户安装 */
			case 5:
				Toast.makeText(getContext(),
						ResourceUtil.getStringId(context, "sdk_install_wechat"), Toast.LENGTH_LONG)
						.show();
				// Only a PayTypeActivity host has its dialog dismissed; in either case no result
				// intent is sent.
				if (getContext() instanceof PayTypeActivity) {
					/***
					 * 关闭dialog
					 */
					((PayTypeActivity) getContext()).dismissMyDialog();
				}
				break;
			/** 支付结果确认返回信息解析 ***/
			case 8:
				try {
					parseConfirmPayResult((String) msg.obj);
				} catch (ConnectWithServerException e1) {
					e1.printStackTrace();
					// Covers a bad signature and unreadable XML, so a failed sign check set to
					// 9104 is reported as 9000.
					Global.code = "9000";
					Global.message = "系统内部错误";
					sendVerifyError(false);
				} catch (SignException e12) {
					// Non-200 confirm reply: Global already holds the server's code and message,
					// and they are reported unchanged.
					sendVerifyError(false);
					e12.printStackTrace();
				}
				break;
			}
		}
	};

	protected void parseWechatPayResult(String obj) {
		try {

			// The unchecked cast relies on SignUtil.parseXml returning a HashMap.
			HashMap<String, String> payConfirmResponseMap = (HashMap<String, String>) SignUtil
					.parseXml(obj);
			code = payConfirmResponseMap.get("code");
			Global.message = payConfirmResponseMap.get("message");
			// A code other than 200 or 500 changes only Global.message, so the result sent carries
			// the earlier Global.code and order result.
			if (code.equals("200")) {
				if (SignUtil.verify(payConfirmResponseMap, "YOUR_SIGN_KEY")) {
					/**  200支付成功  */
					payResultXMLParams.setOrderResult("1");

					Global.code = "200";
					Global.message = "支付成功";
				} else {
					/**  0失败  */
					payResultXMLParams.setOrderResult("0");

					Global.code = "9104";
					Global.message = "验证支付信息失败";
				}
			} else if (code.equals("500")) {
				// Within 500, only the server message meaning unpaid counts as a user cancel
				// (result 2, code 6001); any other 500 message becomes 4000.
				if (Global.message.equals("未支付")) {
					/**  2用户中途取消  */
					payResultXMLParams.setOrderResult("2");

					Global.code = "6001";
					Global.message = "用户中途取消";
				} else {
					/**  0失败  */
					payResultXMLParams.setOrderResult("0");

					Global.code = "4000";
					Global.message = "订单处理失败";
				}
			}
			/**
			 * 订单号
			 */
			payResultXMLParams.setOrderId(payAskResponseParams.getOrderId());
			/**
			 * 流水号
			 */
			payResultXMLParams.setTransactionID(payRequestParams
					.getTransactionId());
			/**
			 * 返回码
			 */
			payResultXMLParams.setCode(Global.code);
			/**
			 * 返回信息
			 */
			payResultXMLParams.setMessage(Global.message);
			/**  2支付宝 4微信 	 */
			payResultXMLParams.setOtherType("4");

			payResultXMLParams.setTotalPrice(payRequestParams.getTotalPrice());
			payResultXMLParams.setOtherPrice(payRequestParams.getTotalPrice());
			Log.e(TAG, obj);
			// This is reached from message 4, so the result intent is sent on the handler's
			// thread.
			payIntent.sendIntent(context, payResultXMLParams);
		} catch (XmlPullParserException e) {
			// Parse errors are only logged here, and no result intent is sent.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付确认返回结果解析 验证签名
	 * 
	 * @param obj
	 * @throws SignException
	 * @throws ConnectWithServerException
	 */
	protected void parseConfirmPayResult(String obj) throws SignException,
			ConnectWithServerException {
		try {
			/*** 确认支付返回的xml数据 **/
			Log.e(TAG, obj);

			HashMap<String, String> payConfirmResponseMap = (HashMap<String, String>) SignUtil
					.parseXml(obj);
			// code不等于200代表无效订单或是服务异常
			if (!TextUtils.equals(payConfirmResponseMap.get("code"), "200")) {
				Global.code = payConfirmResponseMap.get("code");
				Global.message = payConfirmResponseMap.get("message");
				// The SignException carries the raw reply XML, but the handler reports only
				// Global's code and message.
				throw new SignException(obj);
			}
			/** 判断验签是否通过 */
			// 当返回值为200时
			boolean signResult = SignUtil.verify(payConfirmResponseMap,
					"YOUR_SIGN_KEY");

			if (!signResult) {
				Global.code = "9104";
				Global.message = "验证支付信息失败";
				// The handler overwrites this 9104 with 9000 before reporting.
				throw new ConnectWithServerException(Global.code);
			}
			payParam = payConfirmResponseMap.get("sdkAddr");
			// Only WeChat gets mHandler, because WechatConfirm posts messages 1 and 5 through it;
			// the other channels receive null.
			if (payType.equals("wechatpay")) {
				onPay(payParam, mHandler);
			} else {
				onPay(payParam, null);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Unreadable XML goes down the same 9000 path as a bad signature.
			throw new ConnectWithServerException("9104");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectWithServerException("9104");
		}
	}

	public abstract void onPay(String sdkAddr, Handler handler);

	public String getPayParam() {
		return payParam;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Every call in this class passes false, so the full PayResultXMLParams is sent with order
	 * result 0 and blank ids and prices.
	 */
	private void sendVerifyError(boolean isFromServer) {
		payResultXMLParams.setOrderId("");
		payResultXMLParams.setTransactionID("");
		payResultXMLParams.setOrderResult("0");

		payResultXMLParams.setCode(Global.code);
		payResultXMLParams.setMessage(Global.message);
		payResultXMLParams.setOtherType("");
		payResultXMLParams.setTotalPrice("");
		payResultXMLParams.setOtherPrice("");
		PayResultIntent payIntent = PayResultIntent.getInstance();
		if (isFromServer) {
			payIntent.sendIntent(context, Global.message);
		} else {
			payIntent.sendIntent(context, payResultXMLParams);
		}
	}

	/**
	 * 获取微信二次确认支付结果
	 */
	private void getWechatPayResult() {
		// The host is read again on every query, while pay() fills it only when it is null.
		Global.URL_PAY_ROOT = GlobalParamsUtil.getUrlHost(context);
		String url = Global.URL_PAY_ROOT + "/pay/wx/query_result.xml"
				+ "?orderid=" + payAskResponseParams.getOrderId();
		try {
			// The reply is delivered to mHandler as message 4.
			OkHttpUtil.stringEnqueueWithHandlerAndDialog(context, 0, null, url,
					"getWechatPayResult", 4, mHandler);
		} catch (OkhttpException e) {
			e.printStackTrace();
		}
	}

	public void pay() {
		// The sign is computed over the params before it is set on them. The map is then rebuilt
		// so the sign goes in the form string.
		PayConfirmParams payConfirmParams = new PayConfirmParams();
		payConfirmParams.setAction(payType);
		payConfirmParams.setDigestAlg("MD5");
		payConfirmParams.setNav("sdk");
		payConfirmParams.setOrderId(payAskResponseParams.getOrderId());
		
		String sign = SignUtil.getSignverify(BeanConvert.toMap(payConfirmParams),
				"YOUR_SIGN_KEY");
		payConfirmParams.setSign(sign);
		String requestParams = SignUtil.getHttpFormatParams(BeanConvert
				.toMap(payConfirmParams));
		// The host is looked up once and kept in Global for later requests.
		if (Global.URL_PAY_ROOT == null) {
			Global.URL_PAY_ROOT = GlobalParamsUtil.getUrlHost(context);
		}
		String url = Global.URL_PAY_ROOT + "/pay/confirm/other.html";
		try {
			// The reply is delivered to mHandler as message 8 and handled by
			// parseConfirmPayResult.
			OkHttpUtil.stringEnqueueWithHandlerAndDialog(context,
					1, requestParams, url,
					"payConfirm", 8, mHandler);
		} catch (OkhttpException e) {
			e.printStackTrace();
		}
	}
}
