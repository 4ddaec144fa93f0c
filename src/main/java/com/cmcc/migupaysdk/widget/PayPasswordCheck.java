/*
 * Sends one payment-password check and turns the reply into a success or fail call on the
 * listener. requestVerifyPasswd hashes the password twice with MD5, AES-encrypts the passid, adds
 * a new 20-character nonce and a signature, and posts the result as the form field "xml" through
 * OkHttpUtil. Replies arrive on the handler, which belongs to the thread that created this object.
 * Each instance keeps only the latest nonce, so it serves one request at a time.
 */
package com.cmcc.migupaysdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.VerifyPasswd;
import com.cmcc.migupaysdk.exception.OkhttpException;
import com.cmcc.migupaysdk.util.AESUtil;
import com.cmcc.migupaysdk.util.BeanConvert;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.OkHttpUtil;
import pay.core.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;
import com.cmcc.migupaysdk.util.UIDUtil;
import com.cmcc.migupaysdk.util.XmlConvert;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class PayPasswordCheck {
	private String password;
	private String passId;
	private Context context;
	private String sign;
	private String passwordurl;
	private String randomNumber;
	private final String tagcheckpassword = "checkpassword";
	private final int checkpassword = 0;
	private PayPasswordCheckListener passwordCheckListener;
	/**
	 * Message codes: checkpassword (0) carries the body text, while 9998 (non-200 status) and 9999
	 * (transport failure) come from OkHttpUtil and also show a toast besides calling fail.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case checkpassword:
				String string = (String) msg.obj;
				parseVerifyPasswordResult(string);
				break;
			case 9998:
				passwordCheckListener.fail(9998, "系统错误");
				Toast.makeText(
						context,
						ResourceUtil.getStringId(context, "system_error"),
						Toast.LENGTH_SHORT).show();
				break;
			case 9999:
				passwordCheckListener.fail(9999, "网络错误");
				Toast.makeText(context,
						ResourceUtil.getStringId(context, "net_error"),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	public PayPasswordCheck(Context context, String passId, String password) {
		this.passId = passId;
		this.password = password;
		this.context = context;
		passwordurl = GlobalParamsUtil.getUrlHost(context)
				+ "/user/verifyNewPasswd.do";
	}

	public void requestVerifyPasswd(PayPasswordCheckListener passwordCheckListener) {
		this.passwordCheckListener = passwordCheckListener;
		VerifyPasswd verifyPasswd = new VerifyPasswd();
		// pass is the MD5 of the raw password; the field then holds the MD5 of pass followed by a
		// fixed suffix.
		String pass = SignUtil.md5(password);
		verifyPasswd.setPassword(SignUtil.md5(pass + "PASSWORD_SALT_PLACEHOLDER"));
		try {
			verifyPasswd.setPassid(AESUtil.encrypt(passId.getBytes(),
					"AES_KEY_PLACEHOLDER"));
		} catch (Exception e1) {
			// If encryption throws, passid stays unset and the request is still sent.
			e1.printStackTrace();
		}
		randomNumber = UIDUtil.generateString(20);
		verifyPasswd.setNonce(randomNumber);
		verifyPasswd.setDigestAlg("MD5");
		verifyPasswd.setPassword(SignUtil.md5(pass + "PASSWORD_SALT_PLACEHOLDER"));
		// The signature covers the bean's fields as mapped here, nonce included, so every field
		// must be set before this line.
		Map<String, String> paramMap = BeanConvert.toMap(verifyPasswd);
		sign = SignUtil.getSignverify(paramMap,
				"SIGN_KEY_PLACEHOLDER");
		try {
			String xml = "xml=" + XmlConvert.BeanToXml(verifyPasswd, sign);
			OkHttpUtil.stringEnqueueWithHandler(OkHttpUtil.Method.POST, xml,
					passwordurl, tagcheckpassword, checkpassword,
					handler);
		} catch (OkhttpException e) {
			e.printStackTrace();
		}
	}

	private void parseVerifyPasswordResult(String xml) {
		try {
			Map<String, String> map = SignUtil.parseXml(xml);
			String code = map.get("code");
			String mess = map.get("message");
			// Success needs code "200", an echoed nonce equal to the one sent, and a valid
			// signature; a nonce mismatch and a bad signature both report 9998.
			if (xml != null && "200".equals(code)) {
				String nonce = map.get("nonce");
				if (randomNumber.equals(nonce)) {
					Boolean flag = SignUtil.verify(map,
							"SIGN_KEY_PLACEHOLDER");
					if (flag) {
						passwordCheckListener.success();
					} else {
						passwordCheckListener.fail(9998, "验签失败");
					}
				} else {
					passwordCheckListener.fail(9998, "验签失败");
				}
			} else if ("9102".equals(code)) {
				passwordCheckListener.fail(9102, "支付密码输入错误");
			} else {
				// A missing or non-numeric code becomes 9998: code "abc" with message "x" gives
				// fail(9998, "x"), and an empty message falls back to "系统错误".
				int failCode;
				try {
					failCode = Integer.parseInt(code);
				} catch (NumberFormatException e) {
					failCode = 9998;
				}
				if (!TextUtils.isEmpty(mess)) {
					passwordCheckListener.fail(failCode, mess);
				} else {
					passwordCheckListener.fail(failCode, "系统错误");
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			passwordCheckListener.fail(9998, "系统错误");
		} catch (IOException e) {
			e.printStackTrace();
			passwordCheckListener.fail(9998, "系统错误");
		}
	}

	public interface PayPasswordCheckListener {
		void success();

		void fail(int code, String msg);
	}

}
