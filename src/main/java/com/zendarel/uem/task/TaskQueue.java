package com.zendarel.uem.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

/**
 * Task queue class. Manages lots of tasks, run them in order.
 */
public final class TaskQueue extends Handler
{
	private LinkedList tasks;
	
	private OnFinishedListener listener;	
	
	/**
	 * Bound to the main looper so completion messages from background tasks resume draining on the
	 * main thread.
	 */
	private TaskQueue()
	{
		super(Looper.getMainLooper());
		tasks = new LinkedList();
	}
	
	public final static TaskQueue create(Task... exes)
	{
		TaskQueue builder = new TaskQueue();
		for (int i = 0; i < exes.length; i++)
			builder.tasks.add(exes[i]);
		return builder;
	}
	
	public final TaskQueue setListener(OnFinishedListener listener)
	{
		this.listener = listener;
		return this;
	}
	
	/**
	 * Start running tasks.
	 */
	public final void start()
	{
		drain();
	}
	
	/**
	 * handle function
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 111)
        {
    		// Drops duplicate completion messages so draining resumes only once per message.
    		removeMessages(msg.what);
    		if (tasks.size() <= 0)
            {
    			if (listener != null)
    			{
    				listener.onFinished();
    			}
            }
    		else 
    			drain();
        }
	}
	
	/**
	 * Runs foreground tasks in place; a background task is handed off and
	 * draining resumes when it reports back via handleMessage.
	 */
	@SuppressWarnings("unchecked")
	private final void drain()
	{
		while (true)
		{
			int size = tasks.size();
			try
			{
				if (size > 0)
				{
					Task task = (Task) (tasks.removeFirst());
					if (!task.isBackground())
					{
						task.execute();
						
						// A foreground task that empties the queue reports here, because no
						// completion message will follow it.
						if (tasks.size() <= 0 && listener != null)
							listener.onFinished();
						continue;
					}
					// Hands the task off and stops this pass; draining continues when TaskRunner
					// sends message 111.
					RecordQueryRequest.getInstance().post(new TaskRunner(this, task));
				}
				// Reached when the queue is empty or a background task was handed off.
				return;
			}
			catch (Exception e)
			{
				// a failing task is skipped
			}
		}
	}
}
