/*
 * Runs a Timer that enqueues a SCHEDULE QueueItem as soon as start is called and then every
 * logScheduleIntervalMs. start cancels any running timer first, so repeated calls leave a single
 * schedule. isDispatching returns true while the enqueue call runs, and CleanupTask checks it to
 * skip its cleanup.
 */
package com.adsdk.bi.server.task.dispatch;

import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.queue.QueueItem;
import com.adsdk.bi.server.queue.QueueManager;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleManager {

    static final String TAG = "ScheduleManager";

    private static ScheduleManager INSTANCE = null;

    private boolean started = false;
    private boolean dispatching = false;
    private Timer timer = null;
    private TimerTask timerTask = null;

    private ScheduleManager() {
    }

    /**
     * Creates the single instance lazily, taking the lock only while it is still null.
     */
    public static ScheduleManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ScheduleManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScheduleManager();
                }
            }
        }
        return INSTANCE;
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        stop();
        started = true;
        ConfigSettings config = BIManager.getInstance().getConfig();
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                dispatching = true;
                QueueItem scheduleMessg = new QueueItem();
                scheduleMessg.type = QueueItem.MessageType.SCHEDULE;
                QueueManager.getInstance().enqueue(scheduleMessg);
                dispatching = false;
            }
        };
        // The first run has no delay. The period must be positive, because Timer.schedule rejects
        // a zero or negative one.
        this.timer.schedule(this.timerTask, 0, config.logScheduleIntervalMs);
    }

    public boolean isDispatching() {
        return this.dispatching;
    }

    public void stop() {
        started = false;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }
}
