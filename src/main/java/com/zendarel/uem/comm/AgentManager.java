/*
 * Singleton that wires the agent into an Application: each initialize call re-registers the
 * activity lifecycle callbacks and the broadcast receiver, then queues a task that starts the
 * agent service unless an earlier start task has already finished. InitCallback sets the shared
 * initialized flag when that task finishes, so later calls only refresh the registrations.
 */
package com.zendarel.uem.comm;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.zendarel.uem.receiver.NotiToMainReceiver;
import com.zendarel.uem.task.TaskQueue;

import java.util.concurrent.atomic.AtomicBoolean;

public class AgentManager {
	static final String TAG = AgentManager.class.getSimpleName();
	private static AgentManager instance = null;
	private NotiToMainReceiver notiReceiver;
	/**
	 * Set by InitCallback when the start task finishes and read by initialize before queuing
	 * another start task.
	 */
	AtomicBoolean initialized = new AtomicBoolean(false);
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	private AgentManager() {
		if (Build.VERSION.SDK_INT >= 14)
			lifecycleCallbacks = new ActivityLifecycleHandler();
	}

	protected static synchronized AgentManager getInstance() {
		if (instance == null) {
			instance = new AgentManager();
		}
		return instance;
	}

	/**
	 * A null application returns at once; a null or empty key or channel becomes "", so the
	 * service bundle never carries null for them.
	 */
	protected final void initialize(Application application, String appKey, String channel) {
		if (application == null)
			return;
		Context context = application.getApplicationContext();
		if (TextUtils.isEmpty(channel)) {
			channel = "";
		}
		if (TextUtils.isEmpty(appKey)) {
			appKey = "";
		}
		
		try {
			if (Build.VERSION.SDK_INT >= 14 && lifecycleCallbacks != null) {
				// Unregistering first keeps repeated initialize calls from registering the same
				// callbacks twice.
				application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
				application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (notiReceiver == null) {
			notiReceiver = new NotiToMainReceiver();
		}
		
		// Unregistering a receiver that was never registered throws, and that is swallowed so the
		// first call still reaches registration.
		try {
			application.getBaseContext().unregisterReceiver(notiReceiver);
		} catch (Exception e) {}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zendarel.uem.noti_to_main");
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			application.getBaseContext().registerReceiver(notiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			application.getBaseContext().registerReceiver(notiReceiver, filter);
		}
		// Once a start task has finished, later calls skip this and only refresh the registrations
		// above.
		if (!initialized.get()) {
			TaskQueue.create(new StartServiceTask(channel, appKey, context)).setListener(new InitCallback(this)).start();
		}

	}
}
