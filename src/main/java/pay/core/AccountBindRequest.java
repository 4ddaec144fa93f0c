/*
 * Sends an account-bind request under type BD. The constructor RSA-encrypts the user id and the
 * new number up front. prepareParams puts them, with the plain verification code, into the base
 * params map for execute to sign and post. The reply goes through handleBindResult.
 */
package pay.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AccountBindRequest extends BaseAuthRequest
{
    private String encNewMsisdn;

    private String userId;
    private String encUserId;

    private String validCode;

    private String newMsisdn;

    public AccountBindRequest(Context context, String userId, String newMsisdn, String validCode, String appId)
    {
        // BD starts the request body, which is sent to the user-manage URL in a header named
        // UserManage.
        super(context, "BD", AppConfig.getUserManageUrl(), "UserManage", appId);

        this.userId = userId;
        encUserId = RsaCipher.getInstance(context).encrypt(this.userId);

        this.newMsisdn = newMsisdn;
        encNewMsisdn = RsaCipher.getInstance(context).encrypt(this.newMsisdn);

        this.validCode = validCode;
    }

    @Override
    protected final void prepareParams()
    {
        params.put("encID", encUserId);
        params.put("encmsisdnNew", encNewMsisdn);
        params.put("validcode", validCode);

        // The tracking record uses the plain userId, not the encrypted one.
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getUserManageUrl(), userId, null);
    }

    @Override
    protected final void handleResponse(Map<String, String> map)
    {
        handleBindResult(map);
    }

    @Override
    protected final Boolean verifyKs(String passid, String nonce, long lifetime, String btid, long sqn, String authHeader, String mac)
    {
        return Boolean.valueOf(false);
    }

    @Override
    protected final void recordLog(String appId, Map<String, String> request, Map<String, String> response)
    {
        try {
            logJson.put("appid", appId);
            // An appId shorter than six characters throws here; the catch logs it, and logJson
            // keeps only appid.
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", request.toString());
            // Only resultCode is logged from the response.
            Map map2 = new HashMap();
            map2.put("resultCode", response.get("resultCode"));
            logJson.put("response", map2.toString());
        }
        catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }
}
