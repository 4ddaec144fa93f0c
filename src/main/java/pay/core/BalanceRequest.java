/*
 * Queries an account's balance and reports it through BalanceListener. query stores the listener
 * and a fresh nonce in fields, encrypts the account id, signs the request and posts it. The reply
 * comes back to the handler, which parses the XML and needs code 200, the same nonce and a valid
 * signature before it passes the four counts on. Network (9999) and system (9998) failures and
 * rejected replies show a toast and call onError. The handler reads nonce and listener, so query
 * must run before any reply can arrive.
 */
package pay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class BalanceRequest {
	private final String action = "getmigu";
	// 用于标识，查询服务器返回的消息类型
	private final int msgType = 0;

	Context context;
	private String accountId;
	/**
	 * Bound to the Looper of the thread that builds this object, so replies are handled on that
	 * thread; any what value other than msgType, 9999 or 9998 is ignored.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == msgType) {
				String xmlData = (String) msg.obj;
				try {
					Map<String, String> map = SignUtils.parseXml(xmlData);
					if ("200".equals(map.get("code"))) {
						String responseNonce = map.get("nonce");
						// The echoed nonce must equal the one query stored. Once a later query has
						// replaced it, a reply to an earlier query fails here, and a missing nonce
						// compares as unequal.
						if (nonce.equals(responseNonce)) {
							// 响应验签
							boolean verify = SignUtils.verify(map,
									ConfigKeys.getSecondaryKey());
							if (verify) {
								// 验签成功
								Long miguTotalCount = Long.parseLong(map
										.get("miguTotalCount"));
								Long miguMoneyCount = Long.parseLong(map
										.get("miguMoneyCount"));
								// The bonus is derived, not sent: a total of 150 with 100 paid
								// gives 50.
								Long miguBonusCount = miguTotalCount
										- miguMoneyCount;
								Long expireTotal = Long.parseLong(map
										.get("expireTotal"));

								listener.onBalance(miguTotalCount,
										miguMoneyCount, miguBonusCount,
										expireTotal);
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
						// 响应失败
						Toast.makeText(context, map.get("message"),
								Toast.LENGTH_SHORT).show();
						listener.onError();
					}
				} catch (XmlPullParserException | IOException e) {
					// A parse failure only shows a toast; onError is not called on this path, so
					// the listener hears nothing.
					Toast.makeText(context, "xml解析错误", Toast.LENGTH_SHORT).show();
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
	String nonce;
	BalanceListener listener;

	public BalanceRequest(Context context, String accountId) {
		this.context = context;
		this.accountId = accountId;
	}

	/*
	 * 请求咪咕账户余额
	 * 
	 * @param listener 回调接口
	 */
	public final void query(BalanceListener listener) {
		try {
			// 定义回调对象为全局变量，供handler使用
			this.listener = listener;

			MiguMoneyRemainingRequestParams request = new MiguMoneyRemainingRequestParams();
			request.setDigestAlg("MD5");
			String userId = accountId;
			// The account id is encrypted with the primary key, while the signature below uses the
			// secondary key.
			request.setIDValue(AesCipher.encryptEcbHex(userId.getBytes(),
					ConfigKeys.getPrimaryKey()));
			// A new 20-character nonce is made on every call and kept so the handler can match the
			// reply.
			this.nonce = RandomUtil.randomString(20);
			request.setNonce(nonce);
			// Signed before setSign is called, so the signature covers the other fields and not
			// itself.
			String sign = SignUtils.sign(BeanMapper.toMap(request),
					ConfigKeys.getSecondaryKey());
			request.setSign(sign);
			String xml = XmlBuilder.build(request);

			// The XML travels as the value of a single form field named xml.
			xml = "xml=" + xml;

			String url = PayPreferences.getUrlHost(context) + "/query/queryBalanceAvailableNew.do"; // 请求地址
			HttpRequester.send(xml, url, msgType, handler);

		} catch (PayRequestException e1) {
			// Every failure while building or sending is only logged; the listener is not called.
			SdkLogger.error(e1.getLocalizedMessage(), e1);
		} catch (IOException e2) {
			SdkLogger.error(e2.getLocalizedMessage(), e2);
		} catch (Exception e3) {
			SdkLogger.error(e3.getLocalizedMessage(), e3);
		}

	}

	/**
	 * 返回回调接口
	 */
	public static interface BalanceListener {
		// 总数，咪咕币数，赠送数（总数减咪咕币数），过期总数
		public void onBalance(Long miguTotalCount, Long miguMoneyCount,
				Long miguBonusCount, Long expireTotal);

		public void onError();
	}
}
