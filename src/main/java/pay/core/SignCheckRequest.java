/*
 * Checks the app's registration under type CK against the query URL. prepareParams sends only the
 * appid. On 103000, handleResponse parses the Query-Result header with parseAuthHeader and returns
 * sourceid, issipapp, epackage and esign in the callback bundle.
 */
package pay.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class SignCheckRequest extends BaseAuthRequest
{
    /**
     * Kept here for prepareParams because the base class's appId field is private.
     */
    private String appId3 = null;

    public SignCheckRequest(Context context, String appId)
    {
        super(context, "CK", AppConfig.getQueryUrl(), "query", appId);
        appId3 = appId;
    }

    @Override
    protected final void prepareParams()
    {
        // Setting appid here makes execute skip its own appid default.
        params.put("appid", appId3);

        // Passes the inherited username, which this class never sets.
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getQueryUrl(), username, null);
    }

    @Override
    protected final void handleResponse(Map<String, String> response)
    {
        String sourceId = "";
        String isSipApp = "";
        String ePackage = "";
        String eSign = "";

        if (!response.containsKey("resultCode")) {
            notifyResultCode(102222);
        } else {
            int resultCode = Integer.valueOf(response.get("resultCode")).intValue();
            SdkLogger.info("resultCode=" + resultCode);

            if (103000 != resultCode) { notifyResultCode(resultCode); } else {
                // Query-Result is read like an auth header: text up to the first space is dropped,
                // so with no space the whole value is parsed. For example,
                // sourceId="123456",isSipApp="0" gives both keys.
                Map<String, String> queryResultMap = parseAuthHeader(response.get("Query-Result"));

                // Keys are matched case-sensitively: sourceId and isSipApp here, while the bundle
                // uses lowercase keys.
                for (String key : queryResultMap.keySet())
                {
                    String val = queryResultMap.get(key);
                    SdkLogger.info("name :" + val);
                    if ("sourceId".equals(key)) {
                        sourceId = val;
                    } else if ("isSipApp".equals(key)) {
                        isSipApp = val;
                    } else if ("epackage".equals(key)) {
                        ePackage = val;
                    } else if ("esign".equals(key)) {
                        eSign = val;
                    }
                }

                // A missing or empty isSipApp defaults to "1"; the other fields stay empty
                // strings.
                if (TextUtils.isEmpty(isSipApp)) {
                    isSipApp = "1";
                }

                SdkLogger.info("procAppSignCheck, resultCode = " + resultCode + ", sourceId = " + sourceId + ", isSipApp = " + isSipApp + ", epackage = " + ePackage + ", esign = " + eSign);

                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", 103000);
                    bundle.putString("sourceid", sourceId);
                    bundle.putString("issipapp", isSipApp);
                    bundle.putString("epackage", ePackage);
                    bundle.putString("esign", eSign);
                    callback.onResult(bundle);
                }
            }
        }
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
            Map responseLog = new HashMap();
            responseLog.put("resultCode", response.get("resultCode"));
            // Unlike the other request types, Query-Result is logged as well as resultCode.
            responseLog.put("Query-Result", response.get("Query-Result"));
            logJson.put("response", responseLog.toString());
        }
        catch (Exception ex) {
            SdkLogger.error(ex.getLocalizedMessage(), ex);
        }
    }
}
