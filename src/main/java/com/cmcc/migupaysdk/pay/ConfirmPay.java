/*
 * Runs the client side of a payment or top-up: it posts the caller's XML request to the configured
 * host, then checks the signed reply and routes the order to a payment path. goToPay and charge
 * both post through sendRequest, and the handler that receives the reply does the rest; charge
 * first requires the amount to be a multiple of 100. The handler checks the reply code and
 * signature and fills payRequestParams and payAskResponseParams. Then, by the idEXT of the
 * original request, it starts CmpayPayConfirm, AlipayPayConfirm or WechatPayConfirm2, asks MiguSdk
 * for a policy, or opens PayTypeActivity. Failures are sent to PayResultLauncher, mostly through
 * reportResult, which reads the code and message last stored in GlobalParams.
 */
package com.cmcc.migupaysdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.PhonePayBean;
import com.cmcc.migupaysdk.payutil.SunEnum;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;

import java.io.IOException;
import java.util.HashMap;

import pay.core.AlipayPayConfirm;
import pay.core.BeanMapper;
import pay.core.CmpayPayConfirm;
import pay.core.ConfigKeys;
import pay.core.GlobalParams;
import pay.core.HttpRequester;
import pay.core.LoadingDialog;
import pay.core.PayAskResponseParams;
import pay.core.PayDataException;
import pay.core.PayException;
import pay.core.PayPreferences;
import pay.core.PayRequestException;
import pay.core.PayRequestParams;
import pay.core.PayResultLauncher;
import pay.core.PayResultParams;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.SignUtils;
import pay.core.SdkState;
import pay.core.WechatPayConfirm2;

