/*
 * Checks the reply to a pay-type query and tells the listener whether a payment password is set.
 * The class never sends a request and never assigns nonce or listener, so a caller must set those
 * public fields before a reply reaches the handler. A reply is accepted only with code 200, the
 * matching nonce and a valid signature. Every rejection, parse error, network failure or system
 * failure calls onError.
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
 * 校验是否设置过支付密码
 * 
 */
public final class UserPayTypeQuery {
	private final String action = "getUserPayType";
	// 用于标识，查询服务器返回的消息类型
	private final int msgType = 1;

	public Context context;
	public String nonce;
	public String userId;
	public PayTypeListener listener;
	boolean hasTypeTwo;
	boolean passwordExists;
	/**
	 * Bound to the Looper of the constructing thread.
	 */
	public Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == msgType) {
				String xmlData = (String)msg.obj;
				try {
					if ("200".equals(SignUtils.parseXml(xmlData).get("code"))) {
						Map<String, String> map = SignUtils.parseXml(xmlData);
						String responseNonce = map.get("nonce");
						if (nonce.equals(responseNonce)) {
							// 响应验签
							boolean verify = SignUtils.verify(map, ConfigKeys.getSecondaryKey());
							if (verify) {
								// 验签成功
								if("1".equals(SignUtils.parseXml(xmlData).get("type"))){
									hasTypeTwo = false;
								}else if("2".equals(SignUtils.parseXml(xmlData).get("type"))){
									hasTypeTwo = true;
								}
								// Only an explicit 0 means no password; a missing or different
								// value counts as existing.
								if("0".equals(map.get("PasswdIsExist"))){
									passwordExists = false;
								}else{
									passwordExists = true;
								}
								listener.onResult(passwordExists);
							} else {
								// 验签失败
								Toast.makeText(context, "验签失败",
										Toast.LENGTH_SHORT).show();
								listener.onError();
							}
						} else {
							// 验签失败
							Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT)
									.show();
							listener.onError();
						}
					} else {
						listener.onError();
					}
				} catch (XmlPullParserException e) {
					SdkLogger.error(e.getLocalizedMessage(), e);
					listener.onError();
				} catch (IOException e) {
					SdkLogger.error(e.getLocalizedMessage(), e);
					listener.onError();
				}
			} else if (msg.what == 9999) {
				// 网络请求失败
				Toast.makeText(context, ResourceUtil.getString(context, "net_error"),
						Toast.LENGTH_SHORT).show();
				listener.onError();
			} else if (msg.what == 9998) {
				// 系统错误
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				listener.onError();
			}
		}
	};

	public UserPayTypeQuery(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	/**
	 * 返回回调接口
	 * 
	 */
	public static interface PayTypeListener {
		public void onResult(boolean needVerifyPassword);

		public void onError();
	}
}
