/*
 * Static facade that forwards event maps, timing marks, lifecycle calls and named parameters to
 * the classes in com.adsdk.e.a.event.log, and BiLogHelper uses sendEvent for every event. None of
 * the methods hold state of their own, so calls go straight through in the order the caller makes
 * them.
 */
package com.adsdk.bilog.proxy;

import com.adsdk.e.a.event.log.EventLogger;
import com.adsdk.e.a.event.log.LogBatchReporter;
import com.adsdk.e.a.event.log.LogParams;
import com.adsdk.e.a.event.log.LogReporter;
import com.adsdk.e.a.event.log.LogTimer;

import java.util.Map;

public class BiProxy extends LogReporter {
    final static String TAG = "BaseBIProxy";

    public static void sendEvent(Map<String, String> map) {
        // sendEvent goes through reportInfoBatch, while sendEventBatch uses reportEmptyBatch for
        // the same kind of map.
        LogBatchReporter.reportInfoBatch(map);
    }

    public static void sendEventBatch(Map<String, String> map) {
        LogBatchReporter.reportEmptyBatch(map);
    }

    public static void trackKey(String key) {
        LogTimer.markStart(key);
    }

    public static void untrackKey(String key) {
        LogTimer.markEnd(key);
    }

    public static void start() {
        EventLogger.init();
    }

    public static void stop() {
        EventLogger.release();
    }

    public static void setParam(String k, String v) {
        LogParams.recordParam(k, v);
    }

    public static void setParamWithExtra(String k, String v, String extra) {
        LogParams.recordParamWithExtra(k, v, extra);
    }

    public static String getParam(String k) {
        return LogParams.getParam(k);
    }

}
