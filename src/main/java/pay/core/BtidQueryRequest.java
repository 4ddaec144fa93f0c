/*
 * Builds an "LT" request against the query service that sends the btid and sqn stored for a user
 * name. Both values are read from AccountStore when prepareParams runs, not at construction, so
 * they reflect whatever is stored at that moment. The response goes to the inherited bind-result
 * handling, and verifyKs always returns FALSE, so no key is derived.
 */
package pay.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class BtidQueryRequest extends BaseAuthRequest {

    /** 登录用户名 */
    private String mUname;

    public BtidQueryRequest(final Context context, final String mUname, final String appId) {
        super(context, "LT", AppConfig.getQueryServiceName(), "query", appId);
        this.mUname = mUname;

    }

    @Override
    protected final void prepareParams() {
        params.put("btid", AccountStore.getBtid(context, mUname));
        // Concatenating with "" turns the sqn into the string form the parameter map holds.
        params.put("sqn", AccountStore.getSqn(context, mUname) + "");

        // The tracking record uses the query service name, matching the service passed to the base
        // constructor.
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getQueryServiceName(), mUname, null);

    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        handleBindResult(result);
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
            // An appId shorter than six characters makes substring throw, which the catch only
            // logs.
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
