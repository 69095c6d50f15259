/*
 * Dispatches Runnables to fixed execution contexts: the main thread through a Handler, a
 * four-thread pool, a new Thread per call, or one of two single-thread executors. Those two
 * executors run io and download tasks one at a time, in submission order. The Handler is created
 * lazily from CommonUtil's context on the first ui call, and uiCancel uses the Handler made by
 * that earlier call.
 */
package com.adsdk.util;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Worker {
    private static Handler handler;
    private static ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    private static ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    private static ExecutorService poolExecutor = Executors.newScheduledThreadPool(4);

    //尽快在UI线程执行
    public static void ui(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(CommonUtil.getContext().getMainLooper());
        }

        handler.post(runnable);
    }

    public static void ui(Runnable runnable, long delay) {
        if (handler == null) {
            handler = new Handler(CommonUtil.getContext().getMainLooper());
        }

        // delay is in milliseconds, counted from this call.
        handler.postDelayed(runnable, delay);
    }

    public static void uiCancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    //尽快在串行线程执行
    public static void io(Runnable runnable) {
        ioExecutor.execute(runnable);
    }

    //尽快在串行线程执行
    public static void download(Runnable runnable) {
        downloadExecutor.execute(runnable);
    }

    //尽快执行
    public static void pool(Runnable runnable) {
        poolExecutor.execute(runnable);
    }

    //立即执行
    public static void immediate(Runnable runnable) {
        // Each call starts a new thread outside any pool, so nothing limits how many of these run
        // at once.
        new Thread(runnable).start();
    }
}
