/*
 * Confirms a payment with the user's password and opens the result screen. confirmPay copies the
 * order id and passid from the earlier ask response, signs the parameters and posts them as a
 * query string with the signature appended. The handler routes the reply, what 0, to
 * handleResponse. That method needs code 200 and a valid signature, then starts
 * MiguMoneyPayResultActivity with the returned status and both parameter objects. Unlike the other
 * requests, no nonce is sent or checked here. Failures only show a toast or write a log entry;
 * there is no callback.
 */
package pay.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MiguMoneyPayResultActivity;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class PayConfirmHelper
{
    /**
     * The handler is bound to the Looper of the thread that creates this helper, and replies are
     * handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Matches requestCode, the what value that confirmPay passes to HttpRequester.
                case 0: // response
                    try
                    {
                        PayConfirmHelper.this.handleResponse((String)msg.obj);
                    }
                    catch (PayDataException e)
                    {
                        SdkLogger.error(e.getLocalizedMessage(), e);
                    }
                    break;
                case 9999:
                    //网络请求失败
                    Toast.makeText(context, "网络失败", Toast.LENGTH_SHORT).show();
                    break;
                case 9998:
                    //系统错误
                    Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must stay equal to the case in the handler, or replies are ignored.
     */
    private final int requestCode = 0;

    Context context;
    protected PayRequestParams payRequest;
    protected PayAskResponseParams payAskResponse;
    private String passwd;

    public PayConfirmHelper(Context context, PayRequestParams payRequest, PayAskResponseParams payAskResponse, String passwd)
    {
        this.context = context;
        this.passwd = passwd;
        this.payRequest = payRequest;
        this.payAskResponse = payAskResponse;
    }

    protected final void handleResponse(String xmlData) throws PayDataException
    {
        try
        {
            Map<String, String> map = SignUtils.parseXml(xmlData);
            if ("200".equals(map.get("code")))
            {
                //success
                //响应验签
            	boolean verify = SignUtils.verify(map, ConfigKeys.getSecondaryKey());
                if (verify)
                {
                    //验签成功之后进入支付结果页面 
                    String status = (String)map.get("status");
                    
                    Intent intent = new Intent(context,MiguMoneyPayResultActivity.class);
                    
                    intent.putExtra("status", status);
                    // Both objects travel in the Intent, so their types are Serializable or
                    // Parcelable.
                    intent.putExtra("payRequestParams", payRequest);
                    intent.putExtra("payAskResponseParams", payAskResponse);
                    context.startActivity(intent);
                }
                else
                {
                    Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                //fail
                Toast.makeText(context, map.get("message"), Toast.LENGTH_SHORT).show();
            }
        }
        catch (XmlPullParserException e)
        {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
        catch (IOException e1)
        {
            SdkLogger.error(e1.getLocalizedMessage(), e1);
        }
    }

    public final void confirmPay()
    {
        try
        {
            MiguMoneyPayConfirmParams request = new MiguMoneyPayConfirmParams();
            request.setDigestAlg("MD5"); //加密算法
            request.setOrderId(payAskResponse.getOrderId()); //计费网关订单号
            request.setPasswd(passwd); //咪咕账号对应的密码
            request.setNav("sdk");
            request.setPassid(payAskResponse.getPassid()); //交易流水号
            
            // The request does not change between the two toMap calls, so the signature covers
            // exactly the parameters in the query string; the signature is appended as its own
            // sign parameter.
            String sign = SignUtils.sign(BeanMapper.toMap(request), ConfigKeys.getSecondaryKey());
            
            String xml = SignUtils.buildQueryString(BeanMapper.toMap(request));
            
            // Reads GlobalParams.urlHost directly rather than through PayPreferences.getUrlHost,
            // so the host must already have been loaded or set.
            String url = GlobalParams.urlHost + "/pay/confirm/migu.html"; //请求地址
            HttpRequester.send(context, 1, xml + "&sign=" + sign, url, requestCode, (Handler)this.handler);
        }
        catch (PayRequestException e)
        {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
        catch (Exception ex)
        {
            SdkLogger.error(ex.getLocalizedMessage(), ex);
        }
    }

}
