/*
 * Prints BI logs under one shared Android tag, prefixing each line with the optional thread name
 * and the caller's class. Each level method calls log, which drops messages below limitLevel.
 * Level 4 goes to Log.e and every other level goes to Log.d.
 */
package com.bi.domain.util;

import android.util.Log;

/**
 * <p/>
 * <p>BI LOG打印工具类</p>
 */
public class DomainLog {
    private static final String TAG = "DomainBi";
    /**
     * The default of 3 keeps only i and e output. For example, w at level 1 is skipped while i at
     * level 3 prints.
     */
    private static int limitLevel = 3;
    private static boolean enableThreadName = true;

    // 设置Log的打印级别
    public static void setLogLevel(int level) {
        limitLevel = level;
    }

    // 设置是否要打印线程名字
    public static void enableThreadName(boolean enable) {
        enableThreadName = enable;
    }

    // api，级别: 0 v, 1 w, 2 d, 3 i, 4 e
    public static void v(String className, String log) {
        log(0, className, log, null);
    }

    public static void w(String className, String log) {
        log(1, className, log, null);
    }

    public static void d(String className, String log) {
        log(2, className, log, null);
    }

    public static void i(String className, String log) {
        log(3, className, log, null);
    }

    public static void e(String className, String log) {
        log(4, className, log, null);
    }

    /**
     * The exception is passed on to Log.e so its stack trace prints with the message.
     */
    public static void e(String className, String log, Exception exception) {
        log(4, className, log, exception);
    }


    // 真正打印的方法
    private static void log(int level, String className, String log, Exception exception) {
        if (level >= limitLevel) {
            if (level == 4) {
                if (exception == null) {
                    Log.e(TAG, getThreadName() + className + "::" + log);
                } else {
                    Log.e(TAG, getThreadName() + className + "::" + log, exception);
                }
            } else {
                Log.d(TAG, getThreadName() + className + "::" + log);
            }
        }
    }

    // 获取当前线程的名字
    private static String getThreadName() {
        if (enableThreadName) {
            // The trailing " : " makes output read like "main : DomainExecutor::message".
            return Thread.currentThread().getName() + " : ";
        } else {
            return "";
        }
    }
}
