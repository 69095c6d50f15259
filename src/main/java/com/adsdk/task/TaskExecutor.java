/*
 * Lazily created singleton holding a fixed pool of THREAD_COUNT threads. submit wraps each
 * TaskRequest in a TaskRunner before queuing it.
 */
package com.adsdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    public static final int THREAD_COUNT = 8;

    private static TaskExecutor instance = null;
    private ExecutorService pool = null;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Runs a plain Runnable on the same pool, without TaskRunner's callback delivery.
     */
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    public void submit(TaskRequest request) {
        TaskRunner runner = new TaskRunner(request);
        pool.execute(runner);
    }

    private TaskExecutor() {
        pool = Executors.newFixedThreadPool(THREAD_COUNT);
    }
    
}
