/*
 * Lazily creates and shares three process-wide executors: a cached pool, a single-thread executor,
 * and a pool built from a ThreadPoolConfig made with its builder's default settings. Each getter
 * uses double-checked locking on the class object, so the first caller creates the executor and
 * later callers get the same instance.
 */
package com.belravex.ad.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

    /**
     * These fields are volatile so that a thread's unlocked null check sees a fully constructed
     * executor once another thread has assigned it.
     */
    static volatile ExecutorService cachedPool;
    static volatile ExecutorService singlePool;
    static volatile ExecutorService configuredPool;

    public static ExecutorService getCachedThreadPool() {
        if (null == cachedPool) {
            synchronized (ThreadPools.class) {
                // Checked again inside the lock because another thread may have created the pool
                // between the first check and taking the lock.
                if (null == cachedPool) {
                    cachedPool = Executors.newCachedThreadPool();
                }
            }
        }
        return cachedPool;
    }

    public static ExecutorService getSingleThreadPool() {
        if (null == singlePool) {
            synchronized (ThreadPools.class) {
                if (null == singlePool) {
                    singlePool = Executors.newSingleThreadExecutor();
                }
            }
        }
        return singlePool;
    }

    public static ExecutorService getThreadPool() {
        if (null == configuredPool) {
            synchronized (ThreadPools.class) {
                if (null == configuredPool) {
                    // The pool's sizes, keep-alive time, unit, queue and rejection handler all
                    // come from this one config object.
                    ThreadPoolConfig threadPoolConfig = new ThreadPoolConfig.Builder().build();

                    configuredPool = new ConfigurableThreadPoolExecutor(threadPoolConfig.corePoolSize,
                            threadPoolConfig.maximumPoolSize, threadPoolConfig.keepAliveTime,
                            threadPoolConfig.unit, threadPoolConfig.workQueue, threadPoolConfig.handler);
                }
            }
        }
        return configuredPool;
    }
}
