/*
 * Builds one event payload from a string map and posts it through the inherited send, the same way
 * LogReporter.reportInfo does.
 */
package com.adsdk.e.a.event.log;

import com.adsdk.bi.a.event.EventPayload;
import com.adsdk.bilog.BiLogHelper;
import com.adsdk.bilog.proxy.EventIdHandler;

import java.util.Map;

/**
 * 上报事件
 */
public class LogBatchReporter extends LogReporter {

    /**
     * Report log in detail.
     */
    public static void reportInfoBatch(Map<String, String> dataMap) {
        final EventPayload.Builder builder = new EventPayload.Builder();
        builder.setMaxRetries(1);
         for (String key : dataMap.keySet()) {
            String data = dataMap.get(key);
            EventIdHandler.recordEventId(key, data);
            builder.putData(key, data);
        }
        builder.setEventType(BiLogHelper.getBaseInfo());
        send(builder.build());
    }

    /**
     * Accepts a map but ignores it; no payload is built or sent.
     */
    public static void reportEmptyBatch(Map<String, String> dataMap) {

    }
}
