package com.zendarel.uem.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存数据类
 */
public final class PreferenceStore {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static PreferenceStore instance = null;

    private PreferenceStore() {

    }

    public static PreferenceStore getInstance(Context paramContext) {
        if (null == instance) {
            instance = new PreferenceStore();
            prefs = paramContext.getSharedPreferences("sputil", 4);
            editor = prefs.edit();
        }
        return instance;
    }

    public static String getAllAppForUninstall() {
        String tmp = prefs.getString("allAppForUninstall", "");
        return tmp;
    }

    public static void setRequestState(int arg) {

        editor.putInt("request_state", arg);
        editor.commit();
    }

    public static void setLastQuestTime(long lastQuestTime) {
        editor.putLong("lastQuestTime", lastQuestTime);
        editor.commit();
    }

    public static void setPostJson(String json) {
        editor.putString("postJson", json);
        editor.commit();
    }

    public static long getLastQuestTime() {
        return prefs.getLong("lastQuestTime", 0);
    }

    public static void setUploadFailedNumber(int uploadFailedNumber) {
        editor.putInt("uploadFailedNumber", uploadFailedNumber);
        editor.commit();
    }

    public static void setUploadFailedTime(long uploadFailedTime) {
        editor.putLong("uploadFailedTime", uploadFailedTime);
        editor.commit();
    }

    public static void setAllAppForUninstall(String uninstallAppJSON) {
        editor.putString("allAppForUninstall", uninstallAppJSON);
        editor.commit();
    }

    public static String getNetType() {
        String tmp = prefs.getString("netType", "");
        return tmp;
    }

    public static void setRetryIntervalTime(long RetryIntervalTime) {
        editor.putLong("RetryIntervalTime", RetryIntervalTime);
        editor.commit();
    }

    public static void setDivInfoJson(String json) {
        editor.putString("divInfoJson", json);
        editor.commit();
    }

    public static String getChannelValue() {
        String tmp = prefs.getString("channelValue", "");
        return tmp;
    }

    public static void setNetType(String s) {
        editor.putString("netType", s);
        editor.commit();
    }

    public static String getKeyValue() {
        String tmp = prefs.getString("keyValue", "");
        return tmp;
    }

    public static void setLocation(String s) {
        editor.putString("location", s);
        editor.commit();
    }

    public static int getUploadFailedNumber() {
        return prefs.getInt("uploadFailedNumber", 0);
    }

    public static void setChannelValue(String channelValue) {
        editor.putString("channelValue", channelValue);
        editor.commit();
    }

    public static long getUploadFailedTime() {
        return prefs.getLong("uploadFailedTime", 0l);
    }

    public static void setKeyValue(String keyValue) {
        editor.putString("keyValue", keyValue);
        editor.commit();
    }

    public static long getRetryIntervalTime() {
        return prefs.getLong("RetryIntervalTime", 0l);
    }

}
