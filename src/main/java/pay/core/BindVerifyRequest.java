/*
 * Builds a "CV_UBD" user-management request that submits a mobile number and a verification code
 * for binding, sending the number only in RSA-encrypted form. The constructor encrypts the number
 * once. prepareParams fills the parameter map and opens a tracking record, and the response goes
 * to the inherited bind-result handling. No session key is derived here, because verifyKs always
 * answers FALSE.
 */
package pay.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class BindVerifyRequest extends BaseAuthRequest {

    /** 已登录用户手机号 */
    private String msisdn;

    /** 加密过的登录用户手机号 */
    private String encMsisdn;

    /** 待绑定用户手机号验证码 */
    private String validCode;

    public BindVerifyRequest(final Context context, final String msisdn, final String validCode, final String appId) {
        super(context, "CV_UBD", AppConfig.getServiceName(), "UserManage", appId);
        this.msisdn = msisdn;
        // The plain number kept in msisdn is used only for the tracking record; only this
        // encrypted form is sent as a parameter.
        this.encMsisdn = RsaCipher.getInstance(this.context).encrypt(msisdn);
        this.validCode = validCode;

    }

    @Override
    protected final void prepareParams() {
        params.put("encmsisdn", encMsisdn);
        params.put("validcode", validCode);

        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getServiceName(), msisdn, null);
    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        handleBindResult(result);
    }

    @Override
    protected final Boolean verifyKs(final String key, final String nonce, final long expires, final String btid, final long sqn,
                                     final String tsExpires, final String ks) {
        // This request never derives a session key, so any challenge check fails unconditionally.
        return Boolean.FALSE;
    }

    @Override
    protected final void recordLog(String appId, Map<String, String> reqparams, Map<String, String> result) {
        try {
            logJson.put("appid", appId);
            // The source id is the first six characters of appId. An appId shorter than six
            // characters throws here, and the catch below only logs it, which leaves logJson
            // partly filled.
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", reqparams.toString());
            Map<String, String> responseParams = new HashMap<>();
            // Only resultCode is copied from the response into the log, so no other response field
            // reaches it.
            responseParams.put("resultCode", result.get("resultCode"));
            logJson.put("response", responseParams.toString());
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }

}
