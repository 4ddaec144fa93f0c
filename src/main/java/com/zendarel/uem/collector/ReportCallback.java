/*
 * After each OpenStateTask finishes, restarts the 10-second throttle window from the completion
 * time and checks whether the upload thresholds are met.
 */
package com.zendarel.uem.collector;

import android.content.Context;

import com.zendarel.uem.task.OnFinishedListener;

final class ReportCallback implements OnFinishedListener {
	private Context context;
	private OpenTimeTracker tracker;
	ReportCallback(OpenTimeTracker tracker, Context context){
		this.tracker=tracker;
		this.context=context;
	}
	@Override
	public final void onFinished() {
		tracker.lastReportTime=System.currentTimeMillis();
		OpenTimeTracker.checkAndUpload(context);
	}
}
