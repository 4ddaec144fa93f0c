/*
 * Keeps a history of network type changes in PreferenceStore as "|"-separated entries of the form
 * "<millis>-<type>", where type is "WIFI", "2G", "3G", "4G" or the no-network marker. On each
 * broadcast, onReceive works out the current type through getCurrentNetType. That method checks
 * Wi-Fi first and falls back to getNetGeneration for a connected mobile network. A new entry is
 * appended only when the type differs from the last stored one.
 */
package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zendarel.uem.util.PreferenceStore;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkReceiver.class.getSimpleName();

    /**
     * Maps the telephony network type to a generation label. It returns the no-network marker when
     * there is no active or available network, no TelephonyManager, a type not listed below, or an
     * exception.
     */
    private String getNetGeneration(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if ((null == activeNetworkInfo) || (!activeNetworkInfo.isAvailable())) {
                return "无网络";
            }
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telManager) {
                int networkType = telManager.getNetworkType();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:// 2G
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";

                    default:
                        return "无网络";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "无网络";
    }

    /**
     * A connected Wi-Fi network takes precedence over mobile, so with both up the result is
     * "WIFI"; if neither is connected the no-network marker is returned.
     */
    public String getCurrentNetType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (netWorkInfo != null && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return "WIFI";
            } else if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED) {
                return getNetGeneration(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "无网络";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceStore.getInstance(context);
        String networkInfo = PreferenceStore.getNetType();
        // With no history yet, the first entry is always stored, even when there is no network.
        if ("".equals(networkInfo) || networkInfo == null) {
            String currentNetType = getCurrentNetType(context);
            String defaultNetInfo;
            if (currentNetType.equals("无网络")) {
                defaultNetInfo = System.currentTimeMillis() + "-" + currentNetType;
            } else {
                defaultNetInfo = System.currentTimeMillis() + "-" + currentNetType;
            }
            PreferenceStore.setNetType(defaultNetInfo);
        } else {
            try {
                String currentNetType = getCurrentNetType(context);
                // While offline nothing is appended, so a drop in connectivity leaves no entry in
                // the history.
                if (!currentNetType.equals("无网络")) {
                    if (networkInfo.contains("|")) {
                        String[] split = networkInfo.split("\\|");
                        int length = split.length;
                        // Only the last entry matters: for "1000-WIFI|2000-4G" the last part is
                        // "2000-4G", and the type after its first "-" is "4G".
                        String reallyInfo = split[length - 1];
                        int index = reallyInfo.indexOf("-");
                        String netType = reallyInfo.substring(index + 1);
                        // A repeated broadcast with an unchanged type, compared ignoring case,
                        // leaves the history as it is.
                        if (currentNetType.equalsIgnoreCase(netType)) {
                            return;
                        } else {
                            // Appends a new entry; for example "1000-WIFI" plus a later 4G
                            // connection gives "1000-WIFI|3000-4G", so the string only grows.
                            PreferenceStore.setNetType(networkInfo + "|" + System.currentTimeMillis() + "-" + currentNetType);
                        }
                    } else {
                        // A single entry such as "1000-WIFI" is parsed the same way, without
                        // splitting.
                        int index = networkInfo.indexOf("-");
                        String netType = networkInfo.substring(index + 1);
                        if (currentNetType.equalsIgnoreCase(netType)) {
                            return;
                        } else {
                            PreferenceStore.setNetType(networkInfo + "|" + System.currentTimeMillis() + "-" + currentNetType);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        new StringBuilder("Cache network type:").append(PreferenceStore.getNetType());
    }
}
