/*
 * Queries the server for device identity under type QG. The constructor reads IMEI, IMSI, WLAN MAC
 * and a pseudo-unique id through DeviceInfo, and prepareParams sends them. handleResponse decrypts
 * customerid from the Query-Result JSON and returns it with deviceid and deviceidtype.
 */
package pay.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoRequest extends BaseAuthRequest
{
    private String deviceImei;
    private String deviceImsi;
    private String macAddress;
    private String pseudoUniqueId;

    public DeviceInfoRequest(Context context, String appId)
    {
        super(context, "QG", AppConfig.getUserManageUrl(), "UserManage", appId);

        // The values are captured at construction, not when execute runs.
        deviceImei = DeviceInfo.getDeviceId2(context);
        deviceImsi = DeviceInfo.getSubscriberIdOrNull(context);
        macAddress = DeviceInfo.getWlanMac();
        pseudoUniqueId = DeviceInfo.getDeviceUuid();
    }

    @Override
    protected final void prepareParams()
    {
        params.put("ostype", "0");

        // Empty or null identifiers are left out. pseudouniqueid is always added; if it is null,
        // the body carries the text null.
        if (!TextUtils.isEmpty(deviceImei)) {
            params.put("imei", deviceImei);
        }
        if (!TextUtils.isEmpty(deviceImsi)) {
            params.put("imsi", deviceImsi);
        }
        if (!TextUtils.isEmpty(macAddress)) {
            params.put("mac", macAddress);
        }

        params.put("pseudouniqueid", pseudoUniqueId);
    }

    @Override
    protected final void handleResponse(Map<String, String> response)
    {
        String customerId = "";
        String deviceId = "";
        String deviceIdType = "";

        if (!response.containsKey("resultCode")) {
            notifyResultCode(102222);
        } else {
            int resultCode = Integer.valueOf(response.get("resultCode")).intValue();
            SdkLogger.info("resultCode=" + resultCode);

            // Any code other than 103000 is reported on its own.
            if (103000 != resultCode) { notifyResultCode(resultCode); } else {
                String queryResult = response.get("Query-Result");

                try {
                    // On a JSONException the remaining fields keep their empty defaults, the
                    // callback still gets 103000, and any field read before the error is kept.
                    JSONObject json = new JSONObject(queryResult);
                    String queryCustomerId = json.optString("customerid");
                    // customerid arrives encrypted and is decrypted through RsaCipher.
                    customerId = RsaCipher.getInstance(context).decrypt(queryCustomerId);

                    deviceId = json.optString("deviceid");

                    deviceIdType = json.optString("deviceidtype");
                } catch (JSONException e) {
                    SdkLogger.error(e.getLocalizedMessage(), e);
                }

                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", resultCode);
                    bundle.putString("customerid", customerId);
                    bundle.putString("deviceid", deviceId);
                    bundle.putString("deviceidtype", deviceIdType);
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

    /**
     * Logs nothing, so logJson stays empty for this request type.
     */
    @Override
    protected final void recordLog(String appId, Map<String, String> request, Map<String, String> response)
    {
    }
}
