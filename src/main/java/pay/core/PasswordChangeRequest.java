/*
 * Sends a password change under type CP. The constructor RSA-encrypts both passwords and keeps no
 * plain-text copy. prepareParams sends them with the msisdn, and the reply goes through
 * handleBindResult.
 */
package pay.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PasswordChangeRequest extends BaseAuthRequest
{
    private String encOldPassword;
    private String encNewPassword;
    private String msisdn;

    public PasswordChangeRequest(Context context, String msisdn, String oldPassword,
            String newPassword, String appId)
    {
        super(context, "CP", AppConfig.getUserManageUrl(), "UserManage", appId);

        this.msisdn = msisdn;
        encOldPassword = RsaCipher.getInstance(context).encrypt(oldPassword);
        encNewPassword = RsaCipher.getInstance(context).encrypt(newPassword);
    }

    @Override
    protected final void prepareParams()
    {
        // The msisdn goes unencrypted, unlike the passwords.
        params.put("msisdn", msisdn);
        params.put("encoldpasswd", encOldPassword);
        params.put("encpasswd", encNewPassword);

        // Tracks the record under the msisdn.
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getUserManageUrl(), msisdn, null);
    }

    @Override
    protected final void handleResponse(Map<String, String> map)
    {
        handleBindResult(map);
    }

    @Override
    protected final Boolean verifyKs(String passid, String nonce,
            long lifetime, String btid, long sqn, String authHeader, String mac)
    {
        return Boolean.valueOf(false);
    }

    @Override
    protected final void recordLog(String appId, Map<String, String> request, Map<String, String> response)
    {
        try
        {
            logJson.put("appid", appId);
            // An appId shorter than six characters throws here; the catch logs it, and logJson
            // keeps only appid.
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", request.toString());
            // Only resultCode is logged; the request map holds the encrypted passwords, not the
            // plain ones.
            Map map2 = new HashMap();
            map2.put("resultCode", response.get("resultCode"));
            logJson.put("response", map2.toString());
        }
        catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }
}
