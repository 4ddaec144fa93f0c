package com.zendarel.uem.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zendarel.uem.receiver.AlarmReceiver;
import com.zendarel.uem.receiver.ScreenReceiver;

/**
 * 广播接收器注册
 */
public final class ReceiverRegistry {

	private static ReceiverRegistry instance = null;
	private AlarmReceiver alarmReceiver;

	public static ReceiverRegistry getInstance() {
		if (instance == null) {
			instance = new ReceiverRegistry();
		}
		return instance;
	}

	// 注册屏幕状态广播
	public static void registerScreenReceiver(Context context) {
		ScreenReceiver mScreenReceiver = new ScreenReceiver();
		IntentFilter mScreenFilter = new IntentFilter();
		mScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
		mScreenFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(mScreenReceiver, mScreenFilter);

	}

	public final void stop(Context context) {

		try {
			if (null != alarmReceiver)
				context.unregisterReceiver(alarmReceiver);

			AlarmScheduler.getInstance(context);
			AlarmScheduler.cancelAlarm();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end stop

	public final void start(Context context) {

		try {

			alarmReceiver = new AlarmReceiver();
			IntentFilter mDateTimeFilter = new IntentFilter();
			mDateTimeFilter.addAction("com.android.migu.uem");
			mDateTimeFilter.addAction(Intent.ACTION_DATE_CHANGED);
			mDateTimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(alarmReceiver, mDateTimeFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(alarmReceiver, mDateTimeFilter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}// end start
}
