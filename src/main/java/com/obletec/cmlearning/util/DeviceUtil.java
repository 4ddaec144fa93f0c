/*
 * Static helpers that read phone identifiers through the application context's TelephonyManager.
 * Each read catches runtime failures, such as a SecurityException when the permission is missing.
 * A failed or empty read falls back to a substitute, so callers never get null.
 */
package com.obletec.cmlearning.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obletec.cmlearning.CMLearningApplication;

import java.util.UUID;

/**
 * 设备信息: the ids that go into the request headers.
 */
public class DeviceUtil {

    /**
     * The phone's device id, or the pseudo unique id when the phone gives none or may not be read.
     */
    public static String getDeviceId() {
        String deviceId = null;
        try {
            // Throws SecurityException (a RuntimeException) without phone-state permission; it is
            // logged and treated as no id.
            deviceId = getTelephonyManager().getDeviceId();
        } catch (RuntimeException e) {
            LogUtil.e("DeviceUtil", e);
        }
        // Null and "" both fall back to the build-derived id.
        return TextUtils.isEmpty(deviceId) ? getPseudoUniqueId() : deviceId;
    }

    /**
     * The SIM's subscriber id, or "" when there is none or it may not be read.
     */
    public static String getImsi() {
        String imsi = null;
        try {
            imsi = getTelephonyManager().getSubscriberId();
        } catch (RuntimeException e) {
            LogUtil.e("DeviceUtil", e);
        }
        return imsi == null ? "" : imsi;
    }

    /**
     * An id made from the build values, the same on each run of one device.
     */
    public static String getPseudoUniqueId() {
        // Appends one digit per build string, its length mod 10, to "35"; for example, a BOARD of
        // length 7 adds '7', giving eight characters in all.
        String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        // The UUID's two halves are the two hash codes, so devices with identical build values get
        // the same id.
        return new UUID(devIdShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) CMLearningApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
