/*
 * Assembles the header map sent with API requests: app and device description, channel, login
 * tokens, a user id, and a hash tied to that id and the app version. getCommonHeaders reads
 * PackageUtil, DeviceUtil, NetworkUtil, UserManager and CMPreferenceManager on each call, so every
 * new map reflects the current login state.
 */
package com.obletec.cmlearning.util;

import android.os.Build;
import android.text.TextUtils;

import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 请求头信息生成类
 * @ClassName: RequestHeaderUtil
 */
public class RequestHeaderUtil {


    /**
     * Sent unchanged as the APIVersion header.
     */
    public static final String API_VERSION = "2.6";
    /**
     * Filled by getUserAgent with version name, device maker and Android release, e.g.
     * "CMLearning/1.2 (maker; android 10)".
     */
    private static final String USER_AGENT = "CMLearning/%1$s (%2$s; android %3$s)";

    /**
     * 获取 ClientHash 信息
     * @Title: getClientHash
     */
    public static String getClientHash(String userid) {
        // Hashes the version name, then the user id when present, then a fixed suffix, and returns
        // base64 of the hash string's bytes; a null id and an empty id give the same value.
        if (!TextUtils.isEmpty(userid))
            return new String(Base64Util.encode(MD5Util.string2MD5(PackageUtil.getVersionName() + userid + "CLIENT_HASH_SALT_PLACEHOLDER").getBytes()));
        else
            return new String(Base64Util.encode(MD5Util.string2MD5(PackageUtil.getVersionName() + "CLIENT_HASH_SALT_PLACEHOLDER").getBytes()));
    }

    /**
     * 获取 Client-Agent 信息
     * @Title: getClientAgent
     */
    public static String getClientAgent() {
        // E.g. version 1.2 on a 1080 by 1920 screen under Android 10 gives
        // "1.2/1080*1920/android_10".
        return PackageUtil.getVersionName() + "/" + UIUtils.getScreenWidth() + "*" + UIUtils.getScreenHeight() + "/android_" + Build.VERSION.RELEASE;
    }

    public static String getUserAgent() {
        return String.format(USER_AGENT, PackageUtil.getVersionName(), Build.MANUFACTURER, Build.VERSION.RELEASE);
    }

    /**
     *
     * 获取请求头信息
     * @Title: getCommonHeaders
     */
    public static Map<String, String> getCommonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Client-Agent", getClientAgent());
        headers.put("APIVersion", API_VERSION);
        headers.put("CMLearningApplication", DeviceUtil.getDeviceId());
        headers.put("terminalUniqueId", DeviceUtil.getDeviceId());
        headers.put("sub_version", "Basic");
        if (NetworkUtil.isWifiAvailable()) {
            headers.put("x-up-bear-type", "WLAN");
        } else {
            headers.put("x-up-bear-type", "UNKNOWN");
        }

        // The channel header is left out when no channel could be found.
        if (!TextUtils.isEmpty(PackageUtil.getUmengChannelFromManifest())) {
            headers.put("X-Channel-Code", PackageUtil.getUmengChannelFromManifest());
        }

        if (!TextUtils.isEmpty(UserManager.getInstance().getTokenId())) {
            headers.put("tokenId", UserManager.getInstance().getTokenId());
        }

        if (!TextUtils.isEmpty(UserManager.getInstance().gettId())) {
            headers.put("tId", UserManager.getInstance().gettId());
        }

        // user-id comes from the logged-in user first, then the stored user id, then the stored
        // visitor id; if all are empty the header is absent.
        if ((null != UserManager.getInstance().getUser()) && !TextUtils.isEmpty(UserManager.getInstance().getUser().getUserId())) {
            headers.put("user-id", "" + UserManager.getInstance().getUser().getUserId());
        } else if (!TextUtils.isEmpty(CMPreferenceManager.getInstance().getUserId())) {
            headers.put("user-id", "" + CMPreferenceManager.getInstance().getUserId());
        } else if (!TextUtils.isEmpty(CMPreferenceManager.getInstance().getVisitorUserId())) {
            headers.put("user-id", "" + CMPreferenceManager.getInstance().getVisitorUserId());
        }

        headers.put("x-AppType", "3");
        headers.put("x-SourceID", "204004");
        // Must run after user-id is chosen, since the hash depends on it; with no user-id it falls
        // back to the id-less form.
        headers.put("ClientHash", getClientHash(headers.get("user-id")));

        // cdrExt is slash-separated: a leading 0, IMSI, Android release, maker, model and MAC
        // address, in that order.
        StringBuilder sb = new StringBuilder();
        sb.append("0").append("/");
        sb.append(DeviceUtil.getImsi()).append("/");
        sb.append(Build.VERSION.RELEASE).append("/");
        sb.append(Build.MANUFACTURER).append("/");
        sb.append(Build.MODEL).append("/");
        sb.append(NetworkUtil.getMacAddress());

        headers.put("cdrExt", sb.toString());
        return headers;
    }


}
