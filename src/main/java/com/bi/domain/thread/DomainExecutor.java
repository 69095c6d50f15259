/*
 * Holds one process-wide ExecutorService for domain work. getExecutor builds it lazily through
 * init, or initThreadPool supplies one up front.
 */
package com.bi.domain.thread;

import com.bi.domain.util.DomainLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DomainExecutor {
    private static final String TAG = "DomainExecutor";

    private static ExecutorService mThreadPool;

    public static ExecutorService getExecutor(){
        if(mThreadPool==null){
            // 如果线程池未初始化的话，默认初始化
            init();
        }
        return mThreadPool;
    }

    /**
     * Synchronized, and it re-checks null, so concurrent first calls build only one pool. Two core
     * threads run tasks, and further tasks wait in the unbounded queue.
     */
    public synchronized static void init(){
        if(mThreadPool==null) {
            // Rejected tasks are only logged and dropped, never run.
            RejectedExecutionHandler handler = new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    DomainLog.e(TAG,"rejectedExecution :: "+r);
                }
            };
            mThreadPool = new ThreadPoolExecutor(
                    2,
                    8,
                    1,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    handler);

        }
    }

    /**
     * Replaces the current pool outright. Calling it before the first getExecutor stops init from
     * building the default pool.
     */
    public static void initThreadPool(ExecutorService executorService){
        mThreadPool=executorService;
    }

}
