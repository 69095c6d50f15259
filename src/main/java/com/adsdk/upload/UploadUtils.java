/*
 * Builds the per-event fields for init, ad request, ad view and ad click records and hands them to
 * BILogHelper.postBI with a fixed log type. Each method creates a fresh HashMap, which postBI then
 * extends with the common fields.
 */
package com.adsdk.upload;

import java.util.HashMap;
import java.util.Map;

public class UploadUtils {
    private static final String LOG_TYPE_INIT = "init";
    private static final String LOG_TYPE_SDK_AD_REQUEST = "sdk_ad_request";
    private static final String LOG_TYPE_AD_VIEW = "ad_view";
    private static final String LOG_TYPE_AD_CLICK = "ad_click";

    public static void uploadInit(boolean success) {
        Map<String, String> map = new HashMap<>();
        map.put("result_status", success ? "success" : "fail");
        BILogHelper.postBI(LOG_TYPE_INIT, map);
    }

    public static void uploadSdkAdRequest(boolean success, String error_code, String ad_cast_id) {
        Map<String, String> map = new HashMap<>();
        map.put("result_status", success ? "success" : "fail");
        // error_code and ad_cast_id go in unchanged, so null arguments reach postBI as null
        // values.
        map.put("error_code", error_code);
        map.put("ad_cast_id", ad_cast_id);
        BILogHelper.postBI(LOG_TYPE_SDK_AD_REQUEST, map);
    }

    public static void uploadAdView(int ad_cast_id, boolean isStart, boolean isSuccess, boolean isLocalImg) {
        // A start event sends result_status as the text "null"; only an end event carries success
        // or fail, e.g. isStart false with isSuccess true gives event end and result_status
        // success.
        String event = "null";
        String result_status = "null";
        if (isStart) {
            event = "start";
        } else {
            event = "end";
            result_status = isSuccess ? "success" : "fail";
        }
        Map<String, String> map = new HashMap<>();
        map.put("ad_cast_id", String.valueOf(ad_cast_id));
        map.put("event", event);
        map.put("source", isLocalImg ? "cache" : "request");
        map.put("result_status", result_status);
        BILogHelper.postBI(LOG_TYPE_AD_VIEW, map);
    }

    public static void uploadAdClick(int ad_cast_id, boolean isOk) {
        Map<String, String> map = new HashMap<>();
        map.put("ad_cast_id", String.valueOf(ad_cast_id));
        // Any click that is not ok is recorded as right.
        map.put("event", isOk ? "ok" : "right");
        BILogHelper.postBI(LOG_TYPE_AD_CLICK, map);
    }
}
