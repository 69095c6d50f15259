/*
 * Stub parameter store: the record calls discard their arguments, and getParam returns an empty
 * string for any key.
 */
package com.adsdk.e.a.event.log;

/**
 * Simple store global data stub class.
 */
public class LogParams extends LogReporter {
    public static String businessPath = "businessPath";

    public static void recordParam(String key, String value) {
    }

    public static String getParam(String key) {
        return "";
    }

    public static void recordParamWithExtra(String key, String value, String extraParamValue) {
    }
}
