/*
 * Supplies thread pool sizing values through static getters. The core size, maximum size and queue
 * capacity getters return the literals 8, 16 and 64, not the fields. getKeepAliveMillis returns
 * its field, which is 60,000 ms.
 */
package com.belravex.ad.threadpool;

public class ThreadPoolDefaults {

    private static int keepAliveTimes = 2000;

    private static int queueCapacity = 100;

    /**
     * 60 * 1000 milliseconds is one minute.
     */
    private static long keepAliveMillis = 60 * 1000;

    private static int cpuCount = Runtime.getRuntime().availableProcessors();

    public static long getKeepAliveMillis() {
        return keepAliveMillis;
    }

    public static int getCorePoolSize() {
        return 8;
    }

    public static int getMaximumPoolSize() {
        return 16;
    }

    public static int getQueueCapacity() {
        return 64;
    }

}
