/*
 * Lazily created singleton that owns one Timer, which posts a SCHEDULE message to BIQueueManager
 * every config.schedule milliseconds, starting at once. startSchedule first stops any earlier
 * timer, so calling it again restarts the period instead of adding a second timer. isExecuting is
 * true only while the timer thread is enqueuing, and PersistenceTask skips its count check during
 * that time.
 */
package com.bi.server.work.task;

import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfig;
import com.bi.server.queue.BIQueueManager;
import com.bi.server.queue.Message;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleManager {

    static final String TAG = "ScheduleManager";
    private static ScheduleManager mInstance;
    private boolean isRunning = false;
    /**
     * volatile because the timer thread writes it while other threads read it.
     */
    private volatile boolean isExecuting = false;
    private Timer mTimer = null;
    private TimerTask mTask = null;

    private ScheduleManager() {
    }

    public static ScheduleManager getInstance() {
        // Double-checked creation under the class lock.
        if (mInstance == null) {
            synchronized (ScheduleManager.class) {
                if (mInstance == null) {
                    mInstance = new ScheduleManager();
                }
            }
        }
        return mInstance;
    }


    public boolean isRunning() {
        return isRunning;
    }

    public synchronized void startSchedule() {
        stopSchedule();
        isRunning = true;
        BIConfig config = BIManager.getInstance().getConfig();
        mTimer = new Timer();
        mTask = new TimerTask() {

            @Override
            public void run() {
                isExecuting = true;
                Message message = new Message();
                message.type = Message.MessageType.SCHEDULE;
                BIQueueManager.getInstance().inQueue(message);
                isExecuting = false;
            }
        };
        // A delay of 0 sends the first SCHEDULE immediately. config.schedule must be positive, or
        // Timer.schedule throws IllegalArgumentException.
        mTimer.schedule(mTask, 0, config.schedule);
    }

    public boolean isExecuting() {
        return isExecuting;
    }

    /**
     * Cancelling the Timer stops future runs but does not interrupt a run already under way.
     */
    public void stopSchedule() {
        isRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }
}
