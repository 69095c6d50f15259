/*
 * Requests configuration from two sources through ConfigScheduler: a fetch keyed by MAC and SDK
 * version, and a default configuration string. Both report to one shared callback. The callback
 * passes each result, cast to String, to whichever listener the latest load call stored, without
 * checking the success flag.
 */
package com.adsdk.bi.config;

import com.adsdk.bi.task.TaskRequest;

/**
 * Description: 参数加载，包括：MAC、版本号、后台配置参数、默认参数
 */

public class ConfigLoader {
    private Listener listener;

    private TaskRequest.ResultCallback callback = new TaskRequest.ResultCallback () {
        @Override
        public <T> void onResult(int taskType, String taskArgs, boolean success, T result) {
            if (listener != null) {
                listener.onConfig((String) result);
            }
        }
    };

    public void load(String mac, String sdkVersion, String defaultConfig, Listener listener) {
        this.listener = listener;
        ConfigScheduler.fetchConfig(mac, sdkVersion, callback);
        ConfigScheduler.loadDefaultConfig(defaultConfig, callback);
    }

    public interface Listener {
        void onConfig(String configJsonStr);
    }
}
