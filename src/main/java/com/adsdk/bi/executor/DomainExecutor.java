/*
 * Lazily builds one shared ThreadPoolExecutor for background work, or hands back a pool supplied
 * through setExecutor; getExecutor creates the default pool on first use.
 */
package com.adsdk.bi.executor;

import com.adsdk.bi.util.DomainBiLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DomainExecutor {

	private static final String TAG = "DomainExecutor";
	private static ExecutorService executor;

	public static ExecutorService getExecutor() {
		// This check is made without the lock, and initExecutor repeats it while holding the class
		// lock.
		if (executor == null) {
			initExecutor();
		}
		return executor;
	}

	/**
	 * 初始化线程池
	 */
	public static synchronized void initExecutor() {
		if (executor == null) {
			// 定义一个拒绝策略
			RejectedExecutionHandler handler = new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(final Runnable r,
						final ThreadPoolExecutor executor) {
					// Rejected tasks are only logged and never run. With the unbounded queue, this
					// happens only after the pool has been shut down.
					DomainBiLogger.error(TAG, "rejectedExecution :: " + r);
				}
			};
			// 实例化一个线程池（无界队列）
			executor = new ThreadPoolExecutor(2, 8, 1L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), handler);
		}
	}

	/**
	 * 设置默认的线程池  （可以以此放弃使用库里自带的线程池）
	 */
	public static void setExecutor(ExecutorService executor) {
		DomainExecutor.executor = executor;
	}
}
