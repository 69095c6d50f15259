package com.bi.config.task;

import com.bi.config.event.EventParams;
import com.bi.config.util.ExecutorManager;

/**
 * Both calls return at once. The task runs on the shared pool, and the result reaches feedback on
 * a pool thread.
 */
public class HttpRequests {

    /**
     * 请求BI统计配置
     *
     * @param domainKey 域名标识
     * @param url Url地址
     * @param feedback Feedback
     */
    public static void requestBIConfig(String domainKey, String url, EventParams.IFeedback feedback) {
        // The empty-string input is ignored because the task's inputs does nothing.
        EventParams params = new EventParams("", feedback, new ConfigRequestTask(domainKey, url));
        ExecutorManager.getInstance().executeEvent(params);
    }

    /**
     * 从本地DB读取新BI统计配置
     *
     * @param platform 平台
     * @param feedback Feedback
     */
    public static void getConfigFromDb(String platform, EventParams.IFeedback feedback) {
        EventParams params = new EventParams("", feedback, new GetConfigTask(platform));
        ExecutorManager.getInstance().executeEvent(params);
    }
}
