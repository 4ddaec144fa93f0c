/*
 * Validates a user token against the backend and, only when the signed reply checks out, opens
 * MyMiGuActivity with the user's account details. The constructor stores the inputs, writes
 * companyId and productId into the static GlobalParams, and builds a Handler that receives the
 * HTTP result. goToMyMigu shows a loading dialog, signs a TokenValidateParams request carrying a
 * fresh nonce and posts it as XML. The Handler dismisses the dialog and checks the reply's code,
 * nonce and signature. Failures go to the ErrorCallback as error XML when one was given, otherwise
 * to a Toast.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MyMiGuActivity;

import java.io.IOException;
import java.util.Map;

import pay.core.AesCipher;
import pay.core.BeanMapper;
import pay.core.ConfigKeys;
import pay.core.ErrorInfo;
import pay.core.GlobalParams;
import pay.core.HttpRequester;
import pay.core.LoadingDialog;
import pay.core.PayRequestException;
import pay.core.RandomUtil;
import pay.core.SdkLogger;
import pay.core.SignUtils;
import pay.core.TokenValidateParams;
import pay.core.XmlBuilder;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 校验token后跳转到我的咪咕页面，<br/>
 * ****提供两个构造方法，如果不传错误码回调，出错后会显示错误提示****
 *
 */
public class InvokeMyMigu {
    /**
     * 默认请求码
     */
    private final int defaultCode = 0;
    /**
     * Stays null when the shorter constructor is used, which sends every failure to a Toast
     * instead.
     */
    private ErrorCallback errorCallback;
    private String token;
    private String passId;
    private String accountName;
    private int accountType;
    private Context context;
    private String urlHost;
    private Handler handler;
    private LoadingDialog loadingDialog;
    /**
     * Each goToMyMigu call sets this and the reply's nonce is compared with it; a later call
     * replaces it, so only the reply to the latest request can pass.
     */
    private String nonce;
    private final String validateAction = "tokenValidate";

    /**
     * 跳转到我的咪咕页面
     *
     * @param context 上下文
     * @param token 待校验的token
     * @param passId 用户passId
     */
    @SuppressLint("HandlerLeak")
    public InvokeMyMigu(final Context context, String token, String passId, String accountName, int accountType, String urlHost, String companyId, String productId) {
        this.context = context;
        this.token = token;
        this.passId = passId;
        this.accountName = accountName;
        this.accountType = accountType;
        this.urlHost = urlHost;
        // These are static, so building another instance overwrites them for all instances.
        GlobalParams.companyId = companyId;
        GlobalParams.productId = productId;
        loadingDialog = new LoadingDialog(this.context);

        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be built on a thread with a Looper, normally the main thread, and handleMessage
        // runs there.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed first, so the dialog closes on every outcome, including unrecognised
                // message codes.
                loadingDialog.dismiss();
                if (msg.what == 0) {// 后台交互成功
                    try {
                        // msg.obj is read as the response body String; parse failures fall through
                        // to handleException.
                        Map<String, String> map = SignUtils.parseXml((String) msg.obj);
                        if ("200".equals(map.get("code"))) {
                            // A 200 code is not enough: the echoed nonce must equal the one sent,
                            // and the signature must verify with the secondary key, the same key
                            // that signed the request.
                            if (nonce.equals(map.get("nonce")) && SignUtils.verify(map, ConfigKeys.getSecondaryKey())) {
                                Intent intent = new Intent(InvokeMyMigu.this.context, MyMiGuActivity.class);
                                intent.putExtra("passId", InvokeMyMigu.this.passId);
                                intent.putExtra("accountName", InvokeMyMigu.this.accountName);
                                intent.putExtra("accountType", InvokeMyMigu.this.accountType);
                                intent.putExtra("urlHost", InvokeMyMigu.this.urlHost);
                                InvokeMyMigu.this.context.startActivity(intent);
                            } else {
                                if (errorCallback == null) {
                                    Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    ErrorInfo errorInfo = new ErrorInfo("9104", "验证支付信息失败");
                                    errorCallback.handleErrorInfo(XmlBuilder.errorInfoToXml(errorInfo));
                                }
                            }
                        } else {
                            if (errorCallback == null) {
                                Toast.makeText(context, map.get("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // The backend's own code and message are forwarded unchanged.
                                ErrorInfo errorInfo = new ErrorInfo(map.get("code"), map.get("message"));
                                errorCallback.handleErrorInfo(XmlBuilder.errorInfoToXml(errorInfo));
                            }
                        }
                    } catch (XmlPullParserException e) {
                        handleException(e);
                    } catch (IOException e) {
                        handleException(e);
                    }
                } else if (msg.what == 9999) {// 网络错误
                    if (errorCallback == null) {
                        Toast.makeText(context, "网络连接出错", Toast.LENGTH_SHORT).show();
                    } else {
                        ErrorInfo errorInfo = new ErrorInfo("7002", "网络连接出错");
                        errorCallback.handleErrorInfo(XmlBuilder.errorInfoToXml(errorInfo));
                    }
                } else if (msg.what == 9998) {// 系统错误
                    if (errorCallback == null) {
                        Toast.makeText(context, "系统内部错误", Toast.LENGTH_SHORT).show();
                    } else {
                        ErrorInfo errorInfo = new ErrorInfo("9000", "系统内部错误");
                        errorCallback.handleErrorInfo(XmlBuilder.errorInfoToXml(errorInfo));
                    }
                }
            }
        };
    }

