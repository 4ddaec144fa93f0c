package com.zendarel.uem.task;

/**
 * Callback fired once a TaskQueue has no tasks left to run.
 */
public interface OnFinishedListener
{
	/**
	 * Handle function which will be invoked when all tasks are finished.
	 */
	void onFinished();
}
