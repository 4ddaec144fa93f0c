package com.zendarel.uem.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机网络工具类
 */
public class NetworkUtils {

	@SuppressWarnings("unused")
	private static final String TAG = NetworkUtils.class.getSimpleName();

	public static String formatNow() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"");
		return dateFormat.format(new Date());
	}

	// 判断网络连接
	public static boolean isNetworkAvailable(Context context) {
		try {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {
				boolean isNetWorkAvaliable = cm.getActiveNetworkInfo()
						.isAvailable();

				return isNetWorkAvaliable;
			} else {

				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 设置上传游标间隔时间0~9分钟
	public static long getUploadInterval() {

		int num = 10;
		long col = (int) (Math.random() * (num)) * 60 * 1000;
		new StringBuilder("---Returned upload Interval time---").append(
				col / 60l / 1000l);
		return col;

	}

}
