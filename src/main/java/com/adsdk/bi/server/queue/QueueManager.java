/*
 * Runs a single-instance message queue drained by a background worker thread, which starts when
 * the instance is created. enqueue adds items to a LinkedBlockingDeque. The worker takes them one
 * at a time, and send passes each one through a QueueCountTask and, if that task accepts it, an
 * AppenderTask. Both sides share the running flag: any exception in the worker ends its loop, and
 * the next enqueue sets the flag back and starts a new thread.
 */
package com.adsdk.bi.server.queue;

import android.util.Log;

import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.task.dispatch.AppenderTask;
import com.adsdk.bi.server.task.queue.QueueCountTask;
import com.adsdk.model.TypedValue;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.LinkedBlockingDeque;

public class QueueManager {
    static final String TAG = "BIQueueManager";
    private static QueueManager instance;
    /**
     * The deque is unbounded, so put does not block, and items are taken in the order they were
     * inserted.
     */
    LinkedBlockingDeque<QueueItem> queue = new LinkedBlockingDeque<>();
    boolean running = true;
    Worker worker = new Worker();

    private QueueManager() {
        startWorker();
    }

    public static QueueManager getInstance() {
        if (instance == null) {
            synchronized (QueueManager.class) {
                if (instance == null) {
                    instance = new QueueManager();
                }
            }
        }
        return instance;
    }

    public void enqueue(QueueItem message) {
        try {
            queue.put(message);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (!running) {
            // restart the worker that stopped after an error
            running = true;
            startWorker();
        }
    }

    private void startWorker() {
        new Thread(worker).start();
    }

    public void stop() {
        running = false;
    }

    class Worker implements Runnable {
        @Override
        public void run() {
            while (running) {
                try {
                    // take blocks until an item arrives, so after stop the next taken item is
                    // still sent before the loop sees running cleared.
                    QueueItem message = queue.take();
                    if (message != null) {
                        Log.v(TAG, "do sending........");
                        send(message);
                        Log.v(TAG, "has sent........");
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    running = false;
                    Log.e(TAG, "de queue..." + e.getMessage());
                }
            }
        }
    }

    private void send(QueueItem message) {
        // Items are dropped without sending unless debugEnabled is set in the BIManager config.
        if (!BIManager.getInstance().getConfig().debugEnabled) {
            return;
        }
        QueueCountTask task = new QueueCountTask();
        task.prepare(message);
        // The AppenderTask receives the count task's result, which is read after execute.
        boolean accept = task.execute();
        Object result = task.getResult();
        if (accept) {
            Log.v(TAG, "do sending msg......");
            AppenderTask appenderTask = new AppenderTask();
            appenderTask.prepare(result);
            appenderTask.execute();

            TypedValue appendResult = (TypedValue) appenderTask.getResult();
            if (appendResult != null) {
                Log.v(TAG, " do sent message type: " + message.type + " : " + appendResult.type);
            }
        }
    }
}
