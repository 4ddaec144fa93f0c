/*
 * Task queued on each service start: it runs the service's one-time setup, and when the app is in
 * the foreground it closes the previous session and opens a new one in preferences. A previous
 * session whose last record time is after its open time is saved as an open/close record and
 * announced to the main-process receiver with code 202.
 */
package com.zendarel.uem.comm;

import android.content.Intent;
import android.os.Bundle;

import com.zendarel.uem.collector.DeviceInfoCollector;
import com.zendarel.uem.util.PrefsHelper;

final class AppOpenTask extends com.zendarel.uem.task.Task {
	private AgentService service;

	AppOpenTask(AgentService svc) {
		service = svc;
	}

	@Override
	public final boolean execute() {
		if (!service.mInited.get()) {
			service.mInited.set(true);
			service.initInfo();
		}
		if (!DeviceInfoCollector.isAppInBackground(service)) {
			long openTime = PrefsHelper.getInstance(service).getLong("AppOpenTime");
			if (openTime != 0L) {
				long lastRecordTime = PrefsHelper.getInstance(service).getLong("lastRecordTime");
				// Only a session whose last record is later than its open time is reported: open
				// 1000 and last record 5000 gives a record, while a last record of 0, as reset
				// below, gives none.
				if ((lastRecordTime != 0L) && (lastRecordTime > openTime)) {
					try {
						DeviceInfoCollector.reportOpenCloseInfo(service,
								DeviceInfoCollector.createOCInfo(service, openTime, lastRecordTime));
						Intent it = new Intent("com.zendarel.uem.noti_to_main");
						Bundle bundle = new Bundle();
						bundle.putInt("data_int", 202);
						it.putExtras(bundle);
						service.sendBroadcast(it);
					} catch (Exception e) {
						String tag = AgentService.TAG;
						e.getMessage();
					}
				}
			}
			PrefsHelper.getInstance(service).putInt("opened", 1);
			// The new open time and a zeroed last record time start the next session; openTimes
			// counts opens until ReportManager resets it after a successful upload.
			PrefsHelper.getInstance(service).putLong("AppOpenTime", System.currentTimeMillis());
			PrefsHelper.getInstance(service).putLong("lastRecordTime", 0L);
			int rec = PrefsHelper.getInstance(service).getInt("openTimes", 0);
			PrefsHelper.getInstance(service).putInt("openTimes", rec + 1);
			new StringBuilder("\u6253\u5f00\u6b21\u6570:").append(rec + 1);
		}
		return false;
	}
}
