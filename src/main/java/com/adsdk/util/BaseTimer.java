/*
 * A one-shot or repeating timer whose callback fires on the main thread. A start method posts
 * tickRunnable with a delay, the runnable sends message 0 to timerHandler, and the handler runs
 * the callback and, in repeat mode, starts the next round. Every start first calls killTimer, so
 * one instance runs at most one timer and a new start replaces the pending one. The fields are not
 * synchronized.
 */
package com.adsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 通过Handler，在主线程中计时
 */
public class BaseTimer{

    private String logTag = "BaseTimer";
    private TimerCallBack callback = null;
    private boolean running = false;
    private boolean restartPending = false;

    /**
     * The repeat interval. Only startTimer sets it, so calling startWithLong on its own leaves the
     * earlier value in place.
     */
    private long delayMs = 0;

    /**
     * Bound to the main looper, so the callback always runs on the main thread. An exception it
     * throws is logged, not rethrown.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (callback != null) {
                    callback.callback();
                }
                // Cleared after the callback, so isRunning is still true while the callback runs.
                running = false;
                if (restartPending && callback != null) {
                    startWithLong(delayMs, callback);
                    // startWithLong calls killTimer, which clears restartPending, so repeat mode has
                    // to be switched back on here. Each repeat reuses delayMs.
                    restartPending = true;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                Log.d(logTag, "timerHandler exception: " + e.toString());
            }
        }
    };

    /**
     * Posts message 0 rather than calling the callback directly, so the callback runs one handler
     * turn after the delay.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.sendEmptyMessage(0);
        }
    };

    /**
     * 停止倒计时
     */
    public void killTimer() {
        // Clearing this first stops a repeating timer from posting again.
        restartPending = false;
        running = false;
        try {
            // Removes only the pending runnable. A message already sent is still handled, but with
            // callback null below it does nothing.
            timerHandler.removeCallbacks(tickRunnable);
        } catch (Exception e) {

        }
        this.callback = null;
    }

    /**
     * For example, startTimer(1000, cb) fires cb once, about 1000 ms later.
     */
    public void startTimer(int delayMS , final TimerCallBack callback) {
        killTimer();
        // Kept for repeat mode; startWithLong leaves it unchanged.
        delayMs = delayMS;
        running = true;
        this.callback = callback;
        timerHandler.postDelayed(tickRunnable, delayMs);
    }

    public void startWithLong(long delayMS , final TimerCallBack callback) {
        killTimer();
        running = true;
        this.callback = callback;
        timerHandler.postDelayed(tickRunnable, delayMS);
    }

    /**
     * startRepeating(500, cb) fires at about 500 ms, then the handler restarts it with delayMs for
     * about 1000 ms, and so on until killTimer runs.
     */
    public void startRepeating(int delayMS , final TimerCallBack callback) {
        startTimer(delayMS, callback);
        // Set after start, because the killTimer inside startTimer clears it.
        restartPending = true;
    }



    /**
     * True from a start until the callback returns or killTimer runs.
     */
    public  boolean isRunning() {
        return running;
    }

    /**
     * 监听倒计时时间
     */
    public interface TimerCallBack {
        void callback();
    }

}
