/*
 * Routes runnables to the UI thread, to two single-thread executors, or to a fresh thread. The
 * UI-thread methods share one Handler on the app's main looper, created on first post.
 * removeFromMainThread needs that Handler to exist already.
 */
package com.adsdk.util;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    /**
     * A four-thread pool built in the static block; its declared type hides the scheduling
     * methods.
     */
    public static ExecutorService scheduledExecutor;
    /**
     * Each executor runs its tasks one at a time in submission order, but the two run alongside
     * each other.
     */
    private static ExecutorService primaryExecutor = Executors.newSingleThreadExecutor();
    private static ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
    private static Handler mainHandler;

    public ThreadUtils() {
    }

    static {
        scheduledExecutor = Executors.newScheduledThreadPool(4);
    }

    /**
     * 执行UI线程
     */
    public static void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            // Bound to the main looper, so the runnable runs on the UI thread whichever thread
            // posts it.
            mainHandler = new Handler(SdkCommonUtil.getAppContext().getMainLooper());
        }

        mainHandler.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(SdkCommonUtil.getAppContext().getMainLooper());
        }

        mainHandler.postDelayed(runnable, delay);
    }

    public static void removeFromMainThread(Runnable runnable) {
        // Throws NullPointerException if nothing has been posted before.
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 执行工作线程
     */
    public static void executeOnPrimary(Runnable runnable) {
        primaryExecutor.execute(runnable);
    }

    /**
     * 执行工作线程
     */
    public static void executeOnSecondary(Runnable runnable) {
        secondaryExecutor.execute(runnable);
    }

    /**
     * 启动新线程
     */
    public static void startNewThread(Runnable runnable) {
        // Every call starts a new thread that is not pooled.
        new Thread(runnable).start();
    }

}
