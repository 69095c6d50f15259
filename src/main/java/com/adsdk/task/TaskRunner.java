/*
 * Runs one TaskRequest on a pool thread. The task processes its data, then its success flag and
 * result are read, and the callback is posted to the main handler.
 */
package com.adsdk.task;

import com.adsdk.util.SdkCommonUtil;

public class TaskRunner implements Runnable {

    private TaskRequest request;
    private boolean succeeded = false;


    public TaskRunner(TaskRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // A null request or task ends the run silently, and no callback fires.
        if (this.request == null || this.request.getTask() == null) {
            return;
        }

        this.request.getTask().process(this.request.getData());
        succeeded = this.request.getTask().isSuccess();
        // The result is held in a final local so the posted Runnable can use the value read on the
        // worker thread.
        final Object result = this.request.getTask().getResult();

        if (this.request.getCallback() == null) {
            return;
        }

        // Deliver the result on the main thread
        SdkCommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                request.getCallback().onResult(0, "", succeeded, result);
            }
        });
    }
    
}
