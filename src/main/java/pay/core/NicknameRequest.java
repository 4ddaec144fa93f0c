/*
 * Sends a nickname change under type NS. The constructor RSA-encrypts the login id and
 * Base64-encodes the nickname, and prepareParams places both into params. The reply goes through
 * handleBindResult.
 */
package pay.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class NicknameRequest extends BaseAuthRequest
{
    private String loginId;
    private String encLoginId;

    private String nickname;
    private String encNickname;

    public NicknameRequest(Context context, String loginId, String nickname, String appId)
    {
        super(context, "NS", AppConfig.getUserManageUrl(), "UserManage", appId);
        this.loginId = loginId;
        encLoginId = RsaCipher.getInstance(context).encrypt(loginId);

        this.nickname = nickname;
        // Base64, not RSA, so the nickname is encoded but not encrypted.
        encNickname = Base64Codec.encodeText(nickname);
    }

    @Override
    protected final void prepareParams()
    {
        params.put("encloginid", encLoginId);
        params.put("nickname", encNickname);

        // Tracks the record with the plain login id.
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getUserManageUrl(), loginId, null);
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
        try
        {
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
