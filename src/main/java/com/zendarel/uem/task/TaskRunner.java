/*
 * Runs one background task, then posts message 111 to its TaskQueue, whose main-looper
 * handleMessage resumes draining or notifies the listener.
 */
package com.zendarel.uem.task;

import android.os.Message;

final class TaskRunner implements Runnable
{
	private TaskQueue queue;

	private Task task;

	public TaskRunner(TaskQueue queue, Task task)
	{
		this.queue = queue;
		this.task = task;
	}

	@Override
	public final void run()
	{
		try
		{
			this.task.execute();
		}
		finally
		{
			// In finally, so the queue is told to continue even when execute throws; that
			// exception still leaves run after the message has been sent.
			try
			{
				TaskQueue tq = this.queue;
				tq.sendMessage(Message.obtain(tq, 111));
			}
			catch (Exception e)
			{
			}
		}
	}
}
