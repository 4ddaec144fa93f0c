/*
 * Singleton that builds one upload payload from stored records and applies the server's answer.
 * buildReportJson needs the device record (type 101) and timestamps (type 505), then adds
 * open/close records (202), events (404) and page links (303) when present. handleUploadResponse
 * clears those records and counters on code "200" and otherwise counts a failure with a retry
 * interval; after a success, a failure or a JSON error it resets the request state to 0.
 */
package com.zendarel.uem.comm;

import android.content.Context;

import com.zendarel.uem.collector.DeviceInfoCollector;
import com.zendarel.uem.storage.UemDataStore;
import com.zendarel.uem.util.NetworkUtils;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.PrefsHelper;
import com.zendarel.uem.statistics.event.EventManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {
    static {
        ReportManager.class.getSimpleName();
    }
    private static ReportManager instance;
    /**
     * Only the context passed to the first getInstance call is kept; later contexts are ignored.
     */
    private Context context;

    private ReportManager(Context context) {
        this.context = context;
    }

    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager(context);
        }
        return instance;
    }

    /**
     * Run for each failed upload: raises the failure count by one, stamps the failure time and
     * sets the retry interval from NetworkUtils.
     */
    private void updateSession() {
        PreferenceStore.getInstance(this.context);

        PreferenceStore.setUploadFailedNumber(1 + PreferenceStore.getUploadFailedNumber());

        PreferenceStore.setUploadFailedTime(System.currentTimeMillis());

        PreferenceStore.setRetryIntervalTime(NetworkUtils.getUploadInterval());
    }

    /**
     * Returns "" when there is no device record or it cannot be built, and null when there are no
     * timestamps; otherwise the JSON holds DevInfo with a Time array plus OCInfo, Events and
     * PageLinked where records exist. For example timestamps "1000" and "2000" give
     * "Time":[1000,2000].
     */
    public final String buildReportJson() {

        JSONObject finishJson = new JSONObject();
        // Only the first device record is used; any others are ignored.
        List<String> deviceInfoList = UemDataStore.getInstance(this.context).queryByType(101);
        if (deviceInfoList.size() <= 0) {
            return "";
        }

        String deviceInfo = deviceInfoList.get(0);

        try {
            JSONObject deviceInfoJson = new JSONObject(deviceInfo);
            List<String> times = UemDataStore.getInstance(this.context).queryByType(505);
            // 没有时间戳记录时不生成上报数据
            if (times.size() <= 0) {
                return null;
            }
            JSONArray finishArray = new JSONArray();
            for (int i = 0; i < times.size(); i++) {
                // Each timestamp must parse as a long; one bad entry makes the whole build return
                // "".
                finishArray.put(Long.parseLong(times.get(i)));
            }
            deviceInfoJson.put("Time", finishArray);
            finishJson.put("DevInfo", deviceInfoJson);
        } catch (Exception e) {
            return "";
        } finally {
            // Device info is collected again whether the build succeeds, returns early or fails.
            DeviceInfoCollector.collectDriverInfo(this.context);
        }
        List<String> infos = null;

        try {
            infos = UemDataStore.getInstance(this.context).queryByType(202);
            if (infos.size() > 0) {
                JSONArray finishArray = new JSONArray();
                for (int i = 0; i < infos.size(); i++) {
                    // Unparseable open/close entries are skipped one at a time, so one bad record
                    // does not drop the whole array.
                    try {
                        finishArray.put(new JSONObject(infos.get(i)));
                    } catch (Exception ignored) {
                    }
                }
                finishJson.put("OCInfo", finishArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            EventManager.getInstance();
            infos = UemDataStore.getInstance(this.context).queryByType(404);
            if (infos.size() > 0) {
                JSONArray finishArray = new JSONArray();
                for (int i = 0; i < infos.size(); i++) {
                    try {
                        finishArray.put(new JSONObject(infos.get(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finishJson.put("Events", finishArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            infos = UemDataStore.getInstance(this.context).queryByType(303);
            if (infos.size() > 0) {
                JSONArray finishArray = new JSONArray();
                for (int i = 0; i < infos.size(); i++) {
                    try {
                        // Each page-link record is parsed as a JSON array, so PageLinked is an
                        // array of arrays.
                        finishArray.put(new JSONArray(infos.get(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finishJson.put("PageLinked", finishArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new StringBuilder("\u4e0a\u4f20\u6570\u636e:").append(finishJson.toString());
        String reportJson = finishJson.toString();
        return reportJson;


    }

    /**
     * A null or empty response, a code other than "200", a missing code or unparseable JSON each
     * count as one failure through updateSession.
     */
    public final void handleUploadResponse(String response) {
        PreferenceStore.getInstance(this.context);

        try {

            if ((response == null) || (response.equals(""))) {
                updateSession();
            } else {
                JSONObject finishJson;

                finishJson = new JSONObject(response);
                String uploadCode = finishJson.getString("code");
                if (uploadCode.equals("200")) {
                    // On success the last request time is stamped, the net type, location, stored
                    // device JSON and post JSON are set to "", the retry interval becomes 0, the
                    // four record types are deleted and the open counter returns to 0.
                    PreferenceStore.setLastQuestTime(System.currentTimeMillis());
                    PreferenceStore.getInstance(this.context);
                    PreferenceStore.setNetType("");

                    String newLocation = "";
                    PreferenceStore.getInstance(this.context);
                    PreferenceStore.setLocation(newLocation);


                    PreferenceStore.getInstance(this.context);
                    PreferenceStore.setRetryIntervalTime(0L);
                    PreferenceStore.getInstance(this.context);
                    PreferenceStore.setDivInfoJson(newLocation);
                    UemDataStore.getInstance(this.context).deleteByType(404);
                    UemDataStore.getInstance(this.context).deleteByType(303);
                    UemDataStore.getInstance(this.context).deleteByType(202);
                    UemDataStore.getInstance(this.context).deleteByType(505);
                    PrefsHelper.getInstance(this.context).putInt("openTimes", 0);

                    PreferenceStore.setPostJson(newLocation);
                } else {
                    updateSession();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            updateSession();
        }
        // Runs after success, failure and JSON errors alike.
        PreferenceStore.setRequestState(0);
    }
}
