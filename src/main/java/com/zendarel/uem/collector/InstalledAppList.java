/*
 * Converts between the device's non-system installed packages and a JSON array string of
 * InstalledAppInfo records. The records use the short keys APN, AN, AVC and IN. getInstalledApps
 * builds the list, toJsonArray serializes it and parseInstalledApps turns the string back into
 * records.
 */
package com.zendarel.uem.collector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zendarel.uem.bean.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstalledAppList {


	/**
	 * Skips packages flagged FLAG_SYSTEM and any package whose label or fields throw. Versions use
	 * the same "name|code" or "1.0" rule as createOCInfo. A null context gives an empty list.
	 */
	public static List getInstalledApps(Context context){
		List appList=new ArrayList();
		if(context!=null) {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0, packLen = packages.size(); i < packLen; i++) {
				PackageInfo packageInfo = packages.get(i);
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
				try {
					StringBuilder appName = new StringBuilder();
					appName.append(packageInfo.applicationInfo.loadLabel(context.getPackageManager()));
					InstalledAppInfo driverInfo = new InstalledAppInfo();
					String packageName = packageInfo.packageName;
					String versionName = packageInfo.versionName;
					String versionCode = String.valueOf(packageInfo.versionCode);
					driverInfo.setApplicationPackageName(packageName);
					driverInfo.setApplicationName(appName.toString());
					if (versionName == null || (versionName != null && versionName.equals("null")))
						versionName = "1.0";
					else versionName = versionName + "|" + versionCode;
					driverInfo.setApplicationVersionCode(versionName);
					appList.add(driverInfo);
				} catch (Exception e) {
				}
			}
		}
		return appList;
	}


	/**
	 * Every element must be an InstalledAppInfo, because the cast sits outside the try and a
	 * failure would propagate. An entry whose put fails is left out of the array.
	 */
	public static String toJsonArray( List appList){
		JSONArray data=new JSONArray();
		for(int i=0,len=appList.size();i<len;i++){
			JSONObject json=new JSONObject();
			InstalledAppInfo info=(InstalledAppInfo)appList.get(i);
			try {
				json.put("APN", info.getApplicationPackageName());
				json.put("AN", info.getApplicationName());
				json.put("AVC", info.getApplicationVersionCode());
				json.put("IN", info.getIsNew());
				data.put(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return String.valueOf(data);
	}


	/**
	 * A missing APN, AN or AVC, or malformed text, raises JSONException. That stops parsing and
	 * returns only the entries read so far. A missing IN becomes "".
	 */
	public static List parseInstalledApps(String str){
		List appList=new ArrayList();
		try {
			JSONArray data=new JSONArray(str);
			for(int i=0,len=data.length();i<len;i++){
				JSONObject json=data.getJSONObject(i);
				InstalledAppInfo info=new InstalledAppInfo();
				info.setApplicationPackageName(json.getString("APN"));
				info.setApplicationName(json.getString("AN"));
				info.setApplicationVersionCode(json.getString("AVC"));
				info.setIsNew(json.optString("IN"));
				appList.add(info);
			}
		} catch (JSONException e) {}
		return appList;
	}


}
