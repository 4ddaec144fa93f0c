/*
 * Process-wide singleton that throttles foreground polls and decides when to upload.
 * scheduleReport queues an OpenStateTask with a ReportCallback. When the task finishes, the
 * callback stamps lastReportTime and calls checkAndUpload. lastReportTime and lastActivityTime are
 * package-private fields written by those classes without synchronization.
 */
package com.zendarel.uem.collector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendarel.uem.bean.OCInfo;
import com.zendarel.uem.upload.UploadScheduler;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.PrefsHelper;
import com.zendarel.uem.task.TaskQueue;

public class OpenTimeTracker {
	private static OpenTimeTracker instance = null;
	static final String TAG = OpenTimeTracker.class.getSimpleName();
	long lastReportTime = 0;
	long lastActivityTime = 0;
	private OpenTimeTracker() {}

	public synchronized static OpenTimeTracker getInstance() {
		if (instance == null) {
			instance = new OpenTimeTracker();
		}
		return instance;
	}

	/**
	 * Reports the session as ending at the given time only when "opened" is 1; here a missing key
	 * defaults to 0. Exceptions are swallowed.
	 */
	public static void uploadOpenRecord(Context context, long time){
		if(PrefsHelper.getInstance(context).getInt("opened", 0)==1){
			try {
				OCInfo info= DeviceInfoCollector.createOCInfo(context, PrefsHelper.getInstance(context).getLongValue("AppOpenTime"), time);
				Intent mi=new Intent("com.zendarel.uem.noti_to_main");
				Bundle b=new Bundle();
				b.putInt("data_int", 101);
				mi.putExtras(b);
				context.sendBroadcast(mi);
				DeviceInfoCollector.reportOpenCloseInfo(context, info);
			} catch (Exception e1) {
				e1.getMessage();
			}
		}
	}
	public static void checkAndUpload(Context context){
		long time=PreferenceStore.getInstance(context).getLastQuestTime();
		int openTimes=PrefsHelper.getInstance(context).getInt( "openTimes", 0);
		// 21600000 ms is 6 hours. Upload starts when the last quest time is at least that old or
		// openTimes is 5 or more; openTimes is not reset here.
		if(System.currentTimeMillis()-time>=21600000 || openTimes>=5){//超过6小时或打开次数达到5次时上传
			UploadScheduler.getInstance().startUpload(context);
		}
	}
	public final void scheduleReport(final Context context){
		// If lastReportTime was set 4 s ago, the call returns at once. lastReportTime changes only
		// when a task finishes or recordLastTime runs, so calls made while a task is pending can
		// queue another one.
		if(System.currentTimeMillis()-lastReportTime<10000)return;//10秒执行一次
		TaskQueue.create(new OpenStateTask(this, context))
				.setListener(new ReportCallback(this, context))
				.start();
	}
	/**
	 * Lets a caller push the 10-second throttle window forward without running a task.
	 */
	public final void recordLastTime(){
		lastReportTime=System.currentTimeMillis();
	}
}
