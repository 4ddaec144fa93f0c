/*
 * Listens for package install, removal and replace broadcasts and builds an IUUInfo for each one
 * with the package name, label, a version string, an action code and the event time. Install and
 * replace read these values live from the PackageManager. Removal has to look them up in a JSON
 * snapshot of installed apps kept in PreferenceStore, since the package is gone by then. After
 * every handled event the snapshot is rewritten with the current installed list, so the next
 * removal can find the app.
 */
package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zendarel.uem.collector.InstalledAppList;
import com.zendarel.uem.bean.IUUInfo;
import com.zendarel.uem.bean.InstalledAppInfo;
import com.zendarel.uem.util.PreferenceStore;

import java.util.List;

public class AppReceiver extends BroadcastReceiver {
    private static final String TAG = AppReceiver.class.getSimpleName();
    /**
     * Action code of the broadcast being handled: "0" for install, "1" for removal, "2" for
     * replace. It is overwritten on each onReceive before being copied into the info.
     */
    private String flag = "";
    /**
     * Set at the start of every onReceive; until then getProgramNameByPackageName returns an empty
     * string.
     */
    private PackageManager pm;

    /**
     * Stores the current list of installed apps so that a later uninstall can be looked up.
     * The given info itself is not stored.
     */
    private void saveIuuinfo(Context context, IUUInfo iinfo) {
        PreferenceStore.getInstance(context);
        new InstalledAppList();
        List<InstalledAppInfo> applist = InstalledAppList
                .getInstalledApps(context);

        // Replaces the whole snapshot, so an app removed since the last save drops out of it.
        PreferenceStore.setAllAppForUninstall(InstalledAppList
                .toJsonArray(applist));
    }

    /**
     * Returns the app's label from the PackageManager, or an empty string when pm is unset or the
     * lookup throws, for example for an unknown package.
     */
    public String getProgramNameByPackageName(Context context, String packageName) {
        String name = "";
        try {
            if (pm != null) {
                name = name + pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
            }
        } catch (Exception e) {
        }
        return name;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        pm = context.getPackageManager();

        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                flag = "0";
                IUUInfo installInfo = new IUUInfo();
                try {
                    String itemName = intent.getDataString();
                    // The data string has the form "package:<name>", so dropping the first 8
                    // characters leaves the name; "package:com.example.app" becomes
                    // "com.example.app".
                    String installAppName = itemName.substring(8);
                    installInfo.setApplicationPackageName(installAppName);
                    installInfo.setApplicationName(getProgramNameByPackageName(context, installAppName));
                    if (pm != null && pm.getPackageInfo(installAppName, 0).versionName != null) {
                        // Version name and code are joined with no separator, so name "1.2" with
                        // code 5 gives "1.25".
                        String appNameWithVersion = pm.getPackageInfo(installAppName, 0).versionName + pm.getPackageInfo(installAppName, 0).versionCode;
                        installInfo.setApplicationVersionCode(appNameWithVersion);
                    } else {
                        installInfo.setApplicationVersionCode("");
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    installInfo.setApplicationVersionCode("");
                }
                installInfo.setActionType(flag);
                installInfo.setActionHappenTime(String.valueOf(System.currentTimeMillis()));
                new StringBuilder("installInfo：").append(installInfo.toString());
                saveIuuinfo(context, installInfo);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                flag = "1";
                String itemName = intent.getDataString();
                IUUInfo UnInstallInfo;
                String UninstallAppName = itemName.substring(8);
                new InstalledAppList();
                PreferenceStore.getInstance(context);
                // Reads the snapshot saved by an earlier event; the removed package can no longer
                // be queried, so its label and version come only from here.
                List<InstalledAppInfo> installedAppLast = InstalledAppList.parseInstalledApps(PreferenceStore.getAllAppForUninstall());

                UnInstallInfo = null;
                for (int i = 0, count = installedAppLast.size(); i < count; i++) {
                    // Package names are compared ignoring case, and the first match wins.
                    if (UninstallAppName != null && UninstallAppName.equalsIgnoreCase(installedAppLast.get(i).getApplicationPackageName())) {
                        UnInstallInfo = new IUUInfo();
                        UnInstallInfo.setApplicationPackageName(UninstallAppName);
                        UnInstallInfo.setApplicationName(installedAppLast.get(i).getApplicationName());
                        UnInstallInfo.setApplicationVersionCode(installedAppLast.get(i).getApplicationVersionCode());
                        UnInstallInfo.setActionType(flag);
                        UnInstallInfo.setActionHappenTime(String.valueOf(System.currentTimeMillis()));
                        break;
                    }
                }
                // A package missing from the snapshot yields no record, and the snapshot is then
                // not refreshed either.
                if (UnInstallInfo != null) {
                    new StringBuilder("UninstallInfo ：").append(UnInstallInfo.toString());
                    saveIuuinfo(context, UnInstallInfo);
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                flag = "2";
                IUUInfo updateInfo = new IUUInfo();
                try {
                    String itemName = intent.getDataString();
                    String updateAppName = itemName.substring(8);
                    updateInfo.setApplicationPackageName(updateAppName);
                    updateInfo.setApplicationName(getProgramNameByPackageName(context, updateAppName));
                    if (pm != null && pm.getPackageInfo(updateAppName, 0).versionName != null) {
                        String appNameWithVersion = pm.getPackageInfo(updateAppName, 0).versionName + pm.getPackageInfo(updateAppName, 0).versionCode;
                        updateInfo.setApplicationVersionCode(appNameWithVersion);
                    } else {
                        updateInfo.setApplicationVersionCode("");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    updateInfo.setApplicationVersionCode("");
                }
                updateInfo.setActionType(flag);
                updateInfo.setActionHappenTime(String.valueOf(System.currentTimeMillis()));
                new StringBuilder("updateInfo：").append(updateInfo.toString());
                // Only this branch swallows failures from saving the snapshot.
                try {
                    saveIuuinfo(context, updateInfo);
                } catch (Exception e) {
                }
            }
        }
    }
}
