/*
 * Runs the "DUP" authentication step: it sends a user name, a verification code and an
 * RSA-encrypted client nonce, then derives a session key from the server's challenge. The
 * constructor draws the cnonce once. prepareParams sends it encrypted, and verifyKs passes the
 * same plain value to KeyHandlerNative.generateKeyHttpRetry, so both must run on the same
 * instance. The response goes to the inherited auth handling, and recordLog also pulls the key
 * type and implicit-registration flag out of the WWW-Authenticate header.
 */
package pay.core;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class DuplicateVerifyRequest extends BaseAuthRequest {

    /** 验证码 */
    private String verificationCode;

    /** 客户端随机值，用于验证KS */
    private String cnonce;

    /**
     * Passed through unchanged as the isSipApp parameter.
     */
    private String isSipApp;

    public DuplicateVerifyRequest(final Context context, final String mUname, final String verificationCode, String isSipApp, final String appId) {
        super(context, "DUP", appId);
        this.username = mUname;
        this.verificationCode = verificationCode;
        this.isSipApp = isSipApp;
        // The nonce is the MD5 of a random long's decimal text and stays fixed for the life of
        // this request object.
        this.cnonce = StringUtil.md5(Long.toString(new SecureRandom().nextLong()));
    }

    // 参数设置
    @Override
    protected final void prepareParams() {
        // 登录用户名
        params.put("username", username);
        // 验证码
        params.put("verificationcode", verificationCode);
        // Only the encrypted form is sent; the plain cnonce stays in the field for verifyKs.
        params.put("enccnonce", RsaCipher.getInstance(context).encrypt(cnonce));
        params.put("isSipApp", isSipApp);

        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getAltServiceName(), username, null);
    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        handleAuthResponse(result);
    }

    @Override
    protected final Boolean verifyKs(final String key, final String nonce, final long expires, final String btid, final long sqn,
                                     final String tsExpires, final String ks) {
        // An empty or null server nonce means there is no challenge to answer, so the check fails
        // without calling the native key code.
        if (TextUtils.isEmpty(nonce)) {
            SdkLogger.info("nonce is null");
            return false;
        } else {
            // ha1 is the MD5 of the user name, a fixed middle text and the verification code
            // joined by colons. The code takes the place the password holds in
            // PasswordLoginRequest.
            final String ha1 = StringUtil.md5(username + ":auth.example:" + verificationCode);
            SdkLogger.info("result : kslifetime=" + expires);
            return KeyHandlerNative.generateKeyHttpRetry(key, ha1, nonce, cnonce, expires, btid, sqn, tsExpires, ks);
        }
    }

    @Override
    protected final void recordLog(String appId, Map<String, String> reqparams, Map<String, String> result) {
        try {
            logJson.put("appid", appId);
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", reqparams.toString());
            Map<String, String> responseParams = new HashMap<>();
            responseParams.put("resultCode", result.get("resultCode"));

            // The header may be absent. ksType and isDefaultRegister are added only when it is
            // non-empty, taken from the "authtype" and "implicit" entries of parseAuthHeader.
            String auth = (String) result.get("WWW-Authenticate");

            String authtype = "";
            String implicit = "";
            if (!StringUtil.isEmpty(auth)) {
                Map<String, String> authInfo = parseAuthHeader(auth);

                authtype = (String) authInfo.get("authtype");
                implicit = (String) authInfo.get("implicit");
                logJson.put("ksType", authtype);
                logJson.put("isDefaultRegister", implicit);
            }
            // The raw header and mac are logged either way; a missing key is logged as null.
            responseParams.put("WWW-Authenticate", result.get("WWW-Authenticate"));

            responseParams.put("mac", result.get("mac"));

            logJson.put("response", responseParams.toString());
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }

}
