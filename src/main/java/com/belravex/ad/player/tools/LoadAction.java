/*
 * Runs a background check that calls a timeout callback once a deadline set by startLoad has
 * passed. The constructor hands one LoadThread to the shared mini executor. startLoad and
 * setActionStop arm and disarm it under a lock, and the loop checks every 500 ms, so a timeout is
 * reported up to about half a second late. After firing, the thread disarms itself, so each arming
 * gives at most one callback. unInit ends the loop and drops the callback.
 */
package com.belravex.ad.player.tools;

import com.belravex.ad.executor.BaseExecutorService;
import com.belravex.ad.log.PlayerLog;

public class LoadAction {

    private static final String TAG = "LoadAction";

    public int PERCENTAGE = 0;
    public static long PLAYING_TIMEOUT = 60;
    public static long STARTPLAY_TIMEOUT = 45;
    
    private LoadThread loadthread = null;
    private TimeoutCallback timeoutCallback;

    public LoadAction(TimeoutCallback callback) {
        timeoutCallback = callback;
        loadthread = new LoadThread();
        // The Thread object is passed to the executor only as a Runnable, so its run() executes on
        // a pool thread and the name set in its constructor is not that pool thread's name.
        BaseExecutorService.getMiniThreadPoolExecutor().execute(loadthread);
    }

    /**
     * 超时检测线程
     */
    private class LoadThread extends Thread {
        private boolean quiteFlag = false;
        private Object syncObj = new Object();
        /**
         * Absolute deadline in epoch milliseconds, set to -1 by stopLoad.
         */
        private long targetTime;
        private boolean loadFlag = false;

        LoadThread() {
            super.setName("LoadAction_LoadThread");
        }

        public void quiteThread() {
            quiteFlag = true;
        }

        public void startLoad(long targetTime) {
            synchronized (syncObj) {
                loadFlag = true;
                this.targetTime = targetTime;
            }
        }

        public void stopLoad() {
            synchronized (syncObj) {
                loadFlag = false;
                targetTime = -1;
            }
        }

        @Override
        public void run() {
            while (!quiteFlag) {
                synchronized (syncObj) {
                    if (loadFlag == true) {
                        long curTime = System.currentTimeMillis();
                        // The comparison is strict. For example, startLoad(3000) at clock 10,000
                        // gives a target of 13,000, which fires on the first poll after 13,000.
                        if (curTime > targetTime) {
                            PlayerLog.i(TAG, "LoadThread  --------------- timeOut");
                            if (timeoutCallback != null) {
                                // The callback runs on the pool thread while syncObj is held, so
                                // startLoad or stopLoad called from other threads block until it
                                // returns.
                                timeoutCallback.loadTimeoutCallback();
                            }
                            // Disarming after the callback means a startLoad made from inside the
                            // callback (the lock is reentrant) is cancelled right away.
                            loadFlag = false;
                        }
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setActionStop() {
        loadthread.stopLoad();
    }

    public void unInit() {
        loadthread.stopLoad();
        // stopLoad runs first so that no pending deadline can fire during the up to 500 ms before
        // the loop sees quiteFlag and exits.
        loadthread.quiteThread();
        timeoutCallback = null;
    }

    public void startLoad(long time) {
        PlayerLog.i(TAG, "startLoad time:" + time);
        long curTime = System.currentTimeMillis();
        // time is a delay relative to now and is added to the current clock to form the absolute
        // target.
        loadthread.startLoad(curTime + time);
    }

    /** ----------------------------- 超时处理回调 ---------------------------- **/
    public interface TimeoutCallback {
        public void loadTimeoutCallback();
    }

}
