/*
 * Task that starts AgentService with an intent whose extras carry the channel and key under
 * "channel" and "appKey", the names onStartCommand reads back.
 */
package com.zendarel.uem.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class StartServiceTask extends com.zendarel.uem.task.Task {
	private String channel;
	private String appKey;
	private Context context;

	StartServiceTask(String ch, String key, Context ctx) {
		channel = ch;
		appKey = key;
		context = ctx;
	}

	@Override
	public final boolean execute() {
		String tag = AgentManager.TAG;
		Bundle bundle = new Bundle();
		bundle.putString("channel", channel);
		bundle.putString("appKey", appKey);
		Intent intent = new Intent(context, AgentService.class);
		intent.putExtras(bundle);
		context.startService(intent);
		return false;
	}
}
