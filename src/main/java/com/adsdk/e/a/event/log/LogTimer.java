/*
 * Keeps per-event start timestamps in a shared static map. markStart stores the current time in
 * milliseconds under the event id, and markEnd discards that entry.
 */
package com.adsdk.e.a.event.log;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志时间戳
 */
public class LogTimer extends LogReporter {
  protected static Map<String, Long> startTimes = new HashMap<>();

    /**
     * mark start time.
     */
    public static void markStart(String eventId) {
        long startTime = System.currentTimeMillis();
        startTimes.put(eventId, startTime);
    }

    /**
     * mark end.
     */
    public static void markEnd(String eventId) {
        Long startTime = startTimes.get(eventId);
        long endTime = System.currentTimeMillis();

        startTimes.remove(eventId);
    }
}
