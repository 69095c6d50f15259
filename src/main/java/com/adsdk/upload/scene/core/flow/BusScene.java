/*
 * Business-path recording: both recordPath overloads have empty bodies and getPath always returns
 * an empty string.
 */
package com.adsdk.upload.scene.core.flow;

public class BusScene extends BaseScene {

    /**
     * Public and non-final, so any caller can reassign this key name.
     */
    public static String PATH_BUSINESS = "businessPath";

    /**
     * 业务流转路径
     */
    public static void recordPath(String fromPage, String thisName) {
    }

    /**
     * 业务流转路径
     */
    public static void recordPath(String fromPage, String directo, String thisName) {
    }

    public static String getPath(String thisName) {
        return "";
    }
}
