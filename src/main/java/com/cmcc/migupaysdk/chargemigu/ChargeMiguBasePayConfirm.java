/*
 * Runs the server side of a recharge and leaves the platform step to subclasses. The constructor
 * builds and signs the confirm parameters once, and pay() sends them to /recharge/confirm.html.
 * handleMessage routes message 99 to parseRemoteMiguCharge, which passes a verified sdkAddr to the
 * subclass's onPay. For WeChat the subclass sends message 1 or 5 back to the same handler. Message
 * 1 leads through a confirm dialog to a result query, whose reply arrives as message 98. Every
 * path ends in goToResultActivity or a toast.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MiGuChargePayFailActivity;
import com.cmcc.migupaysdk.activity.MiGuChargePaySuccessActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.ChargeConfrimPayParams;
import com.cmcc.migupaysdk.util.AESUtil;
import com.cmcc.migupaysdk.util.BeanConvert;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.OkHttpUtil;
import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;
import com.cmcc.migupaysdk.widget.ConfirmWeChatPayDialog;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public abstract class ChargeMiguBasePayConfirm {

	Context context;
	int chargeEntrance;
	// 传递过来的值
	protected String passid, amount;
	private String payType, orderId;
	private ProgressDialogUtil progressDialogUtil;
	private ChargeConfrimPayParams chargeConfrimPayParams;
	private String sign;
	private String payParam;
	private String signOrig;
	private static final String TAG = "ChargeMiguBasePayConfirmThread";
	/**
	 * These what codes go with each request and are matched in handleMessage: 99 for the confirm
	 * reply and 98 for the WeChat result query.
	 */
	private final int typeChargeConfirm = 99;
	private String tagChargeConfirm = "tagChargeConfirm";
	private String tagGetWeChatResult = "tagGetWeChatResult";
	private final int typeGetWeChatResult = 98;

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs this object.
	 * Construct it on the main thread so that toasts, dialogs and activity starts run there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// This runs for every message, including 1 and 5 from ChargeMiguWechatConfirm, so any
			// progress dialog that is showing is closed first.
			progressDialogUtil.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case typeChargeConfirm:
				parseRemoteMiguCharge((String) msg.obj);
				break;
			case typeGetWeChatResult:
				parseRemoteWeChatPayResult((String) msg.obj);
				break;
			case 1:
				// Shown after the WeChat link has been opened. Its callback starts the result
				// query, whose reply is handled as message 98.
				ConfirmWeChatPayDialog confirmWeChatPayDialog = new ConfirmWeChatPayDialog(
						context);
				confirmWeChatPayDialog
						.setcallback(new ConfirmWeChatPayDialog.CallBackInterface() {
							@Override
							public void callBackResult() {
								remoteGetWeChatPayResult();
							}
						});
				confirmWeChatPayDialog.show();
				break;
			// 错误提示
			case 5:
				// Code 5 means the WeChat link could not be opened. The loading dialog is closed
				// only when the context is a PayTypeActivity.
				Toast.makeText(getContext(), ResourceUtil.getStringId(context, "sdk_install_wechat"), Toast.LENGTH_LONG)
						.show();
				// 关闭加载框
				if ((Activity) getContext() instanceof PayTypeActivity)
					((PayTypeActivity) getContext()).dismissMyDialog();
				break;
			case 9999:
				Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
				break;
			case 9998:
				Toast.makeText(context, "系统错误", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}

	};

	public ChargeMiguBasePayConfirm(Context context, String passid,
			String payType, String orderId, String amount, int chargeEntrance) {
		this.passid = passid;
		this.context = context;
		this.payType = payType;
		this.orderId = orderId;
		this.amount = amount;
		this.chargeEntrance = chargeEntrance;
		progressDialogUtil = new ProgressDialogUtil(context);
		initializeData();
	}

	/**
	 * Called once from the constructor, so sign and signOrig stay the same for the object's life
	 * and every pay() call sends the same body. passid is AES-encrypted before signing. Any
	 * failure leaves the later fields unset and only shows a toast.
	 */
	private void initializeData() {
		try {
			chargeConfrimPayParams = new ChargeConfrimPayParams();
			chargeConfrimPayParams.setNav("sdk");
			chargeConfrimPayParams.setAction(payType);
			chargeConfrimPayParams.setOrderId(orderId);
			chargeConfrimPayParams.setAmount(amount);
			chargeConfrimPayParams.setPassid(AESUtil.encrypt(
					passid.getBytes(), "YOUR_AES_KEY"));
			chargeConfrimPayParams.setDigestAlg("MD5");
			Map<String, String> mapConfirmPayParams = BeanConvert
					.toMap(chargeConfrimPayParams);
			// sign covers the whole parameter map. signOrig is the same map written as HTTP form
			// parameters, and the sign is appended to it as &sign=.
			sign = SignUtil.getSignverify(mapConfirmPayParams, "YOUR_SIGN_KEY");
			signOrig = SignUtil.getHttpFormatParams(mapConfirmPayParams);
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(context,"内部错误",Toast.LENGTH_SHORT).show();
		}
	}

	public Context getContext() {
		return context;
	}

	public void pay() {
		// 充值确认
		remoteMiguChargeConfirm();
	}

	/**
	 * 充值确认
	 */
	private void remoteMiguChargeConfirm() {
		try{
		progressDialogUtil.show("请求中...");
		// The body is signOrig followed by &sign=, sent to the host from GlobalParamsUtil and
		// tagged with typeChargeConfirm for mHandler.
		OkHttpUtil.stringEnqueueWithHandler(1, signOrig
				+ "&sign=" + sign, GlobalParamsUtil.getUrlHost(context)
				+ "/recharge/confirm.html", tagChargeConfirm,
				typeChargeConfirm, mHandler);
		}catch (Exception e){

		}
	}

	/**
	 * 根据code解析
	 */
	private void parseRemoteMiguCharge(final String xml) {
		try {
			Log.e(TAG, xml);
			Map<String, String> xmlResult = SignUtil.parseXml(xml);
			// A missing code makes this line throw, and the catch turns that into the fail screen.
			// Code 9106, any other non-200 code and a 200 reply whose signature fails all open the
			// fail screen too.
			if (xmlResult.get("code").equals("200")) {
				if (SignUtil
						.verify(xmlResult, "YOUR_SIGN_KEY")) {
					// 判断支付平台
					payParam = xmlResult.get("sdkAddr");
					if (payType.equals("wechatpay")) {
						onPay(payParam, mHandler);
					}else{
						onPay(payParam, mHandler);
					}
				} else {
					goToResultActivity(false);
				}

			} else if (xmlResult.get("code").equals("9106")) {
				goToResultActivity(false);
			} else {
				goToResultActivity(false);
			}

		} catch (Exception e) {
			// 确认支付失败
			goToResultActivity(false);
		}

	}

	/**
	 * Called on the handler's thread with the verified sdkAddr and mHandler. Subclasses may send
	 * messages 1 or 5 to that handler.
	 */
	public abstract void onPay(String sdkAddr,Handler getPayCodeFromServerhandler);

	/**
	 * 微信支付,查询支付结果
	 */
	private void remoteGetWeChatPayResult() {
		try{
		progressDialogUtil.show("请求中...");
		// The query carries only orderId in the URL and no signed body. Its reply is routed as
		// message 98.
		OkHttpUtil.stringEnqueueWithHandler(0, null,
				GlobalParamsUtil.getUrlHost(context)
						+ "/pay/wx/query_result.xml" + "?orderid="
						+ orderId, tagGetWeChatResult, typeGetWeChatResult,
				mHandler);
		}catch (Exception e){

		}
	}

	/**
	 * 微信支付,解析返回结果
	 */
	private void parseRemoteWeChatPayResult(String result) {
		Log.e(TAG, result);
		try {
			// 200 opens the success screen, 500 only shows a toast and stays, and any other code
			// opens the fail screen. A reply that cannot be parsed is only logged, so no screen
			// opens.
			String resultCode = SignUtil.parseXml(result).get("code");
			if (resultCode.equals("200")) {
				// 支付成功
				goToResultActivity(true);
			} else if (resultCode.equals("500")) {
				Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
			} else {
				goToResultActivity(false);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Both result screens get the same extras, passId, chargeAmount and entrance_type, taken from
	 * the constructor arguments.
	 */
	protected void goToResultActivity(boolean is_sucess){
		Intent intent;
		if (is_sucess) {
			intent = new Intent(context,
					MiGuChargePaySuccessActivity.class);
		} else {
			intent = new Intent(context,
					MiGuChargePayFailActivity.class);
		}
		intent.putExtra("passId", passid);
		intent.putExtra("chargeAmount", amount);
		intent.putExtra("entrance_type", chargeEntrance);
		context.startActivity(intent);
	}
}
