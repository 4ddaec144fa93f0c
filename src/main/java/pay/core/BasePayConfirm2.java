/*
 * Runs the server confirm step that every pay channel shares and turns each reply into a
 * PayResultParams for PayResultLauncher. requestConfirm sends a signed request through
 * HttpRequester with message code 8 and confirmHandler. Case 8 checks that reply and passes the
 * returned sdkAddr to the subclass's startPay. For the "wechatpay" type, message 1 opens a dialog
 * whose confirm queries the order result with a fresh nonce, and that reply arrives as message 4
 * for handleResult. Messages 9998, 9999 and 10 launch a failure result built from
 * GlobalParams.code and message, static state that both the handler and handleResult write.
 */
package pay.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BasePayConfirm2 {
    protected PayRequestParams transaction;

    protected PayAskResponseParams order;
    String sdkAddr;

    protected Context context;
    
	/**
	 * Random value made at each dialog confirm and compared with the nonce echoed by the query
	 * reply in handleResult. It stays null until message 1 has been confirmed once.
	 */
	private String nonce;
    private String resultCode;
    /**
     * A single result object is reused by every failure path and by handleResult. A field set by
     * one path, such as the orderId or otherType from handleResult, is still set on later
     * launches.
     */
    private PayResultParams resultInfo = new PayResultParams("", "", "", "", "", "", "", "", "", "");
    private PayResultLauncher resultSender = PayResultLauncher.getInstance();
    /**
     * Channel name given by the subclass constructor. It is sent as the confirm action and decides
     * whether startPay receives confirmHandler or null.
     */
    String payType;

    /**
     * Built without a Looper argument, so the Handler binds to the looper of the thread that
     * constructs this object, and that thread must have one.
     */
    @SuppressLint({"HandlerLeak", "HandlerLeak"})
	Handler confirmHandler = new Handler() {//处理各请求返回的事件
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 请求确认支付（服务端返回sdkAddr等信息）
                case 8:
                    // The reply XML becomes a map. A code other than "200" stores the server's
                    // code and message in GlobalParams and ends in the PayDataException branch,
                    // which reports them as they are. A failed signature check or an XML or IO
                    // parse error raises PayException instead.
                    try {
                        String responseCode = (String) msg.obj;
                        try {
                        SdkLogger.debug("BasePayConfirmThread", responseCode);
                        HashMap<String, String> info = null;
           			 		info = (HashMap<String, String>) SignUtils.parseXml(responseCode);
                            if (!TextUtils.equals(info.get("code"), "200")) {
                            	GlobalParams.code=info.get("code");
                                GlobalParams.message=info.get("message");
                                throw new PayDataException(responseCode);
                            }
                        boolean verify = SignUtils.verify(info, ConfigKeys.getSecondaryKey());
                        if (!verify) {
                          GlobalParams.code="9104";
                          GlobalParams.message="验证支付信息失败";
                            throw new PayException("9104");
                        }
                        sdkAddr = info.get("sdkAddr");
                        // Only the "wechatpay" type gets this handler, so its flow can post
                        // messages back here; every other type receives null.
                        if ("wechatpay".equals(payType)) {
                            startPay(sdkAddr, confirmHandler);
                        } else {
                            startPay(sdkAddr, null);
                        }
                        } catch (XmlPullParserException e) {
                            SdkLogger.error("BasePayConfirmThread", e.getLocalizedMessage(), e);
                            throw new PayException("9104");
                        } catch (IOException e) {
                            SdkLogger.error("BasePayConfirmThread", e.getLocalizedMessage(), e);
                            throw new PayException("9104");
                        }
                    } catch (PayException e) {//响应的返回码都是异常的
                        SdkLogger.error("BasePayConfirmThread", e.getLocalizedMessage(), e);
                        // GlobalParams is overwritten here, so every PayException, including the
                        // signature failure above, reports code "9000" with orderResult "0".
                        GlobalParams.code="9000";
                        GlobalParams.message="系统内部错误";
                    resultInfo.setTransactionID(transaction.getTransactionId());
                    resultInfo.setOrderResult("0");
                    resultInfo.setCode(GlobalParams.code);
                    resultInfo.setBizEXT(transaction.getBizEXT());
                    resultInfo.setMessage(GlobalParams.message);
                    resultInfo.setTotalPrice(transaction.getTotalPrice());
                    resultInfo.setOtherPrice(transaction.getTotalPrice());

                    PayResultLauncher.getInstance();
                    PayResultLauncher.launch(context, resultInfo);
                       } catch (PayDataException e) {
						resultInfo.setTransactionID(transaction.getTransactionId());
						resultInfo.setOrderResult("0");
						resultInfo.setCode(GlobalParams.code);
						resultInfo.setBizEXT(transaction.getBizEXT());
						resultInfo.setMessage(GlobalParams.message);
						resultInfo.setTotalPrice(transaction.getTotalPrice());
						resultInfo.setOtherPrice(transaction.getTotalPrice());

						PayResultLauncher.getInstance();
						PayResultLauncher.launch(context, resultInfo);
					
					     SdkLogger.error("BasePayConfirmThread", e.getLocalizedMessage(), e);
                        break;
                    }
                    break;
                // Posted by this class when HttpRequester.send throws or the query reply cannot be
                // parsed; the result carries code "9000".
                case 9998:
                	GlobalParams.code="9000";
                    GlobalParams.message="系统内部错误";
                    resultInfo.setTransactionID(transaction.getTransactionId());
                    resultInfo.setOrderResult("0");
                    resultInfo.setCode(GlobalParams.code);
                    resultInfo.setBizEXT(transaction.getBizEXT());
                    resultInfo.setMessage(GlobalParams.message);
                    resultInfo.setTotalPrice(transaction.getTotalPrice());
                    resultInfo.setOtherPrice(transaction.getTotalPrice());

                    PayResultLauncher.getInstance();
                    PayResultLauncher.launch(context, resultInfo);
                    break;
                // Same result shape as 9998, but GlobalParams is set to "7002" before launching.
                case 9999:
                	GlobalParams.code="7002";
                    GlobalParams.message="网络连接出错";
                    resultInfo.setTransactionID(transaction.getTransactionId());
                    resultInfo.setOrderResult("0");
                    resultInfo.setCode(GlobalParams.code);
                    resultInfo.setBizEXT(transaction.getBizEXT());
                    resultInfo.setMessage(GlobalParams.message);
                    resultInfo.setTotalPrice(transaction.getTotalPrice());
                    resultInfo.setOtherPrice(transaction.getTotalPrice());

                    PayResultLauncher.getInstance();
                    PayResultLauncher.launch(context, resultInfo);
                    break;


                // The reply to the result query sent from the dialog in case 1, which passed
                // message code 4.
                case 4:
                    handleResult((String)msg.obj);
                    break;

                // Only shows a toast and hides the loading view when the context is a
                // PayTypeActivity; no result is launched for this message.
                case 5:
                    Toast.makeText(getContext(), ResourceUtil.getStringId(context, "sdk_install_wechat"),
                            Toast.LENGTH_LONG).show();
                    if ((Activity) getContext() instanceof PayTypeActivity) {
                        ((PayTypeActivity) getContext()).dismissLoading();
                    }
                    break;
                    
                // Reports whatever code and message GlobalParams already holds without setting
                // them, so the sender must store them first.
                case 10:
                	        resultInfo.setTransactionID(transaction.getTransactionId());
                            resultInfo.setOrderResult("0");
                            resultInfo.setCode(GlobalParams.code);
                            resultInfo.setBizEXT(transaction.getBizEXT());
                            resultInfo.setMessage(GlobalParams.message);
                            resultInfo.setTotalPrice(transaction.getTotalPrice());
                            resultInfo.setOtherPrice(transaction.getTotalPrice());
                            PayResultLauncher.getInstance();
                            PayResultLauncher.launch(context, resultInfo);
                	break;
                    
                    
                // Each confirm tap makes a new 20-character nonce and a query URL with orderid
                // first. The sign is the MD5 of "nonce=" + nonce + "&orderid=" + order id followed
                // by the secondary key. For nonce n and order 42, that is
                // md5Hex("nonce=n&orderid=42" + key).
                case 1:
                	WechatPayDialog wechatDialog = new WechatPayDialog(context);
                    wechatDialog.listener = new WechatPayDialog.WechatConfirmCallback() {
                        @Override
                        public void onConfirm() {
                        	// The host is reread from PayPreferences on every confirm, whereas
                        	// requestConfirm loads it only when it is still null.
                        	GlobalParams.urlHost = PayPreferences.getUrlHost(context);
                            nonce= RandomUtil.randomString(20);
                            String url = GlobalParams.urlHost + "/pay/wxsafe/query_result.xml?orderid="
                                    + order.getOrderId() + "&nonce=" + nonce
                                    + "&digestAlg=MD5&sign=" + SignUtils
                                    .md5Hex("nonce=" + nonce + "&orderid="
                                            + order.getOrderId() + ConfigKeys.getSecondaryKey
                                            ());
                            try {
								HttpRequester.send(context, 0, null, url,
										4, confirmHandler);
							} catch (PayRequestException e) {
								SdkLogger.error("BasePayConfirmThread",e.getLocalizedMessage(), e);
								// A send failure is routed to 9998 so that the caller still
								// receives a failure result.
								confirmHandler.sendEmptyMessage(9998);
								
							}
                        }
                    };
                    wechatDialog.show();
                    break;

                default:
                    break;
                       
            }
        }

    };

    /**
     * Only stores the state that the handler and handleResult read; nothing is sent until
     * requestConfirm is called.
     */
    public BasePayConfirm2(Context context, String payType, PayRequestParams transaction,
                           PayAskResponseParams order) {
        this.context = context;
        this.payType = payType;
        this.transaction = transaction;
        this.order = order;
    }

    /**
     * A reply counts only if it echoes the latest nonce and passes the signature check. Then "200"
     * gives orderResult "1". "500" with message "未支付" gives "2"/"6001", and any other "500" gives
     * "0"/"4000". Any other code, a bad signature or a nonce mismatch gives "0"/"9104" with a
     * toast. Parse errors launch nothing here and post 9998 instead.
     */
    protected final void handleResult(final  String resultXml) {
        HashMap<String, String> resultInfo = null;
        try {
            resultInfo = (HashMap<String, String>) SignUtils.parseXml(resultXml);
            resultCode = resultInfo.get("code");
            // The server message is stored first because the "500" branch compares it with "未支付";
            // every branch then overwrites it.
            GlobalParams.message = resultInfo.get("message");
            // A reply that carries any nonce other than the one from the latest confirm is treated
            // as a failed check.
            if (this.nonce.equals(resultInfo.get("nonce"))) {
            	if (SignUtils.verify(resultInfo, ConfigKeys.getSecondaryKey())) {
            		if ("200".equals(resultCode)) {
            			 this.resultInfo.setOrderResult("1");
            			 GlobalParams.code="200";
            			 GlobalParams.message="支付成功";
            		
            		}else if ("500".equals(resultCode)) {
            			if("未支付".equals(GlobalParams.message)){
            				 this.resultInfo.setOrderResult("2");
            				 GlobalParams.code="6001";
            				 GlobalParams.message="用户中途取消";
            			}else{
            				this.resultInfo.setOrderResult("0");
            				GlobalParams.code="4000";
            				GlobalParams.message="订单处理失败";
            			}
            		}else{
            			this.resultInfo.setOrderResult("0");
            			// The toast shows the server's own message before GlobalParams.message is
            			// replaced.
            			Toast.makeText(context, resultInfo.get("message"), Toast.LENGTH_SHORT).show();
            			GlobalParams.code="9104";
            			GlobalParams.message="验证支付信息失败";
                     }
            			
            		
            				
            	}else{
            		this.resultInfo.setOrderResult("0");
            		Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
            		GlobalParams.code="9104";
            		GlobalParams.message="验证支付信息失败";
            		
            	}
            }else{
            	this.resultInfo.setOrderResult("0");
            	Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
            	GlobalParams.code="9104";
            	GlobalParams.message="验证支付信息失败";
            }
            // Every decided path fills the same fields, marks otherType "4" and launches through
            // the cached resultSender.
            this.resultInfo.setOrderId(order.getOrderId());
            this.resultInfo.setTransactionID(transaction.getTransactionId());
            this.resultInfo.setCode(GlobalParams.code);
            this.resultInfo.setMessage(GlobalParams.message);
            this.resultInfo.setBizEXT(this.transaction.getBizEXT());
            this.resultInfo.setOtherType("4");
            this.resultInfo.setTotalPrice(transaction.getTotalPrice());
            this.resultInfo.setOtherPrice(transaction.getTotalPrice());
            SdkLogger.debug("BasePayConfirmThread", resultXml);
            resultSender.launch(context, this.resultInfo);
        } catch (XmlPullParserException e) {
            SdkLogger.error("BasePayConfirmThread", e.getLocalizedMessage(), e);
            confirmHandler.sendEmptyMessage(9998);
        } catch (IOException e) {
            SdkLogger.error("BasePayConfirmThread", e.getLocalizedMessage(), e);
            confirmHandler.sendEmptyMessage(9998);
        }
    }

    /**
     * Receives the sdkAddr from a verified confirm reply and, for "wechatpay" only,
     * confirmHandler. It is called on the handler's thread.
     */
    public abstract void startPay(String sdkAddr, Handler handler);

    public final Context getContext() {
        return context;
    }

    /**
     * 请求确认支付
     */
    public final void requestConfirm() {
        // The sign is computed from the bean's map before setSign, and the query string is then
        // built from a second map that includes it.
        PayConfirmParams payConfirmParams = new PayConfirmParams();
        payConfirmParams.setAction(payType);
        payConfirmParams.setDigestAlg("MD5");
        payConfirmParams.setNav("sdk");
        payConfirmParams.setOrderId(order.getOrderId());
        payConfirmParams.setSign(SignUtils.sign(BeanMapper.toMap(payConfirmParams),
                ConfigKeys.getSecondaryKey()));
        String params = SignUtils.buildQueryString(BeanMapper.toMap(payConfirmParams));
        // PayPreferences is consulted only when no host is set yet, so a host already in
        // GlobalParams takes precedence.
        if(GlobalParams.urlHost == null) {
                    	GlobalParams.urlHost = PayPreferences.getUrlHost(context);	
        } 

        String url = GlobalParams.urlHost + "/pay/confirm/other.html";
        try {
			// The reply comes back on confirmHandler as message 8. If the send throws, 9998
			// produces a "9000" failure result.
			HttpRequester.send(context, 1, params, url,
					8, confirmHandler);
		} catch (PayRequestException e) {
			SdkLogger.error("BasePayConfirmThread", e.getLocalizedMessage(), e);
			confirmHandler.sendEmptyMessage(9998);
		}
    }
}
