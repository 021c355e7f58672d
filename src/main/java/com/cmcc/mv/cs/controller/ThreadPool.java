/*
 * Keeps one fixed-size executor per name in a static map and runs submitted tasks on the pool
 * registered under that name.
 */
package com.cmcc.mv.cs.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named fixed-size pools; the same name gives the same pool.
 */
public class ThreadPool
{
	private static final Map<String, ThreadPool> sPools = new HashMap<String, ThreadPool>();

	private final ExecutorService mExecutor;

	private ThreadPool(int size)
	{
		mExecutor = Executors.newFixedThreadPool(size);
	}

	/**
	 * Synchronized so two threads asking for the same new name cannot both create a pool; a later
	 * call for a known name returns that pool and its size is ignored.
	 */
	public static synchronized ThreadPool getThradPool(String name, int size)
	{
		ThreadPool pool = sPools.get(name);
		if (pool == null)
		{
			pool = new ThreadPool(size);
			sPools.put(name, pool);
		}
		return pool;
	}

	public void execute(Runnable task)
	{
		mExecutor.execute(task);
	}
}
