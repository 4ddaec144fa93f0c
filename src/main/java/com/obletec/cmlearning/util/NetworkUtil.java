/*
 * Static network helpers built on the application context: one checks for any connected network,
 * one checks for connected WiFi specifically, and one reads the wlan0 MAC address through a shell
 * command.
 */
package com.obletec.cmlearning.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.cmlearning.CMLearningApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class NetworkUtil {

    /**
     * False when the INTERNET permission is not granted or the active network is missing or not
     * connected.
     */
    public static boolean isNetworkAvailable() {

        boolean netState = false;
        int result = CMLearningApplication.getContext().checkCallingOrSelfPermission("android.permission.INTERNET");

        if (result == PackageManager.PERMISSION_GRANTED){
            ConnectivityManager connMgr =
                    (ConnectivityManager) CMLearningApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isConnected()) {
                netState = true;
            }
        }

        return netState;
    }

    /**
     * Checks the WiFi network itself, so it can be true even when another network is the active
     * one.
     */
    public static boolean isWifiAvailable() {
        boolean netState = false;
        int result = CMLearningApplication.getContext().checkCallingOrSelfPermission("android.permission.INTERNET");
        if (result == PackageManager.PERMISSION_GRANTED){
            ConnectivityManager connMgr =
                    (ConnectivityManager) CMLearningApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnected()) {
                netState = true;
            }
        }
        return netState;
    }

    /**
     * Runs cat on the wlan0 address file and returns its first line trimmed, or "unknown" if there
     * is no output or an IOException.
     */
    public static String getMacAddress() {
        String macSerial = "unknown";
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");

            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Stops at the first line read or at the end of the stream.
            while (str!=null) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            // 赋予默认值
            macSerial = "unknown";
            ex.printStackTrace();
        }
        return macSerial;
    }
}
