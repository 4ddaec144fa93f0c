/*
 * Connects Java callers to native code from the khmigu library, which creates and stores
 * credentials and returns tokens and secrets. Most public wrappers pass the username through
 * StringUtil.encodeString before handing it to a private native method, so the native side works
 * on that encoded form. getToken first looks up a pass id in AccountStore and skips the native
 * call when there is none. getSecretByIndex maps a fixed set of integer indexes to native getters
 * and Base64-decodes what they return. initNativeEnv is the entry that hands the app key to native
 * code.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.text.TextUtils;

import pay.core.AccountStore;
import pay.core.Base64Codec;
import pay.core.SdkLogger;
import pay.core.StringUtil;

public class KeyHandlerNative {
	static {
		// Runs once, when the class is first initialised; if the library cannot be loaded, class
		// initialisation fails and no method here can be used.
		System.loadLibrary("khmigu");
	}

	public static void initNativeEnv(String appkey) {
		SdkLogger.debug("initNativeEnv: "+appkey);
		initNative(appkey);
	}
	
	public static void deleteUserInfo(String username) {
		// The native side receives the StringUtil.encodeString form of the name, the same form the
		// key-generation wrappers pass, not the raw name.
		deleteUserInfoNative(StringUtil.encodeString(username));
	}

	public static String getToken(Context ctx, String username, String clientid, long secquence) {
		SdkLogger.info("uname[" + username + "], sourceid[" + clientid + "], sqn[" + secquence + "].");
		// The token is tied to the pass id stored for this user, not to the username; a missing or
		// empty pass id leaves token as the empty string and skips native code.
		String passid = AccountStore.getPassId(ctx, username);
		SdkLogger.info("passid[" + passid + "]");
		String token = "";
		if(!TextUtils.isEmpty(passid)){
			// The encoded pass id fills the native hashUsername parameter, while the raw pass id
			// fills unikey and clientid fills sourceid.
			token = getTokenNative(StringUtil.encodeString(passid), passid, clientid, secquence);
		}
		// the token itself is a credential and is not written to the log
		SdkLogger.info("token[" + (TextUtils.isEmpty(token) ? "" : "***") + "].");
		// An empty result and the literal text "null" from native code both mean no token, and
		// both are reported to callers as null.
		if (TextUtils.isEmpty(token) || "null".equals(token)) {
			return null;
		}
		// Drops the last character of the native result, so a native value "abcX" comes back as
		// "abc" and a one-character value becomes the empty string.
		return token.substring(0, token.length() - 1);
	}

	/**
	 * 调用本地方法为短信认证生成凭证
	 */
	public static boolean generateKeySms(String username, String clientId,
			String timeStamp, long random, String authCode, long sequence,
			String subId, String appVer) {
		// Only the username is encoded; authCode, subId and the other arguments reach native code
		// unchanged, and its boolean result is returned as is.
		return generateKeyHTTPSms(StringUtil.encodeString(username), clientId,
				timeStamp, random, authCode, sequence, subId, appVer);
	}

	/**
	 * 调用本地方法为wap2.0认证生成凭证
	 */
	public static boolean generateKeyWap2(String username, String clientId,
			String timeStamp, long random, String randomseq, long sequence,
			String userpwd, String appVer) {
		return generateKeyWap(StringUtil.encodeString(username), clientId,
				timeStamp, random, randomseq, sequence, userpwd, appVer);
	}

	/**
	 * 调用本地方法为HTTP认证生成凭证
	 */
    public static boolean generateKeyHttp(String username, String unikey,
            String clientId, String timeStamp, long random, String randomseq,
            long sequence, String userpwd, String appVer) {
        // Encodes the username and calls generateKeyHTTPNative with the remaining arguments in the
        // same order.
        return generateKeyHTTPNative(StringUtil.encodeString(username), unikey,
                clientId, timeStamp, random, randomseq, sequence, userpwd,
                appVer);
    }

	/**
	 * Gives the same result as generateKeyHttp for the same arguments, because it encodes the
	 * username the same way and calls the same native method.
	 */
	public static boolean generateKeyHttpRetry(String username, String unikey,
			String clientId, String timeStamp, long random, String randomseq,
			long sequence, String userpwd, String appVer) {
		String passId = StringUtil.encodeString(username);
		return generateKeyHTTPNative(passId, unikey, clientId, timeStamp,
				random, randomseq, sequence, userpwd, appVer);
	}


	private native static boolean deleteUserInfoNative(String hashUsername);
	
	private native static void initNative(String appKey);

	private native static String getTokenNative(String hashUsername,
                String unikey, String sourceid, long sequence);

	private native static boolean generateKeyHTTPNative(String username,
			String unikey, String clientId, String timeStamp, long random,
			String randomseq, long sequence, String userpwd, String appVer);

	private native static boolean generateKeyHTTPSms(String username,
			String clientId, String timeStamp, long random, String authCode,
			long sequence, String subId, String appVer);

	private native static boolean generateKeyWap(String username,
			String clientId, String timeStamp, long random, String randomseq,
			long sequence, String userpwd, String appVer);

	/**
	 * Each of these getters returns Base64 text; being private, they are called only from
	 * getSecretByIndex, which decodes them.
	 */
	private native static String getSecret1();

	private native static String getSecret2();

	private native static String getSecret3();

	private native static String getSecret4();

	private native static String getSecret5();

	private native static String getSecret6();

	private native static String getSecret7();

	private native static String getSecret8();

	private native static String getSecret9();

	private native static String getSecretA();

	private native static String getSecretB();

	private native static String getSecretC();

	private native static String getSecretD();

	private native static String getSecretE();

	private native static String getPaySecret1();

	private native static String getPaySecret2(); 

	private native static String getPaySecretE(); 

	private native static String getPaySecretG1();

	private native static String getPaySecretG2();

	private native static String getPaySecretG3();

	private native static String getPaySecretG4();

	private native static String getPaySecretG5();

	/**
	 * Returns decoded text for indexes 1 to 13 and 21 to 29, and null for any other index,
	 * including 0, negatives and 14 to 20. Every case returns from inside its try block, so cases
	 * never fall through into one another.
	 */
	public static String getSecretByIndex(int index) {
		switch (index) {
		case 1:
			try {
				// new String turns the decoded bytes into text with the platform default charset.
				return new String(Base64Codec.decodeBase64(getSecret1()));
			} catch (Exception e) {
				// A failing native call or decode breaks out of the switch to the final return
				// null instead of trying the next case.
				break;
			}
		case 2:
			try {
				return new String(Base64Codec.decodeBase64(getSecret2()));
			} catch (Exception e) {
				break;
			}
		case 3:
			try {
				return new String(Base64Codec.decodeBase64(getSecret3()));
			} catch (Exception e) {
				break;
			}
		case 4:
			try {
				return new String(Base64Codec.decodeBase64(getSecret4()));
			} catch (Exception e) {
				break;
			}
		case 5:
			try {
				return new String(Base64Codec.decodeBase64(getSecret5()));
			} catch (Exception e) {
				break;
			}
		case 6:
			try {
				return new String(Base64Codec.decodeBase64(getSecret6()));
			} catch (Exception e) {
				break;
			}
		case 7:
			try {
				return new String(Base64Codec.decodeBase64(getSecret7()));
			} catch (Exception e) {
				break;
			}
		case 8:
			try {
				return new String(Base64Codec.decodeBase64(getSecret8()));
			} catch (Exception e) {
				break;
			}
		case 9:
			try {
				return new String(Base64Codec.decodeBase64(getSecret9()));
			} catch (Exception e) {
				break;
			}
		case 10:
			try {
				return new String(Base64Codec.decodeBase64(getSecretA()));
			} catch (Exception e) {
				break;
			}
		case 11:
			try {
				return new String(Base64Codec.decodeBase64(getSecretB()));
			} catch (Exception e) {
				break;
			}
		case 12:
			try {
				return new String(Base64Codec.decodeBase64(getSecretC()));
			} catch (Exception e) {
				break;
			}
		case 13:
			try {
				return new String(Base64Codec.decodeBase64(getSecretD()));
			} catch (Exception e) {
				break;
			}
		case 21:
			try {
				return new String(Base64Codec.decodeBase64(getPaySecret1()));
			} catch (Exception e) {
				break;
			}
		case 22:
			try {
				return new String(Base64Codec.decodeBase64(getPaySecret2()));
			} catch (Exception e) {
				break;
			}
		case 23:
			try {
				return new String(Base64Codec.decodeBase64(getPaySecretE()));
			} catch (Exception e) {
				break;
			}
		case 24:
			try {
				return new String(Base64Codec.decodeBase64(getPaySecretG1()));
			} catch (Exception e) {
				break;
			}
		case 25:
			try {
				return new String(Base64Codec.decodeBase64(getPaySecretG2()));
			} catch (Exception e) {
				break;
			}
		case 26:
			try {
				return new String(Base64Codec.decodeBase64(getPaySecretG3()));
			} catch (Exception e) {
				break;
			}
		case 27:
			try {
				return new String(Base64Codec.decodeBase64(getPaySecretG4()));
			} catch (Exception e) {
				break;
			}
		case 28:
			try {
				return new String(Base64Codec.decodeBase64(getPaySecretG5()));
			} catch (Exception e) {
				break;
			}
		case 29:
			try {
				// Index 29 reads getSecretE, outside the order that maps 10 to 13 onto getSecretA
				// to getSecretD.
				return new String(Base64Codec.decodeBase64(getSecretE()));
			} catch (Exception e) {
				break;
			}
		default:
			return null;
		}
		// Reached only when the call in one of the cases throws.
		return null;
	}
}
