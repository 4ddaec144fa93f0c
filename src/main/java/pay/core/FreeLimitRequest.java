/*
 * Sets an account's free-limit payment setting. The constructor builds the whole request: it
 * encrypts the account id, chooses a finite or infinite limit, stores a fresh nonce and computes
 * the signature. send only serializes and posts the request, so repeated sends reuse the same
 * nonce. The handler passes replies with what msgQuery to handleResponse, which calls onSuccess
 * only for code 200 with the matching nonce and a valid signature, and onFailure otherwise.
 * Network and system errors only show a toast and never reach the listener.
 */
package pay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class FreeLimitRequest
{
    private final String resetType = "resetPayType";
    private final int msgQuery = 2;
    private String sign;
    private Handler handler = new Handler()
    {
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case msgQuery:
                    FreeLimitRequest.this.handleResponse((String)msg.obj);
                    break;
                case 9999:
                    // 网络请求失败
                    Toast.makeText(FreeLimitRequest.this.context,
                        ResourceUtil.getString(FreeLimitRequest.this.context, "net_error"),
                        Toast.LENGTH_SHORT).show();
                    break;
                case 9998:
                    // 系统错误
                    Toast.makeText(FreeLimitRequest.this.context,
                        ResourceUtil.getString(FreeLimitRequest.this.context, "system_error"),
                        Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    String nonce;
    FreeLimitListener listener;
    Context context;
    private String url;
    private ResetPayTypeParams request;

    public FreeLimitRequest(Context context, String accountId, int freeLimitAmout, String type,
        FreeLimitListener listener)
    {
        this.context = context;
        this.listener = listener;

        // The host is read once here, so a later PayPreferences.setUrlHost does not change this
        // instance's url.
        this.url = PayPreferences.getUrlHost(context) + "/query/setFreeLimit.do"; // 请求地址

        this.request = new ResetPayTypeParams();
        try
        {
            // If encryption fails, the error is logged and the request is still built without an
            // IDValue.
            request.setIDValue(AesCipher.encryptEcbHex(accountId.getBytes(), ConfigKeys.getPrimaryKey()));
        }
        catch (Exception e)
        {
        	SdkLogger.error(e.getLocalizedMessage(), e);
        }
        request.setType(type);
        // -1 means no limit: isInfinite is true and limitAmount is left unset. A value of 500
        // gives isInfinite false and limitAmount 500.
        if (-1 == freeLimitAmout)
        {
            request.setIsInfinite("true");
        }
        else
        {
            request.setIsInfinite("false");
            request.setLimitAmount(String.valueOf(freeLimitAmout));
        }
        request.setDigestAlg("MD5"); // 签名算法
        this.nonce = RandomUtil.randomString(20);
        request.setNonce(nonce); // 随机数

        // Signed after every field is set; a field changed later would not be covered by this
        // signature.
        this.sign = SignUtils.sign(BeanMapper.toMap(request), ConfigKeys.getSecondaryKey()); // 签名
    }

    // 发送请求
    public final void send()
    {
        try
        {
        	SdkLogger.debug("FreeLimit", "send to " + url);
        	SdkLogger.debug("FreeLimit", XmlBuilder.build(request, sign));
            // The sign is passed beside the request rather than set on it.
            HttpRequester.send("xml=" + XmlBuilder.build(request, sign), url, msgQuery, handler);
        }
        catch (PayRequestException e)
        {
        	SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }

    protected final void handleResponse(String xmlData) {
    	try {
			SdkLogger.debug("FreeLimit", xmlData);
			Map<String, String> responseMap = SignUtils.parseXml(xmlData);
			// 1. 响应报文的处理
			if ("200".equals(responseMap.get("code"))) {
				// success

				Map<String, String> map = SignUtils.parseXml(xmlData);
				String responseNonce = map.get("nonce");
				// The reply must echo the nonce stored by the constructor, which ties it to this
				// request.
				if (nonce.equals(responseNonce)) {
					// 响应验签
					boolean verify = SignUtils.verify(map,
							ConfigKeys.getSecondaryKey());
					if (verify) {
						// 验签成功
						listener.onSuccess();
					} else {
						//验签失败
						listener.onFailure();
					}
				} else {
					listener.onFailure();
				}
			}else {
				// 响应失败
				listener.onFailure();
			}
		} catch (XmlPullParserException e) {
			// Parse errors are logged and reported as a failure, the same as every other rejected
			// reply.
			SdkLogger.error(e.getLocalizedMessage(),e);
			listener.onFailure();
		} catch (IOException e) {
			SdkLogger.error(e.getLocalizedMessage(),e);
			listener.onFailure();
		}

    }

    /**
     * 返回回调接口
     */
    public static interface FreeLimitListener
    {
    	public void onSuccess();

        public void onFailure();
    }
}
