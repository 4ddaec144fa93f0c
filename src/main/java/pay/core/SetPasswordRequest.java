/*
 * Sets the account's payment password. The constructor builds and signs the request and stores the
 * nonce, url and sign in fields. send posts the request, and the handler passes replies with what
 * msgType to onResponse. onResponse calls onSuccess only for a non-null reply with code 200, the
 * matching nonce and a valid signature, and onFailure for everything else, including parse errors.
 * Network and system errors only show a toast and do not reach the listener.
 */
package pay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 设置支付密码
 * */
public final class SetPasswordRequest 
{
	/** 响应消息的what值 */
    private final int msgType = 1;

    Context context;

    String nonce;
    
	/**
	 * Bound to the Looper of the constructing thread, which is where onResponse then runs.
	 */
	public Handler handler = new Handler()
    {
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case msgType:
                    onResponse((String)msg.obj);
                    break;
                case 9999:
                    //网络请求失败
                    Toast.makeText(context, ResourceUtil.getString(context, "net_error"), Toast.LENGTH_SHORT).show();
                    break;
                case 9998:
                    //系统错误
                    Toast.makeText(context,ResourceUtil.getString(context, "system_error"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    public String sign;
    public String url;
    public SetPasswdParams request;
    PasswordListener listener;
    
    public SetPasswordRequest(Context context, String accountId, final String password, PasswordListener listener)
    {
    	this.context = context;
    	this.listener = listener;
    	
        // The host is read once, at construction.
        this.url = PayPreferences.getUrlHost(context) + "/usercenter/userSetPwdNew.do"; //请求地址
        
        request = new SetPasswdParams();
        request.setDigestAlg("MD5"); //加密算法
        this.nonce = RandomUtil.randomString(20);
        request.setNonce(nonce); //生成随机数
        try
        {
            // If encryption fails, the error is logged and the request goes out without an
            // IDValue.
            request.setIDValue(AesCipher.encryptEcbHex(accountId.getBytes(), ConfigKeys.getPrimaryKey()));
        }
        catch (Exception e)
        {
        	SdkLogger.error(e.getLocalizedMessage(), e);
        }
        // The plain password is never sent: it is MD5-hex hashed, the tertiary key is appended,
        // and the result is hashed again. The signature is computed afterwards, so it covers this
        // hash.
        request.setPassword(SignUtils.md5Hex(SignUtils.md5Hex(password) + ConfigKeys.getTertiaryKey()));
        //生成签名
        this.sign = SignUtils.sign(BeanMapper.toMap(request), ConfigKeys.getSecondaryKey());
    }
    
    /** Sends the request; the answer comes to the listener. */
    public final void send()
    {
        try
        {
            // Repeated sends reuse the nonce and sign made in the constructor.
            HttpRequester.send("xml=" + XmlBuilder.build(request, sign), url, msgType, handler);
        }
        catch (PayRequestException e)
        {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * 处理服务器响应,校验随机数及签名
     * @param xmlData 响应报文
     */
    private void onResponse(String xmlData)
    {
    	// A null reply skips parsing and is reported as a failure; otherwise the XML is parsed
    	// once to check the code and again to read the fields.
    	try{
    		//判空解析xml
    		if(xmlData!=null && "200".equals(SignUtils.parseXml(xmlData).get("code"))){
    			Map<String, String> map = SignUtils.parseXml(xmlData);
                String responseNonce = map.get("nonce");
                // Rejects any reply that does not echo this request's nonce.
                if (nonce.equals(responseNonce))
                {
                    //响应验签
                	boolean verify = SignUtils.verify(map, ConfigKeys.getSecondaryKey());
                    if (verify)
                    {
                        //验签成功
    					listener.onSuccess();
                    }
                    else
                    {
                    	listener.onFailure();
                    }
                }
                else
                {
                	listener.onFailure();
                }
    		}
    		else{
    			listener.onFailure();
    		}
    	}catch(XmlPullParserException e){
    		SdkLogger.error(e.getLocalizedMessage(), e);
    		listener.onFailure();
    	}catch(IOException e){
    		SdkLogger.error(e.getLocalizedMessage(), e);
    		listener.onFailure();
    	}
    }
    
    
    /**
     * 返回回调接口
     */
    public static interface PasswordListener
    {
        public void onSuccess();
        public void onFailure();
    }

}
