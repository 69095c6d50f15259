/*
 * Runs tasks on one shared pool of eight threads, created when the single instance is first
 * requested. executeEvent wraps EventParams in EventRunnable, so a task and its feedback both run
 * on a pool thread.
 */
package com.bi.config.util;

import com.bi.config.event.EventParams;
import com.bi.config.event.EventRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {
    public static final int MAX_CONNECTIONNUM = 8;

    private ExecutorService mThreadPool;
    private static ExecutorManager mInstance;

    public static ExecutorManager getInstance() {
        if (mInstance == null) {
            mInstance = new ExecutorManager();
        }

        return mInstance;
    }

    private ExecutorManager() {
        // The pool is fixed, so when more than eight tasks arrive at once, the rest wait in its
        // queue until a thread is free.
        mThreadPool = Executors.newFixedThreadPool(MAX_CONNECTIONNUM);
    }

    /**
     * execute
     *
     * @param runnable Runnable
     */
    public void execute(Runnable runnable) {
        mThreadPool.execute(runnable);
    }

    /**
     * executeEvent
     *
     * @param event EventParams
     */
    public void executeEvent(EventParams event) {
        EventRunnable runnable = new EventRunnable(event);
        mThreadPool.execute(runnable);
    }

}
