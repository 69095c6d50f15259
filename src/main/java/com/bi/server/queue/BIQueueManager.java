/*
 * Hands messages from any caller to one background consumer thread through a blocking deque, and
 * the constructor starts that thread. A message is sent only when the config's isCheckedTestServer
 * flag is on. It passes first through QueueCountTask, which decides whether enough logs have built
 * up, and only then through AppenderTask with the count task's output. If the consumer loop stops,
 * the next inQueue call starts a new thread.
 */
package com.bi.server.queue;

import android.util.Log;

import com.bi.server.BIManager;
import com.bi.server.work.queuetask.QueueCountTask;
import com.bi.server.work.task.AppenderTask;

import http.HttpNetResult;

import java.util.concurrent.LinkedBlockingDeque;

public class BIQueueManager {

    static final String TAG = "BIQueueManager";

    private static BIQueueManager mInstance;
    LinkedBlockingDeque<Message> queue = new LinkedBlockingDeque<>();
    /**
     * The consumer checks this flag only between messages, so a thread blocked in take still
     * handles one more message before it leaves.
     */
    boolean isRunning = true;
    SendMsg sendMsg;

    private BIQueueManager() {
        sendMsg = new SendMsg();
        sendMsg();
    }

    public static BIQueueManager getInstance() {
        if (mInstance == null) {
            synchronized (BIQueueManager.class) {
                if (mInstance == null) {
                    mInstance = new BIQueueManager();
                }
            }
        }
        return mInstance;
    }

    public void inQueue(Message message) {
        try {
            // The deque is unbounded, so put does not in practice wait for space.
            queue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!isRunning) {
            // restart the consumer thread
            isRunning = true;
            sendMsg();
        }
    }

    private void sendMsg() {
        new Thread(sendMsg).start();
    }

    public void stopSendMsg() {
        isRunning = false;
    }

    private void doSend(Message message) {
        boolean checked = BIManager.getInstance().getConfig().isCheckedTestServer;
        if (!checked) { //未选择测试服务器
            return;
        }
        QueueCountTask task = new QueueCountTask();
        task.inputs(message);
        boolean isCount = task.doTask();
        Object obj = task.outputs();
        if (isCount) { //达到条数
            Log.v(TAG, "do sending msg......");
            AppenderTask appenderTask = new AppenderTask();
            appenderTask.inputs(obj);
            appenderTask.doTask();
            HttpNetResult result = (HttpNetResult) appenderTask.outputs();
            if (result != null) {
                Log.v(TAG, " do sent message type: " + message.type + " : " + result.mHttpNetCode);
            }
        }
    }

    class SendMsg implements Runnable {

        @Override
        public void run() {
            while (isRunning) {
                try {
                    // Take blocks until a message arrives. Any exception, including interruption,
                    // clears isRunning and ends this thread.
                    Message message = queue.take();
                    if (message != null) {
                        Log.v(TAG, "do sending........");
                        doSend(message);
                        Log.v(TAG, "has sent........");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isRunning = false;
                    Log.e(TAG, "de queue..." + e.getMessage());
                }
            }
        }
    }
}
