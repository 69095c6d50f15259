/*
 * Lazily created single holder of a fixed pool of eight threads. Both execute methods queue work
 * there; executeEvent first wraps the EventParams in an EventRunnable.
 */
package com.adsdk.util.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务线程池
 *
 */
public class ExecutorManager
{
	/**
	 * 并发数
	 */
	public final static int MAX_CONNECTIONNUM = 8;
	
	/**
	 * 线程池
	 */
	private ExecutorService mThreadPool;
	
	private ExecutorManager()
	{
		// Jobs beyond eight running at once wait in the pool's queue.
		mThreadPool = Executors.newFixedThreadPool(MAX_CONNECTIONNUM);
	}

	private static ExecutorManager mInstance = null;

	/**
	 * 获取实例(单例)
	 * @return
	 */
	public static ExecutorManager getInstance()
	{
		if (null == mInstance)
		{
			mInstance = new ExecutorManager();
		}
		return mInstance;
	}
	
	// 执行 Runnable
	public void execute(Runnable r)
	{
		mThreadPool.execute(r);
	}

	// 执行 EventRunnable
    public void executeEvent(EventParams params)
    {
        EventRunnable runnable = new EventRunnable(params);
        mThreadPool.execute(runnable);
    }
}