    /**
     * Failures are reported through errorListner as XML instead of Toasts; the callback is set
     * right after the delegating call, before any request can be sent.
     */
    public InvokeMyMigu(Context context, ErrorCallback errorListner, String token, String passId, String accountName, int accountType, String urlHost, String companyId, String productId) {
        this(context, token, passId, accountName, accountType, urlHost, companyId, productId);
        this.errorCallback = errorListner;
    }

    /**
     * 业务错误码回调接口
     *
     */
    public interface ErrorCallback {
        public void handleErrorInfo(String errorInfo);
    }

    public void goToMyMigu() {
        try {
            // 显示进度条
            loadingDialog.show("正在加载...");

            //构造请求参数
            TokenValidateParams request = new TokenValidateParams();
            request.setDigestAlg("MD5");
            // A 20-character random nonce, kept in the field for the reply check.
            nonce = RandomUtil.randomString(20);
            request.setNonce(nonce);
            // passId is AES-ECB encrypted with the primary key and hex encoded; getBytes uses the
            // platform default charset, and a null passId throws here and is only logged.
            request.setIDValue(AesCipher.encryptEcbHex(passId.getBytes(), ConfigKeys.getPrimaryKey()));
            request.setToken(token);
            // The signature is computed after the nonce and encrypted ID are set but before
            // setSign, so the sign field holds no value while the fields are signed.
            String sign = SignUtils.sign(BeanMapper.toMap(request), ConfigKeys.getSecondaryKey());
            request.setSign(sign);

            // 发送数据给后台请求处理
            HttpRequester.send("xml=" + XmlBuilder.build(request), urlHost + "/user/checkToken.do", defaultCode, handler);
        } catch (PayRequestException e) {
            // Failures before sending are only logged, and neither a Toast nor the callback is
            // raised.
            SdkLogger.error("InvokeMyMigu", e.getLocalizedMessage(), e);
        } catch (Exception e) {
            SdkLogger.error("InvokeMyMigu", e.getLocalizedMessage(), e);
        }
    }

    /**
     * Shared by both XML parsing failure branches: it logs, then reports through the callback or a
     * Toast like the other errors.
     */
    private void handleException(Exception e) {
        SdkLogger.error("InvokeMyMigu", e.getLocalizedMessage(), e);
        if (errorCallback == null) {
            Toast.makeText(context, "xml解析错误", Toast.LENGTH_SHORT).show();
        } else {
            ErrorInfo errorInfo = new ErrorInfo("9007", "解析XML错误");
            errorCallback.handleErrorInfo(XmlBuilder.errorInfoToXml(errorInfo));
        }
    }
}
