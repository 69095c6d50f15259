/*
 * Puts a COUNT message on BIQueueManager, the message type QueueCountTask batches only once
 * maxCount records are stored. The input record passes through unchanged to outputs(), and doTask
 * always returns true.
 */
package com.bi.server.work.task;

import com.bi.config.event.LinkedBaseTask;
import com.bi.server.db.BIConstants.BIModel;
import com.bi.server.queue.BIQueueManager;
import com.bi.server.queue.Message;
import com.bi.server.queue.Message.MessageType;

/**
 * 到达数量上限
 */
public class CountTask extends LinkedBaseTask {

    static final String TAG = "CountTask";
    private BIModel model;

    @Override
    public <Params> void inputs(Params input) {
        model = (BIModel) input;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) model;
    }

    @Override
    public boolean doTask() {
        Message message = new Message();
        message.type = MessageType.COUNT;
        BIQueueManager.getInstance().inQueue(message);
        return true;
    }
}
