/*
 * Bundles a Task with the value handed to its prepare and the callback that receives its outcome;
 * TaskRunnable reads all three.
 */
package com.adsdk.bi.task;

public class TaskRequest {

    public interface ResultCallback {
        /**
         * These are bit flags 1 and 2. TaskRunnable passes 0 rather than either, so success
         * arrives only in the boolean.
         */
        int STATUS_SUCCESS = 0x01;
        int STATUS_FAILURE = 0x01 << 1;

        <T> void onResult(int status, String errMsg, boolean success,
                          T data);
    }

    private Object result;
    private ResultCallback callback;
    private Task task;

    public TaskRequest(Object result, ResultCallback callback, Task task) {
        this.result = result;
        this.callback = callback;
        this.task = task;
    }

    public Object getResult() {
        return result;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public Task getTask() {
        return task;
    }

}
