/*
 * Wraps one cached thread pool as a singleton Executor; execute hands each task to that pool,
 * whose threads are named by ThreadUtils' factory.
 */
package com.adobe.dpspub.engage.android.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor
{
	private Executor _instance;
	
	@Inject
	public BackgroundExecutor()
	{
		_instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
	}
	
	public void execute(Runnable r)
	{
		_instance.execute(r);
	}
}
