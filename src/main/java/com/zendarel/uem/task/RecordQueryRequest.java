/*
 * Lazily creates one shared instance that holds a single-thread executor. post hands a Runnable to
 * it, and refresh starts the thread early. With exactly one thread and an unbounded queue, posted
 * tasks run one at a time in posting order, so a long task delays all later ones.
 */
package com.zendarel.uem.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The agent's background worker: runs background tasks one after another on a daemon thread.
 */
public final class RecordQueryRequest
{
	private static RecordQueryRequest instance;

	/**
	 * Core and maximum size are both 1 and core threads are not timed out, so the started thread
	 * stays. The LinkedBlockingQueue has no bound, so post never rejects a task because the queue
	 * is full.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new DaemonThreadFactory((byte) 0));

	private RecordQueryRequest()
	{}

	/**
	 * Synchronized so that two threads calling at once still get the same instance.
	 */
	public static synchronized RecordQueryRequest getInstance()
	{
		if (instance == null)
		{
			instance = new RecordQueryRequest();
		}
		return instance;
	}

	public final void post(Runnable runnable)
	{
		executor.execute(runnable);
	}

	/**
	 * Called when the user moves between pages: starts the worker thread ahead of the work that
	 * follows.
	 */
	public static void refresh()
	{
		// prestartCoreThread does nothing once the thread is running, so repeated calls on every
		// page change cost little.
		getInstance().executor.prestartCoreThread();
	}
}
