/*
 * Runs one TaskRequest on the calling thread. The stored value goes to prepare, execute's boolean
 * becomes success, and getResult becomes data.
 */
package com.adsdk.bi.task;

public class TaskRunnable implements Runnable {

    private TaskRequest request;
    private boolean succeeded = false;

    public TaskRunnable(TaskRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // A missing request or task returns silently, so no callback fires.
        if (request == null || request.getTask() == null) {
            return;
        }
        request.getTask().prepare(request.getResult());
        succeeded = request.getTask().execute();
        Object data = request.getTask().getResult();
        if (request.getCallback() != null) {
            request.getCallback().onResult(0, "", succeeded, data);
        }
    }
}
