package com.zendarel.uem.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 定时任务管理器
 */
public class AlarmScheduler {

	private static final String TAG = AlarmScheduler.class.getSimpleName();
	private static AlarmScheduler instance = null;
	private static AlarmManager alarmManager;
	private static PendingIntent pendingIntent;

	private AlarmScheduler(Context context) {
		if (null == alarmManager) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}
		if (null == pendingIntent) {
			Intent intent = new Intent("com.android.migu.uem");
			intent.setPackage(context.getPackageName());
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}

	}

	public static synchronized AlarmScheduler getInstance(Context context) {

		if (null == instance) {
			instance = new AlarmScheduler(context);
		}
		return instance;
	}

	// 5秒后触发闹钟，使用的闹钟类型为RTC_WAKEUP
	public static void scheduleAlarm() {

		try {

			alarmManager.cancel(pendingIntent);
			alarmManager.set(AlarmManager.RTC_WAKEUP, (System
					.currentTimeMillis() + (long) 5000), pendingIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end scheduleAlarm

	public static void cancelAlarm() {
		alarmManager.cancel(pendingIntent);
	}

}
