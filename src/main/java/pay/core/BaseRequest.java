/*
 * Base for signed requests that also carry extraParams. execute checks the network, lets the
 * subclass fill params, adds common fields and joins them into one header value. It then signs
 * that value with RsaCipher, posts it through LogUploader and hands the reply map to
 * handleResponse. A BaseRequestTimeout reports 102102 if 20 seconds pass first. Unlike
 * BaseAuthRequest, it attaches no btid, sdkversion or rcData.
 */
package pay.core;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public abstract class BaseRequest
{
    public static interface Callback2
    {
        /**
         * 结果回调
         * 
         * @param resultBundled
         *            result data
         */
        public void onResult(Bundle resultBundled);
    }

    protected String authHeaderName;

    protected String type;

    protected String url;

    protected String requestBody;

    protected Map<String, String> params;

    /**
     * Passed to LogUploader.post alongside the header map; execute itself never adds to it.
     */
    protected Map<String, String> extraParams;

    protected Context context;

    protected String appId;

    protected JSONObject logJson;

    protected Callback2 callback;

    private Timer timer;

    public BaseRequest(Context context, String type, String url,
            String authHeaderName, String appId)
    {
        params = new HashMap<String, String>();
        extraParams = new HashMap<String, String>();
        this.url = AppConfig.getDefaultUrl();
        this.authHeaderName = "Authorization";
        logJson = new JSONObject();
        timer = new Timer();

        this.context = context;
        this.type = type;
        this.url = url;
        this.authHeaderName = authHeaderName;
        this.appId = appId;
    }

    protected abstract void prepareParams();

    protected abstract void handleResponse(Map<String, String> map);

    /**
     * Called even when the post returned null, so implementations receive a null response map in
     * that case.
     */
    protected abstract void recordLog(String appId, Map<String, String> map,
            Map<String, String> map2);

    public final void execute(Callback2 callback)
    {
        this.callback = callback;

        boolean networkAvailable = NetworkUtil2.isNetworkAvailable(context);
        if (!networkAvailable)
        {
            // Cancelled here because this early return skips the cancel further down.
            timer.cancel();
            notifyResultCode(102101);
            return;
        }

        prepareParams();

        if ((type == null) || params == null || params.isEmpty())
        {
            // Thrown to the caller rather than reported through the callback; the timer has not
            // been scheduled yet.
            throw new RuntimeException(
                    "mUrl or mParams must not be null or empty");
        }

        StringBuilder sb = new StringBuilder();

        sb.append(type).append(" ");

        if (!params.containsKey("appid"))
        {
            params.put("appid", appId);
        }

        params.put("apptype", "3");

        params.put("Phone_ID", DeviceInfo.getAndroidId(context));
        params.put("clientversion", "1.0");
        TrackPointManager trackPointManager = TrackPointManager
                .getInstance(context);
        TrackPoint trackPoint = trackPointManager.trackPoint;
        params.put("msgid", trackPoint.msgId);

        for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key).append("=\"").append(value).append("\",");
		}
            
        // Same format as BaseAuthRequest: the type, a space, then key="value" pairs joined by
        // commas in HashMap order, e.g. CK appid="a",apptype="3".
        requestBody = new String(sb).substring(0, sb.length() - 1);
        // reports a timeout if the request has not finished within 20 seconds
        timer.schedule(new BaseRequestTimeout(this), 20000L);

        Map<String, String> headerMap = new HashMap<String, String>();
        RsaCipher rsaCipher = RsaCipher.getInstance(context);
        String signature = rsaCipher.sign(requestBody.getBytes());
        headerMap.put(authHeaderName, requestBody);
        headerMap.put("signature", signature);

        SdkLogger.info("mUrl : " + url);
        SdkLogger.info(authHeaderName + " : " + requestBody);
        SdkLogger.info("signature : " + signature);
        Map<String, String> responseMap = LogUploader.post(context, url,
                headerMap, extraParams);

        recordLog(appId, headerMap, responseMap);

        trackPointManager.setLocation(logJson.toString());

        // Cancelled before handling so that the timeout does not fire during handleResponse.
        try {
            timer.cancel();
        } catch (Exception e) {
        }

        if (responseMap != null) {
			handleResponse(responseMap);
		} else {
			SdkLogger.info("response is null");
			notifyResultCode(102220);
		}
    }

    /**
     * Does nothing once callback is null, which the timeout task sets.
     */
    protected final void notifyResultCode(int resultCode)
    {
        if (callback != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("resultCode", resultCode);
			callback.onResult(bundle);
		}
    }
}
