/*
 * Makes one poll of the app's foreground state, run by TaskQueue. In the background with a
 * recorded open time, it closes the session, broadcasts and stores it. In the foreground, it
 * starts a new session when none is open, or else refreshes the last-record time at most every 20
 * seconds. It always returns false.
 */
package com.zendarel.uem.collector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendarel.uem.bean.OCInfo;
import com.zendarel.uem.util.PrefsHelper;
import com.zendarel.uem.task.Task;

final class OpenStateTask extends Task {
	private OpenTimeTracker tracker;
	private Context context;
	OpenStateTask(OpenTimeTracker tracker, Context context){
		this.tracker=tracker;
		this.context=context;
	}
	@Override
	public final boolean execute(){
		if (DeviceInfoCollector.isAppInBackground(context)) {
			long time = PrefsHelper.getInstance(context).getLongValue("AppOpenTime");
			// AppOpenTime is 0 when no session is open. reportOpenCloseInfo zeroes it, so a
			// session is reported only once.
			if (time != 0) {
				try {
					OCInfo info = DeviceInfoCollector.createOCInfo(context, time, System.currentTimeMillis());
					Intent mi = new Intent("com.zendarel.uem.noti_to_main");
					Bundle b = new Bundle();
					b.putInt("data_int", 101);
					mi.putExtras(b);
					context.sendBroadcast(mi);
					DeviceInfoCollector.reportOpenCloseInfo(context, info);
				} catch (Exception e1) {
					e1.printStackTrace();
					String message = e1.getMessage();
				}
			}
		} else {
			// With the default of 1, a missing "opened" key is handled as an already-open session.
			// The start branch runs only after reportOpenCloseInfo has written 0.
			if (PrefsHelper.getInstance(context).getInt("opened", 1) == 0) {
				PrefsHelper.getInstance(context).putInt("opened", 1);
				PrefsHelper.getInstance(context).putLong("lastRecordTime", 0);
				PrefsHelper.getInstance(context).putLong("AppOpenTime", System.currentTimeMillis());
				int openTimes = PrefsHelper.getInstance(context).getInt("openTimes", 0);
				// openTimes counts session starts, and checkAndUpload uploads once it reaches 5.
				PrefsHelper.getInstance(context).putInt("openTimes", openTimes + 1);
				StringBuilder logMessage = new StringBuilder();
				logMessage.append("打开次数:").append(openTimes + 1);
			} else {
				// The first foreground poll only stamps the in-memory time. After that,
				// lastRecordTime is persisted when more than 20000 ms (20 s) have passed since the
				// previous stamp.
				if (tracker.lastActivityTime == 0) {
					tracker.lastActivityTime = System.currentTimeMillis();
				} else {
					if (System.currentTimeMillis() - tracker.lastActivityTime > 20000) {
						tracker.lastActivityTime = System.currentTimeMillis();
						PrefsHelper.getInstance(context).putLong("lastRecordTime", tracker.lastActivityTime);
					}
				}
			}
		}
		return false;
	}
}