import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class ConfirmPay {

	Context context;
	String urlHost;
	/**
	 * Filled only by charge, which parses the request to read totalPrice.
	 */
	private HashMap<String, String> chargeParams;
	/**
	 * The last reply body from the handler's case 8. It is passed to PayTypeActivity only in the
	 * branch where idEXT is null and the plan state is not initialized.
	 */
	private String xmlRequest, signResponse;
	/**
	 * Only the first two constructors create the dialog, and goToPay and charge both show it, so
	 * those methods need an instance built by one of them.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Stays true under the one-argument constructor. In case 8 it is copied into payRequestParams
	 * as the string "true" or "false".
	 */
	private boolean isPhonePayNeeded = true;

	PayRequestParams payRequestParams = new PayRequestParams();
	PayAskResponseParams payAskResponseParams = new PayAskResponseParams();
	/**
	 * Stays null under the four-argument constructor, which makes queryPolicy report an internal
	 * error instead of querying.
	 */
	PhonePayBean phonePayBean = null;
	SunEnum sunEnum = null;
	String orderId;

	public ConfirmPay(Context context, String urlHost, String xmlRequest, boolean isPhonePayNeeded, PhonePayBean phonePayBean, SunEnum sunEnum, String orderId) {
		this.context = context;
		this.urlHost = urlHost;
		// goToPay and charge read the base URL back from PayPreferences into GlobalParams.baseUrl,
		// not from the urlHost field.
		PayPreferences.setUrlHost(context, urlHost);
		this.xmlRequest = xmlRequest;
		this.isPhonePayNeeded = isPhonePayNeeded;
		progressDialog = new LoadingDialog(context);
		this.phonePayBean = phonePayBean;
		this.sunEnum = sunEnum;
		this.orderId = orderId;
	}

	public ConfirmPay(Context context, String urlHost, String xmlRequest, boolean isPhonePayNeeded) {
		this.context = context;
		this.urlHost = urlHost;
		PayPreferences.setUrlHost(context, urlHost);
		this.xmlRequest = xmlRequest;
		this.isPhonePayNeeded = isPhonePayNeeded;
		progressDialog = new LoadingDialog(context);
	}

	/**
	 * Sets only context, which is all exitSunPlan uses. goToPay and charge would reach a null
	 * progressDialog.
	 */
	public ConfirmPay(Context context) {
		this.context = context;
	}

	public void goToPay() {
		GlobalParams.baseUrl = PayPreferences.getUrlHost(context);
		progressDialog.show(ResourceUtil.getResourceId(context, "app_progress_msg"));
		try {
			// The pay flow posts to the ask-for page, while charge posts to the top-up endpoint.
			// The reply is handled by messageHandler.
			sendRequest(GlobalParams.baseUrl + "/pay/ask-for.html", xmlRequest);
			HashMap<String, String> map = (HashMap<String, String>) SignUtils.parseXml(xmlRequest);
			// 将xml中的数据绑定在PayRequestParams对象中
			BeanMapper.fillFromMap(payRequestParams, map);
		} catch (Exception e) {
			// Any exception, including PayRequestException from sendRequest, is only logged here.
			// Nothing is reported and the dialog is not dismissed by this method.
			SdkLogger.error(e.getLocalizedMessage(), e);
		}

	}

	public void charge() {
		GlobalParams.baseUrl = PayPreferences.getUrlHost(context);
		progressDialog.show(ResourceUtil.getResourceId(context, "app_progress_msg"));
		try {
			chargeParams = (HashMap<String, String>) SignUtils.parseXml(xmlRequest);
			// Only the remainder modulo 100 is kept. For example, "300" gives 0 and is sent, while
			// "250" gives 50 and is rejected with code 303.
			int totalPrice = Integer.parseInt(chargeParams.get("totalPrice")) % 100;
			// 当充值金额为100的整数倍时，调用充值接口
			if (totalPrice == 0) {
				sendRequest(GlobalParams.baseUrl + "/rc/ask-for/sdk.do", xmlRequest);
				HashMap<String, String> map = (HashMap<String, String>) SignUtils.parseXml(xmlRequest);
				// 将xml中的数据绑定在PayRequestParams对象中
				BeanMapper.fillFromMap(payRequestParams, map);
			} else {
				GlobalParams.resultCode = "303";
				GlobalParams.resultMessage = "充值失败，充值金额需为100的整数倍";
				progressDialog.dismiss();
				reportResult();
			}
		} catch (NumberFormatException e) {
			// A missing or non-numeric totalPrice makes parseInt throw. It is reported with the
			// same 303 code and message as an amount that is not a multiple of 100.
			GlobalParams.resultCode = "303";
			GlobalParams.resultMessage = "充值失败，充值金额需为100的整数倍";
			progressDialog.dismiss();
			reportResult();
		} catch (Exception e) {
			// Any other failure, such as an XML parse error or PayRequestException, is reported as
			// internal error 9000.
			SdkLogger.error(e.getLocalizedMessage(), e);
			GlobalParams.resultCode = "9000";
			GlobalParams.resultMessage = "系统内部错误";
			progressDialog.dismiss();
			reportResult();
		}

	}

	/**
	 * The caller must set GlobalParams.resultCode and resultMessage first. Unlike the reports made
	 * from the callbacks, this one sets no order id.
	 */
	private void reportResult() {
		// 根据系统错误码和系统错误信息上报
		PayResultParams payResultParams = new PayResultParams();
		payResultParams.setTransactionID(payRequestParams.getTransactionId());
		payResultParams.setOrderResult("0");
		payResultParams.setCode(GlobalParams.resultCode);
		payResultParams.setMessage(GlobalParams.resultMessage);
		payResultParams.setBizEXT(payRequestParams.getBizEXT());
		payResultParams.setTotalPrice(payRequestParams.getTotalPrice());
		payResultParams.setOtherPrice(payRequestParams.getTotalPrice());
		PayResultLauncher.getInstance();
		PayResultLauncher.launch(context, payResultParams);
	}

	/**
	 * The anonymous Handler keeps a reference to this object. The lint warning for that is
	 * suppressed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast requires context to be an Activity. When the activity is finishing, the
			// message is dropped completely, including any result report.
			if (context != null && !((Activity) context).isFinishing()) {
				progressDialog.dismiss();
				switch (msg.what) {
				case 8:
					// msg.obj is taken as the reply body. The 8 passed to HttpRequester in
					// sendRequest selects this case.
					signResponse = (String) msg.obj;
					try {
						try {
							// sdk用原生java包中的XmpPull解析从计费中心返回的签名数据
							String idExt = null;
							HashMap<String, String> signResponseHashMap = (HashMap<String, String>) SignUtils.parseXml(signResponse);
							// 将xml中的数据绑定在PayAskResponseParams对象中
							BeanMapper.fillFromMap(payAskResponseParams, signResponseHashMap);
							//当返回报文code不为200时
							if (!TextUtils.equals(signResponseHashMap.get("code"), "200")) {
								GlobalParams.resultCode = signResponseHashMap.get("code");
								GlobalParams.resultMessage =  signResponseHashMap.get("message");
								throw new PayDataException(signResponse);
							}
							//解析第一次发送给计费中心的xml数据
		                    HashMap<String,String> xmlRequestHashMap = (HashMap<String,String>)SignUtils.parseXml(xmlRequest);
		                  //将xml中的数据绑定在PayRequestParams对象中
		                    BeanMapper.fillFromMap(payRequestParams,xmlRequestHashMap );
		                    // Request data is bound only after the reply passes the code check.
		                    payRequestParams.setIsPhonePayNeeded(String.valueOf(isPhonePayNeeded));
							// The reply's fields are verified against the secondary key from
							// ConfigKeys.
							boolean isValidSign = SignUtils.verify(signResponseHashMap, ConfigKeys.getSecondaryKey());
							if (isValidSign) {
								// 获取更多信息, idEXT
								idExt = (String) SignUtils.parseXml(xmlRequest).get("idEXT");
							} else {
								// The PayException thrown here is caught below, where resultCode
								// is replaced with 9000, so the reported code is 9000, not 9104.
								GlobalParams.resultCode = "9104";
								GlobalParams.resultMessage = "验证支付信息失败";
								throw new PayException("9104");
							}

							// idEXT comes from the original request, not from the reply. Null
							// selects the policy or pay-type screen, "1", "2" and "4" select a
							// confirmation class, and any other value takes the final branch.
							if (idExt == null) {
								// With the plan state active, the policy result decides the route.
								// If phonePayBean is null, queryPolicy makes no call, so this
								// callback never runs and an internal error is reported instead.
								if(SdkState.getInstance().initialized) {
									queryPolicy(context, new CallBack.IPolicyCallback() {
										@Override
										public final void onResult(int status, String statusCode, String message, boolean isMegaflowOpen) {
											// Status 1 means the policy query succeeded. The
											// policy value in message then picks the route.
											if (status == 1) {
												SdkLogger.debug("策略值为:" + message);
												// A policy value of "0" pays directly through
												// MiguSdk. It uses the phone number from the reply
												// and the cp and plan fields of phonePayBean, and
												// payCallback reports the outcome.
												if(message.equals("0")) {
													try {
														String cpId = phonePayBean.getCpparam();
														String planId = phonePayBean.getReservedParam();
														MiguSdk.pay(context, false, payAskResponseParams.getPhoneNo(), "0", null, cpId, planId, payCallback);
													} catch(Exception e) {
														// An exception from the direct pay is only logged,
														// so no result is reported for it.
														SdkLogger.error(e.getLocalizedMessage(), e);
													}
												} else {
													// Any other policy value opens PayTypeActivity,
													// passing the policy value and the isMegaflowOpen
													// flag as "message" and "redFlagOpen".
													Intent intent = new Intent(context, PayTypeActivity.class);
													intent.putExtra("urlHost", urlHost);
													intent.putExtra("entrance_type", 4);
													intent.putExtra("payRequestParams", payRequestParams);
													intent.putExtra("payAskResponseParams", payAskResponseParams);
													intent.putExtra("phonePayBean", phonePayBean);
													intent.putExtra("sunEnum", sunEnum);
													intent.putExtra("message", message);
													intent.putExtra("redFlagOpen", isMegaflowOpen);
													intent.putExtra("orderId", orderId);
													context.startActivity(intent);
												}
											} else {
												// 根据系统错误码和系统错误信息上报
												PayResultParams payResultParams = new PayResultParams();
												payResultParams.setOrderId(orderId);
												payResultParams.setTransactionID(payRequestParams.getTransactionId());
												payResultParams.setOrderResult("0");
												payResultParams.setCode(statusCode);
												payResultParams.setMessage(message);
												payResultParams.setBizEXT(payRequestParams.getBizEXT());
												payResultParams.setTotalPrice(payRequestParams.getTotalPrice());
												payResultParams.setOtherPrice(payRequestParams.getTotalPrice());
												PayResultLauncher.getInstance();
												PayResultLauncher.launch(context, payResultParams);
											}
										}
									});
								} else {
									// Without an initialized plan state, no policy is queried and
									// the user goes straight to PayTypeActivity, here with
									// signResponse included.
									Intent intent = new Intent(context, PayTypeActivity.class);
									intent.putExtra("urlHost", urlHost);
									intent.putExtra("entrance_type", 4);
									intent.putExtra("payRequestParams", payRequestParams);
									intent.putExtra("payAskResponseParams", payAskResponseParams);
									intent.putExtra("signResponse", signResponse);
									intent.putExtra("phonePayBean", phonePayBean);
									intent.putExtra("sunEnum", sunEnum);
									intent.putExtra("orderId", orderId);
									context.startActivity(intent);
								}
							} else if ("1".equals(idExt)) {
								new CmpayPayConfirm(context, payRequestParams, payAskResponseParams).requestConfirm();
							} else if ("2".equals(idExt)) {
								new AlipayPayConfirm(context, payRequestParams, payAskResponseParams).requestConfirm();
							} else if ("4".equals(idExt)) {
								new WechatPayConfirm2(context, payRequestParams, payAskResponseParams).requestConfirm();
							} else {
	              // A value such as "3" takes the same route as a null idEXT. The one difference
	              // is that the uninitialized branch below adds no signResponse extra.
	              if(SdkState.getInstance().initialized) {
	                    queryPolicy(context, new CallBack.IPolicyCallback() {
	                    	@Override
	            			public final void onResult(int status, String statusCode, String message, boolean isMegaflowOpen) {
	            				if (status == 1) {
	            					SdkLogger.debug("策略值为1111:" + message);
	            					if(message.equals("0")) {
											try {
													String cpId = phonePayBean.getCpparam();
													String planId = phonePayBean.getReservedParam();
													MiguSdk.pay(context, false, payAskResponseParams.getPhoneNo(), "0", null, cpId, planId, payCallback);
											} catch(Exception e) {
												SdkLogger.error(e.getLocalizedMessage(), e);
											}
	                   } else {
	                          Intent intent = new Intent(context, PayTypeActivity.class);
	                          intent.putExtra("urlHost", urlHost);
	                          intent.putExtra("entrance_type", 4);
	                          intent.putExtra("payRequestParams", payRequestParams);
	                          intent.putExtra("payAskResponseParams", payAskResponseParams);
	                          intent.putExtra("phonePayBean", phonePayBean);
	                          intent.putExtra("sunEnum", sunEnum);
	                          intent.putExtra("message", message);
	                          intent.putExtra("redFlagOpen", isMegaflowOpen);
	                          intent.putExtra("orderId", orderId);
	                          context.startActivity(intent);
	                      }
	                     } else {
	                      // 根据系统错误码和系统错误信息上报
	                      PayResultParams payResultParams = new PayResultParams();
	                      payResultParams.setOrderId(orderId);
	                      payResultParams.setTransactionID(payRequestParams.getTransactionId());
	                      payResultParams.setOrderResult("0");
	                      payResultParams.setCode(statusCode);
	                      payResultParams.setMessage(message);
	                      payResultParams.setBizEXT(payRequestParams.getBizEXT());
	                      payResultParams.setTotalPrice(payRequestParams.getTotalPrice());
	                      payResultParams.setOtherPrice(payRequestParams.getTotalPrice());
	                      PayResultLauncher.getInstance();
	                      PayResultLauncher.launch(context, payResultParams);
	                    }
	            			}
	                    });
	                } else {
	                    Intent intent = new Intent(context, PayTypeActivity.class);
	                    intent.putExtra("urlHost", urlHost);
	                    intent.putExtra("entrance_type", 4);
	                    intent.putExtra("payRequestParams", payRequestParams);
	                    intent.putExtra("payAskResponseParams", payAskResponseParams);
	                    intent.putExtra("phonePayBean", phonePayBean);
											intent.putExtra("sunEnum", sunEnum);
											intent.putExtra("orderId", orderId);
	                    context.startActivity(intent);
	                }
							}
						} catch (XmlPullParserException e) {
							SdkLogger.error(e.getLocalizedMessage(), e);
							throw new PayException("9104");
						} catch (IOException e) {
							SdkLogger.error(e.getLocalizedMessage(), e);
							throw new PayException("9104");
						}
					} catch (PayException e) {
						SdkLogger.error(e.getLocalizedMessage(), e);
						GlobalParams.resultCode = "9000";
						GlobalParams.resultMessage = "系统内部错误";
						reportResult();
					} catch (PayDataException e) {
						reportResult();
						SdkLogger.error(e.getLocalizedMessage(), e);
					}
					break;
				// These codes carry no payload in this handler. 9999 is reported as network error
				// 7002 and 9998 as internal error 9000.
				case 9999:
					GlobalParams.resultCode = "7002";
					GlobalParams.resultMessage = "网络连接出错";
					reportResult();
					break;
				case 9998:
					GlobalParams.resultCode = "9000";
					GlobalParams.resultMessage = "系统内部错误";
					reportResult();
					break;
				}
			}
		}
	};

	private void sendRequest(final String url, final String xml) throws PayRequestException {
		// The request XML is sent as the xml form field, with nav fixed to sdk.
		String sendXml = "xml=" + xml + "&nav=sdk";
		// messageHandler receives the outcome of the request, so results arrive through its
		// message codes rather than as a return value.
		HttpRequester.send(sendXml, url, 8, messageHandler);
	}

	CallBack.IPayCallback payCallback = new CallBack.IPayCallback() {

		@Override
		public final void onResult(int status, String reserved, String message) {
			switch (status) {
			case 1:
				context.getString(ResourceUtil.getResourceId(context, "pay_phone_success"));
				break;
			case 2:
				context.getString(ResourceUtil.getResourceId(context, "pay_phone_fail"));
				break;
			case 3:
				context.getString(ResourceUtil.getResourceId(context, "pay_phone_return_cancel"));
			default:
				context.getString(ResourceUtil.getResourceId(context, "pay_phone_return_cancel"));
				break;

			}
			// 根据系统错误码和系统错误信息上报
			PayResultParams payResultParams = new PayResultParams();
			payResultParams.setOrderId(orderId);
			payResultParams.setTransactionID(payRequestParams.getTransactionId());
			payResultParams.setOrderResult("0");
			payResultParams.setCode(reserved);
			payResultParams.setMessage(message);
			payResultParams.setBizEXT(payRequestParams.getBizEXT());
			payResultParams.setTotalPrice(payRequestParams.getTotalPrice());
			payResultParams.setOtherPrice(payRequestParams.getTotalPrice());
			PayResultLauncher.getInstance();
			PayResultLauncher.launch(context, payResultParams);
		}

	};
	
	
    /**
     * Any exception from the policy query is logged, the callback is not invoked, and an
     * internal error is reported instead. The same report is made when phonePayBean is null.
     */
    private void queryPolicy(Context t, CallBack.IPolicyCallback onPolicyCallback) {
    	try {
    		if(phonePayBean != null) {
    			MiguSdk.queryPolicy(t, phonePayBean.getCommonInfo(), new PayInfo[]{phonePayBean.getPayInfo()}, onPolicyCallback);
    			// Returning here skips the fallback report. After a successful hand-off, only the
    			// policy callback produces a result.
    			return;
    		}
    	} catch(Exception e) {
    		SdkLogger.error(e.getLocalizedMessage(), e);
    	}
    	GlobalParams.resultCode = "9000";
    	GlobalParams.resultMessage = "系统内部错误";
    	reportResult();
    }

	/**
	 * Does nothing unless the plan state is initialized.
	 */
	public void exitSunPlan() {
		if(SdkState.getInstance().initialized) {
			MiguSdk.exitApp(context);
			// Clearing the flag makes later calls here do nothing. It also sends later case-8
			// routes straight to PayTypeActivity without a policy query.
			SdkState.getInstance().initialized = false;
		}
	}

}
