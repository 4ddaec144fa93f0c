/*
 * Extends BaseAuthRequest with type "WP" and ties each request to a client nonce made once per
 * instance. The nonce goes through RsaCipher.encrypt and is sent as "kek". Later, the server's
 * nonce and key data are checked against that same nonce in KeyHandlerNative, while recordLog
 * builds a summary of the request and response.
 */
package pay.core;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class WpAuthTask extends BaseAuthRequest {

    /**
     * 随机的客户端校验信息
     */
    private String cnonce;

    private String sipAppFlag;

    public WpAuthTask(Context context, String isSipApp, String apId) {
        super(context, "WP", apId);
        this.sipAppFlag = isSipApp;
        // A random 64-bit value is digested with StringUtil.digest, so each task has its own
        // cnonce, fixed for its lifetime.
        String strRmd = StringUtil.digest(Long.toString(new SecureRandom().nextLong()));
        cnonce = strRmd;
    }

    @Override
    protected void prepareParams() {
        String encrypPwd = RsaCipher.getInstance(context).encrypt(cnonce);
        params.put("kek", encrypPwd);
        params.put("isSipApp", sipAppFlag);
        // 保存埋点信息
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getAppId(),
                username, null);
    }

    @Override
    protected void handleResponse(Map<String, String> httpRes) {
        super.handleAuthResponse(httpRes);
    }

    @Override
    protected Boolean verifyKs(String ks, String nonce, long kslifetime, String BTID, long expirydate,
                               String keyIntInfo, String MAC) {
        Boolean result;
        // An empty or null server nonce fails verification without calling the native check.
        if (TextUtils.isEmpty(nonce)) {
            SdkLogger.info("nonce is null");
            result = false;
        } else {
            SdkLogger.info("result : nonce=" + nonce + ",btid=" + BTID
                    + ",mac=" + MAC + ",kslifetime=" + kslifetime);
            // This is the same cnonce that prepareParams encrypted, so both steps must run on this
            // one instance.
            result = KeyHandlerNative.generateKeyWap2(ks, nonce, cnonce, kslifetime, BTID, expirydate, keyIntInfo, MAC);
        }
        return result;
    }

    @Override
    protected void recordLog(String srcAppid, Map<String, String> reqParams,
            Map<String, String> httpRes) {
        try {
            logJson.put("appid", srcAppid);
            // Needs an app id of at least 6 characters; a shorter one throws, is caught below, and
            // leaves logJson with only appid set.
            logJson.put("sourceid", srcAppid.substring(0, 6));
            logJson.put("request", reqParams.toString());

            Map<String, String> logRespMap = new HashMap<String, String>();
            String resultCode = httpRes.get("resultCode");
            logRespMap.put("resultCode", resultCode);
            String authHeader = httpRes.get("WWW-Authenticate");
            // ksType and isDefaultRegister are logged only when the response carries a
            // WWW-Authenticate header, taken from its authtype and implicit parameters.
            if (!StringUtil.isEmpty(authHeader)) {
                Map<String, String> authParams = parseAuthHeader(authHeader);
                String ksType = authParams.get("authtype");
                String implicit = authParams.get("implicit");
                logJson.put("ksType", ksType);
                logJson.put("isDefaultRegister", implicit);
            }

            // Only resultCode, the auth header and mac are copied into the logged response, not
            // the full map.
            logRespMap.put("WWW-Authenticate", httpRes.get("WWW-Authenticate"));
            logRespMap.put("mac", httpRes.get("mac"));
            logJson.put("response", logRespMap.toString());
        } catch (Exception e) {
            SdkLogger.info(e.getLocalizedMessage(), e);
        }
    }
}
