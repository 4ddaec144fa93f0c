/*
 * Listener that marks AgentManager as initialized once the service start task finishes, so later
 * initialize calls do not queue it again.
 */
package com.zendarel.uem.comm;

import com.zendarel.uem.task.OnFinishedListener;

final class InitCallback implements OnFinishedListener {
	private AgentManager manager;

	InitCallback(AgentManager agentManager) {
		manager = agentManager;
	}

	@Override
	public final void onFinished() {
		manager.initialized.set(true);
	}
}
