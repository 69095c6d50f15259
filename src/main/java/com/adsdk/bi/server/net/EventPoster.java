/*
 * Wraps the params, callback and task into one TaskRequest and submits it to the shared
 * TaskExecutor singleton.
 */
package com.adsdk.bi.server.net;

import com.adsdk.bi.core.TaskExecutor;
import com.adsdk.bi.task.Task;
import com.adsdk.bi.task.TaskRequest;

public class EventPoster {
    public static void post(Object params, TaskRequest.ResultCallback callback, Task task) {
        TaskRequest taskRequest = new TaskRequest(params, callback, task);
        TaskExecutor.getInstance().submit(taskRequest);
    }
}
