/*
 * Turns string maps or raw JSON into event payloads and hands them to BiAgent, recording each
 * event id with EventIdHandler along the way. Immediate reports build and post a payload in one
 * call. The pending path gathers entries in one shared static builder across calls until
 * flushPending posts it and clears it. Info reports allow one retry and carry the base info as
 * event type, while error reports allow six retries and set no event type.
 */
package com.adsdk.e.a.event.log;

import com.adsdk.bi.agent.BiAgent;
import com.adsdk.bi.a.event.EventPayload;
import com.adsdk.bilog.BiLogHelper;
import com.adsdk.bilog.proxy.EventIdHandler;
import com.adsdk.e.a.event.EventReporter;

import java.util.Map;

/**
 * 上报事件
 */
public class LogReporter implements EventReporter {
    /**
     * Shared by every pending method. Null means nothing is pending, and the first addPending or
     * appendPendingEvent creates it.
     */
    static EventPayload.Builder pendingBuilder;

    /**
     * Report log in detail.
     */
    public static void reportInfo(Map<String, String> dataMap) {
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

    public static void send(EventPayload payload) {
        BiAgent.getInstance().post(payload);
    }

    /**
     * Report raw log json string.
     */
    public static void reportRawEvent(String rawJson) {
        // Takes the first quoted value after the eventId key. For {"eventId":"click","n":1} the
        // first split leaves :"click","n":1} and the second split yields click. Input without the
        // key throws ArrayIndexOutOfBoundsException.
        String eventId = rawJson.split("\"eventId\"")[1].split("\"")[1];
        EventIdHandler.recordEventId(eventId, "");
        BiAgent.getInstance().buildPost(rawJson, BiLogHelper.getBaseInfo());
    }

    //---------------------------------------------------
    //---- Pending Event
    //---------------------------------------------------
    public static void flushPending() {
        if (null == pendingBuilder) {
            return;
        }
        final EventPayload payload = pendingBuilder.build();
        BiAgent.getInstance().post(payload);
        // Cleared after posting so that the next addPending starts a fresh payload instead of
        // resending these entries.
        pendingBuilder = null;
    }

    /**
     * 根据 业务key
     */
    public static void addPending(String key, String value) {
        if (null == pendingBuilder) {
            pendingBuilder = new EventPayload.Builder();
        }
        EventIdHandler.recordEventId(key, value);
        pendingBuilder.putData(key, value);
    }

    /**
     * 追加 新的事件
     */
    public static void appendPendingEvent(String eventId) {
        if (null == pendingBuilder) {
            pendingBuilder = new EventPayload.Builder();
        }
        // Stores the event id with an empty JSON object string as its value.
        pendingBuilder.putData(eventId, "{}");
    }

    public static void updatePending(String eventId, String keyName, String keyValue) {
        if (null == pendingBuilder) {
            // With nothing pending, the update is dropped instead of creating a builder.
            return;
        }
        pendingBuilder.putNestedData(eventId, keyName, keyValue);
    }

    /**
     * For normal error.
     */
    public static void reportError(Map<String, String> dataMap) {
        final EventPayload.Builder builder = new EventPayload.Builder();
        builder.setMaxRetries(6);
        for (String key : dataMap.keySet()) {
            String data = dataMap.get(key);
            EventIdHandler.recordEventId(key, data);
            builder.putData(key, data);
        }
        BiAgent.getInstance().post(builder.build());
    }
}
