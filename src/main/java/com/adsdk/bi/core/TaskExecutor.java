/*
 * Runs tasks on one lazily created pool of THREAD_COUNT (8) threads. submit wraps a TaskRequest in
 * a TaskRunnable, so prepare, execute and the callback all run on a pool thread.
 */
package com.adsdk.bi.core;

import com.adsdk.bi.task.TaskRequest;
import com.adsdk.bi.task.TaskRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    public static final int THREAD_COUNT = 8;

    /**
     * A fixed pool queues extra work, so a ninth concurrent task waits until a thread is free.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    private static TaskExecutor sInstance;

    public static TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    private TaskExecutor() {
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void submit(TaskRequest request) {
        TaskRunnable runnable = new TaskRunnable(request);
        executor.execute(runnable);
    }
}
