/*
 * Queries a user's profile by login id, sent RSA-encrypted, and turns a successful response into a
 * callback Bundle. On result code 103000 it parses Query-Result as JSON. The nickname is
 * Base64-decoded, msisdn and email are RSA-decrypted when present, and avatar and implicit are
 * copied as given. Other codes go to notifyResultCode, and a missing code becomes 102222. verifyKs
 * always returns FALSE.
 */
package pay.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserQueryRequest extends BaseAuthRequest {

    /** 登录用户 */
    private String loginId;
    /** 加密过的登录用户 */
    private String encLoginId;

    public UserQueryRequest(final Context context, final String loginId, final String appId) {
        super(context, "QU", AppConfig.getServiceName(), "UserManage", appId);
        this.loginId = loginId;
        // Encrypted once here; the plain loginId is kept only as the tracking key.
        this.encLoginId = RsaCipher.getInstance(this.context).encrypt(loginId);

    }

    @Override
    protected final void prepareParams() {
        params.put("encloginid", encLoginId);
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getServiceName(), loginId, null);
    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        // These defaults mean any field the JSON parsing does not reach is sent to the callback as
        // an empty string.
        String avatar = "";
        String nickname = "";
        String msisdn = "";
        String email = "";
        String implicit = "";

        // A response without resultCode is reported as 102222 and no bundle is built.
        if (!result.containsKey("resultCode")) {
            notifyResultCode(102222);
        } else {
            int rc = Integer.valueOf(result.get("resultCode"));
            SdkLogger.info("resultCode=" + rc);
            if (103000 != rc) {
                notifyResultCode(rc);
            } else {
                String queryResult = result.get("Query-Result");
                // A malformed Query-Result is only logged. The callback still gets 103000, with
                // the fields filled before the failure and empty strings for the rest.
                try {
                    // 响应正文进行JSON解析
                    JSONObject json = new JSONObject(queryResult);
                    // 用户昵称(BASE64字符串)
                    String nicknameBase64 = json.optString("nickname");
                    // optString gives "" for a missing key, so an absent nickname is decoded from
                    // an empty string.
                    nickname = Base64Codec.decodeText(nicknameBase64);
                    // 用户头像URL
                    avatar = json.optString("avatar");
                    // 是否自动注册标志
                    implicit = json.optString("implicit");
                    String msisdnEnc = json.optString("msisdn");
                    String emailEnc = json.optString("email");

                    // An absent or empty msisdn is left as "" without trying to decrypt it.
                    if (TextUtils.isEmpty(msisdnEnc)) {
                        msisdn = "";
                    }
                    else {
                        // This reads the same "msisdn" value already held in msisdnEnc.
                        msisdn = RsaCipher.getInstance(context).decrypt(json.optString("msisdn"));
                    }

                    if (TextUtils.isEmpty(emailEnc)) {
                        email = "";
                    }
                    else {
                        email = RsaCipher.getInstance(context).decrypt(json.optString("email"));
                    }
                } catch (JSONException e) {
                    SdkLogger.error(e.getLocalizedMessage(), e);
                }
                // With no callback, the parsed profile is dropped.
                if (callback != null) {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", rc);
                    bundle.putString("avatar", avatar);
                    bundle.putString("nickname", nickname);
                    bundle.putString("msisdn", msisdn);
                    bundle.putString("email", email);
                    bundle.putString("implicit", implicit);
                    callback.onResult(bundle);
                }

            }
        }
    }

    @Override
    protected final Boolean verifyKs(final String key, final String nonce, final long expires, final String btid, final long sqn,
                                     final String tsExpires, final String ks) {
        return Boolean.FALSE;
    }

    @Override
    protected final void recordLog(String appId, Map<String, String> reqparams, Map<String, String> result) {
        try {
            logJson.put("appid", appId);
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", reqparams.toString());
            Map<String, String> responseParams = new HashMap<>();
            responseParams.put("resultCode", result.get("resultCode"));
            // Query-Result is logged as received, so the log holds the raw JSON text.
            responseParams.put("Query-Result", result.get("Query-Result"));
            logJson.put("response", responseParams.toString());
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }

}
