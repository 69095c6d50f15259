/*
 * Holds an input object, an optional callback and the Task to run, carried from TaskSubmitter
 * through TaskExecutor to TaskRunner.
 */
package com.adsdk.task;

public class TaskRequest {

    private Object data;

    private TaskCallback callback;

    private Task task;

    public TaskRequest(Object data, TaskCallback callback, Task task) {
        this.data = data;
        this.callback = callback;
        this.task = task;
    }

    public Object getData() {
        return data;
    }

    public TaskCallback getCallback() {
        return callback;
    }

    public Task getTask() {
        return task;
    }

    /**
     * TaskRunner always passes type 0 and an empty key, so neither TYPE constant comes from the
     * shown runner.
     */
    public static interface TaskCallback {
        final int TYPE_PRIMARY = 1;
        final int TYPE_SECONDARY = 2;

        <T> void onResult(int type, String key, boolean success, T object);
    }

}
