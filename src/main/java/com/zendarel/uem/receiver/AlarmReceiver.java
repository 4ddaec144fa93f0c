/*
 * Handles two kinds of broadcast. The agent's own alarm action has OpenTimeTracker schedule a
 * report and then re-arms the alarm through AlarmScheduler. A system date or time change only
 * calls recordLastTime.
 */
package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.collector.OpenTimeTracker;
import com.zendarel.uem.util.AlarmScheduler;

/**
 * Receives the agent's alarm while the screen is on: checks whether the app is open or closed,
 * then arms the alarm again. A date or time change restarts the report interval on the new clock.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action is matched exactly against a fixed string. Any other action, including null,
		// falls through both branches and is ignored.
		if ("com.android.migu.uem".equals(action)) {
			OpenTimeTracker.getInstance().scheduleReport(context);
			// getInstance is called with the context before the static scheduleAlarm, which takes
			// no context of its own; its return value is not used.
			AlarmScheduler.getInstance(context);
			AlarmScheduler.scheduleAlarm();
		} else if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
			OpenTimeTracker.getInstance().recordLastTime();
		}
	}
}
