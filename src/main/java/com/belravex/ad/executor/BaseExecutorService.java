/*
 * Lazily creates three shared executors kept in static fields: a cached pool, a single-thread
 * executor and a pool built from BaseThreadPoolExecutorConfiguration. Every getter creates its
 * executor on the first call and returns that same instance afterwards.
 */
package com.belravex.ad.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseExecutorService {
	static ExecutorService cachedExecutorService;
	static ExecutorService singleThreadExecutorService;
	static ExecutorService baseThrreadPoolExecutorService;
	
	public static ExecutorService getCachedThreadPool() {
		if (cachedExecutorService == null) {
			// All three getters lock the same class object, so their first-time creations run one
			// at a time.
			synchronized (BaseExecutorService.class) {
				// This second check stops two threads that both passed the outer check from each
				// creating an executor.
				if (cachedExecutorService == null) {
					cachedExecutorService = Executors.newCachedThreadPool();
				}
			}
		}
		return cachedExecutorService;
	}
	
	public static ExecutorService getSingleThreadExecutor()
	{
		if (singleThreadExecutorService == null)
		{
			synchronized (BaseExecutorService.class)
			{
				if (singleThreadExecutorService == null)
				{
					singleThreadExecutorService = Executors.newSingleThreadExecutor();
				}
			}
		}
		return singleThreadExecutorService;
	}
	
	public static ExecutorService getMiniThreadPoolExecutor()
	{
		if (baseThrreadPoolExecutorService == null) {
			synchronized (BaseExecutorService.class) {
				if (baseThrreadPoolExecutorService == null) {
					// No builder options are set, so the pool's sizes, keep-alive, queue and
					// rejection handler all come from the builder's defaults.
					BaseThreadPoolExecutorConfiguration poolexecutorConfiguration = new BaseThreadPoolExecutorConfiguration.Builder().build();
					baseThrreadPoolExecutorService = new BaseThreadPoolExecutor(poolexecutorConfiguration.corePoolSize,
							poolexecutorConfiguration.maximumPoolSize, poolexecutorConfiguration.keepAliveTime,
							poolexecutorConfiguration.unit, poolexecutorConfiguration.workQueue,
							poolexecutorConfiguration.handler);
				}
			}
		}
		return baseThrreadPoolExecutorService;
	}
}
