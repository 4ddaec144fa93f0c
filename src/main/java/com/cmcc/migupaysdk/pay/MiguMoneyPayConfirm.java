/*
 * Pays from the Migu balance with a password. pay() builds an MD5-signed confirm request for the
 * order and passid, posts it through OkHttpUtil, and the reply comes back to the handler as
 * message 0. parseMiguPayResult reads code, signature and status from the reply XML and opens the
 * success or the failure activity, passing both param objects. Unlike BasePayConfirm it sends no
 * PayResultIntent. Network and system errors only show a toast.
 */
package com.cmcc.migupaysdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.Global;
import com.cmcc.migupaysdk.activity.MiguMoneyPayFailureActivity;
import com.cmcc.migupaysdk.activity.MiguMoneyPaySuccessActivity;
import com.cmcc.migupaysdk.bean.MiguMoneyPayConfirmParams;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.exception.OkhttpException;
import com.cmcc.migupaysdk.exception.SignException;
import com.cmcc.migupaysdk.util.BeanConvert;
import com.cmcc.migupaysdk.util.OkHttpUtil;
import com.cmcc.migupaysdk.util.SignUtil;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class MiguMoneyPayConfirm {

    private Context context;
    protected PayRequestParams payRequestParams;
    protected PayAskResponseParams payAskResponseParams;
    /**
     * Balance password, sent as passwd inside the signed request.
     */
    private String password;

    public MiguMoneyPayConfirm(Context context, PayRequestParams payRequestParams, PayAskResponseParams payAskResponseParams, String password) {
        this.context = context;
        this.password = password;
        this.payRequestParams = payRequestParams;
        this.payAskResponseParams = payAskResponseParams;
    }

    /**
     * Message code for the confirm reply; it must match the value passed to OkHttpUtil in pay().
     */
    private final int miguPayConfirm = 0;

    /**
     * The no-arg Handler binds to the looper of the thread that builds this object, so the
     * activities in parseMiguPayResult are started there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A SignException here is only logged.
                case miguPayConfirm:
                    try {
                        parseMiguPayResult((String) msg.obj);
                    } catch (SignException e) {
                        e.printStackTrace();
                    }
                    break;
                // 9999 and 9998 only show a toast; no activity is opened.
                case 9999:
                    Toast.makeText(context, "网络失败", Toast.LENGTH_SHORT).show();
                    break;
                case 9998:
                    Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    protected void parseMiguPayResult(String obj) throws SignException {
        try {
            Map<String, String> miguPayResult = SignUtil.parseXml(obj);
            // 判断code是否等于200
            if (miguPayResult.get("code").equals("200")) {
                // 对返回结果进行验签
                if (SignUtil.verify(miguPayResult, "YOUR_SIGN_KEY")) {
                    // Status 0 means success and 1 means failure; any other status with a valid
                    // signature opens no activity.
                    if (miguPayResult.get("status").equals("0")) {// 咪咕余额支付成功
                        Intent intent = new Intent(context, MiguMoneyPaySuccessActivity.class);
                        intent.putExtra("payRequestParams", payRequestParams);
                        intent.putExtra("payAskResponseParams", payAskResponseParams);
                        context.startActivity(intent);
                    } else if (miguPayResult.get("status").equals("1")) {// 咪咕余额支付失败
                        Intent intent = new Intent(context, MiguMoneyPayFailureActivity.class);
                        intent.putExtra("payRequestParams", payRequestParams);
                        intent.putExtra("payAskResponseParams", payAskResponseParams);
                        context.startActivity(intent);
                    }
                } else {// 签名验证失败
                    // A signature mismatch opens the failure page like status 1, but without code
                    // or message extras.
                    Intent intent = new Intent(context, MiguMoneyPayFailureActivity.class);
                    intent.putExtra("payRequestParams", payRequestParams);
                    intent.putExtra("payAskResponseParams", payAskResponseParams);
                    context.startActivity(intent);
                }
            } else {// code != 200
                // Only this branch adds the server's code and message as extras for the failure
                // page.
                Intent intent = new Intent(context, MiguMoneyPayFailureActivity.class);
                intent.putExtra("payRequestParams", payRequestParams);
                intent.putExtra("payAskResponseParams", payAskResponseParams);
                intent.putExtra("code", miguPayResult.get("code"));
                intent.putExtra("message", miguPayResult.get("message"));
                context.startActivity(intent);
            }
        } catch (XmlPullParserException e) {
            // XML errors are only logged, and no activity is opened.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 余额支付
     */
    public void pay() {
        try {
            MiguMoneyPayConfirmParams miguMoneyPayConfirmParams = new MiguMoneyPayConfirmParams();
            miguMoneyPayConfirmParams.setDigestAlg("MD5");
            miguMoneyPayConfirmParams.setOrderId(payAskResponseParams.getOrderId());
            miguMoneyPayConfirmParams.setPasswd(password);
            miguMoneyPayConfirmParams.setNav("sdk");
            miguMoneyPayConfirmParams.setPassid(payAskResponseParams.getPassid());
            // The sign covers every field set above, passwd included.
            String sign = SignUtil.getSignverify(BeanConvert.toMap(miguMoneyPayConfirmParams), "YOUR_SIGN_KEY");

            // The sign is never set on the params object, so it is appended to the form string by
            // hand below.
            String httpParams = SignUtil.getHttpFormatParams(BeanConvert.toMap(miguMoneyPayConfirmParams));
            // 咪咕支付确认接口地址
            String miguMoenyPayConfirmURL = Global.URL_PAY_ROOT + "/pay/confirm/migu.html";
            // Relies on Global.URL_PAY_ROOT having been set earlier; this method does not look the
            // host up.
            OkHttpUtil.stringEnqueueWithHandlerAndDialog(context,
                    1, httpParams + "&" + "sign"
                            + "=" + sign, miguMoenyPayConfirmURL, "miguMoenyPayConfirm",
                    miguPayConfirm, handler);
        } catch (OkhttpException e) {
        } catch (Exception e) {
        }
    }
}
