/*
 * Base unit of work for TaskQueue: subclasses implement execute, and the background flag decides
 * whether the queue runs the task in place or hands it to a TaskRunner.
 */
package com.zendarel.uem.task;

public abstract class Task
{
	private boolean background = false;
	
	public Task()
	{}
	
	/**
	 * The byte value is ignored; calling this constructor at all is what marks the task as
	 * background.
	 */
	public Task(byte type)
	{
		this.background = true;
	}
	
	/**
	 * task execute function
	 */
	public abstract boolean execute();
	
	public final boolean isBackground()
	{
		return this.background;
	}
}
