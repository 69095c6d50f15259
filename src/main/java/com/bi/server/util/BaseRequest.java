/*
 * Bundles a request key, a feedback callback and a task into one EventParams and hands it to the
 * shared ExecutorManager for execution.
 */
package com.bi.server.util;

import com.bi.config.event.EventParams;
import com.bi.config.event.LinkedBaseTask;
import com.bi.config.util.ExecutorManager;

public class BaseRequest {
    public static void post(final Object key, final EventParams.IFeedback feedback, LinkedBaseTask task){
        EventParams params = new EventParams(key,feedback, task);
        ExecutorManager.getInstance().executeEvent(params);
    }
}
