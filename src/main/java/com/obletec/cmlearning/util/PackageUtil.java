/*
 * Reads the app's own installed package through the application context's PackageManager, finds
 * the distribution channel from asset file names, and checks whether another package is installed.
 * Version lookups never throw: failures are logged and give null or 0. The channel is kept in the
 * static field channel after the first successful read, so later callers, including the request
 * header builder, get the same value without listing assets again.
 */
package com.obletec.cmlearning.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obletec.cmlearning.CMLearningApplication;

/**
 * 版本管理类
 * @ClassName: PackageUtil
 */
public class PackageUtil {
    public static final String TAG = PackageUtil.class.getSimpleName();

    /**
     * Null until getUmengChannelFromAssets finds a value; any non-empty value is then returned as
     * is for the rest of the process.
     */
    public static String channel = null;


    /**
     * 返回版本名称
     * @Title: getVersionName
     */
    public static String getVersionName() {
        // Stays null if the package lookup fails, so callers must accept a null version name.
        String versionName = null;
        try {
            PackageManager pm = CMLearningApplication.getContext().getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(CMLearningApplication.getContext().getPackageName(), 0);
            versionName = packInfo.versionName;

        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return versionName;
    }

    /**
     * 得到软件的版本号码
     * @Title: getVersionCode
     */
    public static int getVersionCode() {
        // Stays 0 if the lookup fails, so 0 means unknown rather than a real version.
        int versionCode = 0;
        try {
            PackageManager pm = CMLearningApplication.getContext().getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(CMLearningApplication.getContext().getPackageName(), 0);
            versionCode = packInfo.versionCode;

        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return versionCode;
    }

    /**
     * 取 umeng 渠道号（从 assets 中读取）
     * @Title: getUmengChannelFromManifest
     */
    public static String getUmengChannelFromManifest() {
        return getUmengChannelFromAssets();
    }


    /**
     * 获取渠道
     * @Title: getUmengChannelFromAssets
     */
    public static String getUmengChannelFromAssets() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        try {
            String[] fs = CMLearningApplication.getContext().getAssets().list("channel");
            // Every asset under channel is checked and the last name starting with "cid_" wins;
            // e.g. "cid_A01" gives "A01". If none match, channel stays null and the next call
            // lists the assets again.
            for (String s : fs) {
                if (s.startsWith("cid_")) {
                    channel = s.replace("cid_", "");
                }
            }
        } catch (Exception e) {
            // The fixed fallback is used only when listing fails, and it is then cached like a
            // found value.
            channel = "J0000001";
        }
        return channel;
    }


    /**
     * 检测指定的应用是否已安装
     * @Title: isAppInstalled
     */
    public static boolean isAppInstalled(final String packageName) {
        try {
            PackageManager pm = CMLearningApplication.getContext().getPackageManager();
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into false.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return (null != info);
        } catch (Exception e) {

        }
        return false;
    }


}
