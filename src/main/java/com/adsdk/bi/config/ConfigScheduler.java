/*
 * Queues configuration work on the shared TaskExecutor pool: one method fetches the remote config,
 * the other produces the stored or built-in default. Each returns at once and reports through the
 * callback on a pool thread.
 */
package com.adsdk.bi.config;

import com.adsdk.bi.core.TaskExecutor;
import com.adsdk.bi.task.TaskRequest;

public class ConfigScheduler {

    public static void fetchConfig(String key, String domain, TaskRequest.ResultCallback callback) {
        TaskRequest request = new TaskRequest("", callback, new FetchConfigTask(key, domain));
        TaskExecutor.getInstance().submit(request);
    }

    public static void loadDefaultConfig(String domainKey, TaskRequest.ResultCallback callback) {
        TaskRequest request = new TaskRequest("", callback, new DefaultConfigTask(domainKey));
        TaskExecutor.getInstance().submit(request);
    }
}
