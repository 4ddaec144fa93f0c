package com.zendarel.uem.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import pay.core.SignUtils;

/**
 * 应用工具类
 */
public class AppUtils {

	@SuppressWarnings("unused")
	private static final String TAG = AppUtils.class.getSimpleName();

	// 返回待解密的配置串
	public static String getKeyChars() {

		return "01234567ABCDEFGH";

	}

	// 读取应用的meta-data值
	public static String getMetaData(Context context, String key) {
		String string = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			string = appInfo.metaData != null ? (String) appInfo.metaData
					.get(key) : "";
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
			e.getMessage();
		}

		return string;
	}

	public static String digest(String s) {

		return s == null ? null : SignUtils.md5Hex(s);
	}

}
