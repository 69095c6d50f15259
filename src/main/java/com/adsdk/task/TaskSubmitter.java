/*
 * Static entry point that bundles data, callback and task into a TaskRequest and queues it on the
 * shared TaskExecutor.
 */
package com.adsdk.task;

public class TaskSubmitter {

    public static void submit(Object data, TaskRequest.TaskCallback callback, Task task) {
        TaskRequest request = new TaskRequest(data, callback, task);
        TaskExecutor.getInstance().submit(request);
    }

}
