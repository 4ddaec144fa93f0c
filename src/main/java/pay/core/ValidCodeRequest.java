/*
 * Asks the user-management service to send an SMS verification code ("VC") for a mobile number and
 * message type. An RSA-encrypted client nonce drawn once in the constructor goes along with the
 * request. verifyKs always returns FALSE, though, so here the nonce feeds no key derivation. The
 * response goes to the inherited bind-result handling.
 */
package pay.core;

import android.content.Context;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class ValidCodeRequest extends BaseAuthRequest {

    /** 客户端随机值 */
    private String cnonce;
    /** 用户手机号 */
    private String msisdn;
    /** 短信类型 */
    private String msgType;

    public ValidCodeRequest(final Context context, final String msisdn, final String msgType, final String appId) {
        super(context, "VC", AppConfig.getServiceName(), "UserManage", appId);
        this.msisdn = msisdn;
        this.msgType = msgType;
        // The nonce is the MD5 of a random long's decimal text, fixed for this request object.
        this.cnonce = StringUtil.md5(Long.toString(new SecureRandom().nextLong()));

    }

    @Override
    protected final void prepareParams() {
        // 用户手机号
        params.put("msisdn", msisdn);
        // msgType is sent as given, with no check on its value.
        params.put("msgtype", msgType);
        params.put("enccnonce", RsaCipher.getInstance(context).encrypt(cnonce));

        // This is the one request that passes a non-null fourth argument to prepareRecord: the
        // message type.
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getServiceName(), msisdn, msgType);

    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        handleBindResult(result);
    }

    @Override
    protected final Boolean verifyKs(final String key, final String nonce, final long expires, final String btid, final long sqn,
                                     final String tsExpires, final String ks) {
        // Requesting a code derives no session key, so any challenge check fails.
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
