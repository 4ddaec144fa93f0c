/*
 * Builds a "UG" user-management request that carries a mobile number and an RSA-encrypted
 * password. Unlike most of the request classes, it calls prepareRecord in the constructor, so
 * prepareParams only fills the two parameters. The response goes to the inherited bind-result
 * handling, and verifyKs always returns FALSE because no key is derived.
 */
package pay.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class UserInfoRequest extends BaseAuthRequest {

    /** 用户手机号 */
    private String msisdn;

    /** 加密的登录密码 */
    private String encPassword;

    public UserInfoRequest(final Context context, final String msisdn, final String password, final String appId) {
        super(context, "UG", AppConfig.getServiceName(), "UserManage", appId);
        this.msisdn = msisdn;
        // The plain password is not kept; only the encrypted form is held for prepareParams.
        this.encPassword = RsaCipher.getInstance(this.context).encrypt(password);

        // The tracking record is keyed by the plain number and opened at construction time.
        TrackPointManager.getInstance(this.context).prepareRecord(type, AppConfig.getServiceName(), msisdn, null);
    }

    @Override
    protected final void prepareParams() {
        // 手机号
        params.put("msisdn", msisdn);
        // 加密的登录密码
        params.put("encpasswd", encPassword);

    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        handleBindResult(result);

    }

    @Override
    protected final Boolean verifyKs(final String key, final String nonce, final long expires, final String btid, final long sqn,
                                     final String tsExpires, final String ks) {
        // This request derives no session key, so any challenge check fails.
        return Boolean.FALSE;
    }

    @Override
    protected final void recordLog(String appId, Map<String, String> reqparams, Map<String, String> result) {
        try {
            logJson.put("appid", appId);
            // If appId is shorter than six characters, substring throws and the catch only logs
            // it.
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", reqparams.toString());
            Map<String, String> responseParams = new HashMap<>();
            responseParams.put("resultCode", result.get("resultCode"));
            logJson.put("response", responseParams.toString());
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }

}
