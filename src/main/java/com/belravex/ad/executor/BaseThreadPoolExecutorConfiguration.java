/*
 * Carries the six arguments a ThreadPoolExecutor needs. The Builder starts from ThreadPoolDefaults
 * for the sizes and keep-alive, with milliseconds as the unit, a bounded LinkedBlockingQueue and
 * caller-runs rejection. Each setter replaces one value and returns the builder for chaining, and
 * build copies the values into a new configuration. Nothing is checked here, so a bad combination
 * such as a core size above the maximum only fails when the executor is constructed.
 */
package com.belravex.ad.executor;

import com.belravex.ad.threadpool.ThreadPoolDefaults;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Plain holder of thread pool parameters. All fields are public and mutable.
 */
public class BaseThreadPoolExecutorConfiguration {

    public int corePoolSize;
    public int maximumPoolSize;
    public long keepAliveTime;
    public TimeUnit unit;
    public BlockingQueue<Runnable> workQueue;
    public RejectedExecutionHandler handler;

    /**
     * Leaves every field at its Java default: zero sizes and keep-alive, and a null unit, queue
     * and handler. A caller using this constructor must fill all six.
     */
    public BaseThreadPoolExecutorConfiguration() {
    }

    /**
     * The queue and handler instances are shared, not copied. Calling build() twice on one Builder
     * gives both configs the same queue.
     */
    public BaseThreadPoolExecutorConfiguration(Builder builder) {
        this.corePoolSize = builder.corePoolSize;
        this.maximumPoolSize = builder.maximumPoolSize;
        this.keepAliveTime = builder.keepAliveTime;
        this.unit = builder.unit;
        this.workQueue = builder.workQueue;
        this.handler = builder.handler;
    }

    public static class Builder {

        /**
         * Read from ThreadPoolDefaults once, when the Builder is created, not at build time.
         */
        private int corePoolSize = ThreadPoolDefaults.getCorePoolSize();

        /**
         * Because the default queue is bounded, threads above the core count start only once the
         * queue is full.
         */
        private int maximumPoolSize = ThreadPoolDefaults.getMaximumPoolSize();

        /**
         * The value is in milliseconds to match the default unit. Changing only the unit rescales
         * it: SECONDS turns 60000 into 60000 seconds.
         */
        private long keepAliveTime = ThreadPoolDefaults.getKeepAliveMillis();

        private TimeUnit unit = TimeUnit.MILLISECONDS;

        /**
         * Bounded at 64 waiting tasks.
         */
        private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
                ThreadPoolDefaults.getQueueCapacity());

        /**
         * A rejected task runs on the submitting thread instead of throwing, which holds the
         * submitter back.
         */
        private RejectedExecutionHandler handler = new ThreadPoolExecutor.CallerRunsPolicy();

        public Builder corePoolSize(int corePoolSize) {
            this.corePoolSize = corePoolSize;
            return this;
        }

        public Builder maximumPoolSize(int maximumPoolSize) {
            this.maximumPoolSize = maximumPoolSize;
            return this;
        }

        public Builder keepAliveTime(long keepAliveTime) {
            this.keepAliveTime = keepAliveTime;
            return this;
        }

        public Builder unit(TimeUnit unit) {
            this.unit = unit;
            return this;
        }

        /**
         * Replaces the queue created with this Builder, which is then left unused.
         */
        public Builder workQueue(BlockingQueue<Runnable> workQueue) {
            this.workQueue = workQueue;
            return this;
        }

        public Builder handler(RejectedExecutionHandler handler) {
            this.handler = handler;
            return this;
        }

        public BaseThreadPoolExecutorConfiguration build() {
            return new BaseThreadPoolExecutorConfiguration(this);
        }
    }

}
