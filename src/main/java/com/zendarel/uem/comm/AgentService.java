/*
 * Long-running service that reads the key and channel from its start intent, stores them, requests
 * a location and queues an AppOpenTask. The first AppOpenTask calls initInfo, which sets up stored
 * state, the screen receiver and, when the screen is on, the other receivers and the alarm. On
 * destroy it clears the stored open time, tears down the receivers and alarm, then starts itself
 * again.
 */
package com.zendarel.uem.comm;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zendarel.uem.collector.DeviceInfoCollector;
import com.zendarel.uem.location.LocationHelper;
import com.zendarel.uem.util.AlarmScheduler;
import com.zendarel.uem.util.AppUtils;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.PrefsHelper;
import com.zendarel.uem.util.ReceiverRegistry;
import com.zendarel.uem.task.TaskQueue;

import java.util.concurrent.atomic.AtomicBoolean;

public class AgentService extends Service {
	static final String TAG = AgentService.class.getSimpleName();
	private long startTime;

	/**
	 * Makes initInfo run once per service instance; AppOpenTask checks and sets it.
	 */
	AtomicBoolean mInited = new AtomicBoolean(false);

	private PreferenceStore spUtil = null;

	/**
	 * Cancels the alarm and stops the receivers before registering again, so repeated calls do not
	 * stack them; with the screen off only the screen receiver stays registered.
	 */
	final void initInfo() {
		spUtil = PreferenceStore.getInstance(this);
		DeviceInfoCollector.collectDriverInfo(this);
		// Request state starts at 0, the same value ReportManager sets after handling each upload
		// response.
		PreferenceStore.setRequestState(0);
		AlarmScheduler.getInstance(this);
		AlarmScheduler.cancelAlarm();
		ReceiverRegistry.getInstance().stop(this);
		ReceiverRegistry.getInstance();
		ReceiverRegistry.registerScreenReceiver(this);
		PowerManager pm = (PowerManager) getSystemService("power");
		boolean isScreenOn = false;
		// isInteractive is used from API 20 and isScreenOn on older versions.
		if (Build.VERSION.SDK_INT >= 20)
			isScreenOn = pm.isInteractive();
		else {
			isScreenOn = pm.isScreenOn();
		}
		if (isScreenOn) {
			ReceiverRegistry.getInstance().start(this);
			AlarmScheduler.getInstance(this);
			AlarmScheduler.scheduleAlarm();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PrefsHelper.getInstance(this).putLong("AppOpenTime", 0L);
		ReceiverRegistry.getInstance().stop(this);
		AlarmScheduler.getInstance(this);
		AlarmScheduler.cancelAlarm();
		Intent restartIntent = new Intent(this, AgentService.class);
		startService(restartIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The first start records the time, and any later start within 1000 ms of that first start
		// returns before the extras are read.
		if (startTime == 0L) {
			startTime = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - startTime < 1000L) {
			return START_STICKY;
		}
		if (intent == null) {
			// A null intent, as the system passes when restarting a sticky service, is not
			// processed and the service asks not to be restarted.
			return START_NOT_STICKY;
		} else {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String appKey = bundle.getString("appKey");
				String channel = bundle.getString("channel");

				PreferenceStore.getInstance(this);
				PreferenceStore.setKeyValue(appKey);

				String metaChannel = AppUtils.getMetaData(this, "UEM_CHANNEL");
				// A channel that is null or at most one character after trimming falls back to the
				// UEM_CHANNEL manifest meta-data, else "". For example " a " trims to "a", length
				// 1, so it is replaced.
				if (channel == null || channel.trim().length() <= 1) {
					if (!TextUtils.isEmpty(metaChannel)) {
						PreferenceStore.setChannelValue(metaChannel);
					} else {
						PreferenceStore.setChannelValue("");
					}

				} else {
					PreferenceStore.setChannelValue(channel);
				}
			}
			new LocationHelper(this).requestLocation();
			TaskQueue.create(new AppOpenTask(this)).setListener(new EmptyCallback()).start();
		}
		return START_STICKY;
	}

}
