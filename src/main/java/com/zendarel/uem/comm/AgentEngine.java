/*
 * Entry point that resolves the caller's context to an Application and hands the key and optional
 * channel to the AgentManager singleton, but only when running in the app's main process.
 */
package com.zendarel.uem.comm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zendarel.uem.collector.DeviceInfoCollector;

/**
 * 功  能 : 启动类
 */

public final class AgentEngine {
	public static void start(Application application, String appKey) {
		start(application, appKey, null);
	}

	/**
	 * A null process name counts as the main process; otherwise the name must contain no colon and
	 * equal the package name, so a process such as "pkg:remote" is skipped.
	 */
	public static void start(Application application, String appKey, String channel) {
		String currentProcessName = DeviceInfoCollector.getCurrentProcessName(application);
		// 只在主进程中启动
		if ((currentProcessName == null) || ((!currentProcessName.contains(":")) && (application.getPackageName().equals(currentProcessName)))) {
			AgentManager.getInstance().initialize(application, appKey, channel);
		}
	}

	/**
	 * A context that is neither an Activity nor an Application is ignored without any start.
	 */
	public static void start(Context context, String appKey) {
		if (context instanceof Activity) {
			start(((Activity) context).getApplication(), appKey);
		} else if (context instanceof Application) {
			start((Application) context, appKey);
		}
	}

	public static void start(Context context, String appKey, String channel) {
		if (context instanceof Activity) {
			start(((Activity) context).getApplication(), appKey, channel);
		} else if (context instanceof Application) {
			start((Application) context, appKey, channel);
		}
	}
}
