/*
 * Thread factory that names every thread it creates "child thread" and marks it as a daemon, so
 * these threads do not hold the runtime open once the non-daemon threads have ended.
 */
package com.zendarel.uem.task;

import java.util.concurrent.ThreadFactory;

final class DaemonThreadFactory implements ThreadFactory
{
	private DaemonThreadFactory()
	{}
	
	/**
	 * The byte value is never read; this constructor only gives package code a way to create an
	 * instance.
	 */
	DaemonThreadFactory(byte unused)
	{
		this();
	}
	
	/**
	 * Create new thread
	 */
	@Override
	public Thread newThread(Runnable runnable)
	{
		Thread threadName = new Thread(runnable);
		threadName.setName("child thread");
		threadName.setDaemon(true); // thread set daemon thread.
		return threadName;
	}
	
}
