/*
 * Runs the "TPL" login for a user from a third-party account. It sends the openID and its type, a
 * Base64-encoded nickname and head-image URL, and an RSA-encrypted client nonce, then derives a
 * session key from the server's challenge. As in the password flow, the constructor draws the
 * cnonce once and verifyKs reuses it with KeyHandlerNative.generateKeyHttp. Here, though, ha1 is
 * built only from username. The response goes to the inherited auth handling, and recordLog adds
 * the key type and implicit flag.
 */
package pay.core;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class ThirdPartyLoginRequest extends BaseAuthRequest {

    /** 客户端随机值，用于验证KS */
    private String cnonce;

    /** 第三方用户ID */
    private String openId;

    /** 第三方用户nickname */
    private String nickname;
    /** 第三方用户头像地址 */
    private String headImageUrl;
    /** 第三方用户类型 */
    private String openIdType;



    public ThirdPartyLoginRequest(final Context context, final String openId, String openIdType, final String nickname, final String headImageUrl, final String appId) {
        super(context, "TPL", appId);
        this.openId = openId;
        this.openIdType = openIdType;
        // Nickname and image URL are Base64-encoded once here and sent in that form.
        this.nickname = Base64Codec.encodeText(nickname);
        this.headImageUrl = Base64Codec.encodeText(headImageUrl);
        // The nonce is fixed for the life of this request object and must match between
        // prepareParams and verifyKs.
        this.cnonce = StringUtil.md5(Long.toString(new SecureRandom().nextLong()));
    }

    @Override
    protected final void prepareParams() {
        params.put("openID", openId);
        params.put("openIDType", openIdType);
        params.put("nickname", nickname);
        params.put("enccnonce", RsaCipher.getInstance(context).encrypt(cnonce));

        params.put("headImageUrl", headImageUrl);

        // username is an inherited field this class never assigns, so the tracking record gets
        // whatever it holds when prepareParams runs.
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getServiceName(), username, null);
    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        handleAuthResponse(result);
    }

    @Override
    protected final Boolean verifyKs(final String key, final String nonce, final long expires, final String btid, final long sqn,
                                     final String tsExpires, final String ks) {
        // An empty server nonce fails the check without calling the native key code.
        if (TextUtils.isEmpty(nonce)) {
            SdkLogger.info("nonce is null");
            return false;
        } else {
            // ha1 is the MD5 of username, a fixed middle text and username again. No secret goes
            // in, so ha1 depends only on what the inherited username holds when this runs.
            final String ha1 = StringUtil.md5(username + ":auth.example:" + username);
            SdkLogger.info("result : mUname=" + username + ",kslifetime=" + expires + ",sqn=" + sqn);
            return KeyHandlerNative.generateKeyHttp(key, ha1, nonce, cnonce, expires, btid, sqn, tsExpires, ks);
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
            // Key type and implicit flag are logged only when the WWW-Authenticate header is
            // non-empty.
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
            responseParams.put("WWW-Authenticate", result.get("WWW-Authenticate"));
            responseParams.put("mac", result.get("mac"));
            logJson.put("response", responseParams.toString());
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }

    }

}
