/*
 * Runs a Runnable between start and end hooks that are registered per DeviceType in two shared
 * static maps. ExecuteTask runs the end hook in a finally block even when the start hook or the
 * task throws, then rethrows the Throwable it caught. It is static and uses nothing from
 * AsyncTask.
 */
package de.quadato.common;

import android.os.AsyncTask;

import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.types.profile.DeviceType;

public abstract class DeviceTask<Params, Progress,Result> extends AsyncTask<Params, Progress, Result> {
	public static final ConcurrentLinkedHashMap<DeviceType, Runnable> startActions = new ConcurrentLinkedHashMap<DeviceType, Runnable>();
	public static final ConcurrentLinkedHashMap<DeviceType, Runnable> endActions = new ConcurrentLinkedHashMap<DeviceType, Runnable>();
	
	public static void ExecuteTask(DeviceType type, Runnable taskRunnable) throws Throwable
	{
		Runnable startAction = GetStartAction(type);
		Runnable endAction = GetEndAction(type);
		Throwable ex = null;
		
		try
		{
			if (startAction != null)
				startAction.run();
			
			if (taskRunnable != null)
				taskRunnable.run();
		}
		catch(Throwable t)
		{
			// The throwable is held until after finally, so if the end hook throws, that exception
			// propagates instead and this one is lost.
			ex = t;
		}
		finally
		{
			if (endAction != null)
				endAction.run();
		}
		
		if (ex != null)
			throw ex;
	}
	
	public static Runnable GetEndAction(DeviceType type)
	{
		Runnable result = null;
		
		synchronized (startActions.getSynchronizingObject()) {
			result = endActions.get(type);
		}
		
		return result;
	}
	
	public static Runnable GetStartAction(DeviceType type)
	{
		Runnable result = null;
		
		synchronized (startActions.getSynchronizingObject()) {
			result = startActions.get(type);
		}
		
		return result;
	}

	public static void RegisterTaskEndAction(DeviceType type, Runnable taskEndAction)
	{
		synchronized (endActions.getSynchronizingObject()) {
			endActions.put(type, taskEndAction);
		}
	}
		
	public static void RegisterTaskStartAction(DeviceType type, Runnable taskStartAction)
	{
		synchronized (startActions.getSynchronizingObject()) {
			startActions.put(type, taskStartAction);
		}
	}
}
