/*
 * Ignores its prepared entry and only enqueues a COUNT QueueItem, the type QueueCountTask turns
 * into a batch only once the stored logs reach logMaxCount. execute always returns true.
 */
package com.adsdk.bi.server.task.dispatch;

import com.adsdk.bi.task.Task;
import com.adsdk.bi.server.queue.QueueItem;
import com.adsdk.bi.server.queue.QueueManager;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;

public class CountTask extends Task  {

    static final String TAG = "CountTask";

    private BiEntry params;

    @Override
    public <Params> void prepare(Params params) {
        this.params = (BiEntry) params;
    }

    @Override
    public <TResult> TResult getResult() {
        return (TResult) params;
    }

    @Override
    public boolean execute() {
    	
        QueueItem countMessg = new QueueItem();
        countMessg.type = QueueItem.MessageType.COUNT;
        QueueManager.getInstance().enqueue(countMessg);
        return true;
    }
}
