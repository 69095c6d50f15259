/*
 * Builds one flat string map per SDK analytics event (initialisation, ad request, ad view, ad
 * click) and passes it to BiLogHelper.logEvent, which adds the shared fields and forwards the map
 * for upload. Each method allocates a fresh HashMap, so no state is shared between calls.
 */
package com.adsdk.bilog;

import java.util.HashMap;
import java.util.Map;

public class BiEvents {
    private static final String EVENT_INIT = "init";
    private static final String EVENT_AD_REQUEST = "sdk_ad_request";
    private static final String EVENT_AD_VIEW = "ad_view";
    private static final String EVENT_AD_CLICK = "ad_click";

    /**
     * 上报sdk初始化
     */
    public static void reportInit(boolean isSuccess) {
        Map<String, String> map = new HashMap<>();
        map.put("result_status", isSuccess ? "success" : "fail");
        BiLogHelper.logEvent(EVENT_INIT, map);
    }

    /**
     * 上报 拉取广告
     */
    public static void reportAdRequest(boolean isSuccess, String errorCode, String adCastId) {
        Map<String, String> map = new HashMap<>();
        map.put("result_status", isSuccess ? "success" : "fail");
        // errorCode and adCastId are stored as given. A null value still reaches BiLogHelper,
        // whose debug JSON dump shows it as an empty string.
        map.put("error_code", errorCode);
        map.put("ad_cast_id", adCastId);
        BiLogHelper.logEvent(EVENT_AD_REQUEST, map);
    }

    /**
     * 广告展示事件上报
     *
     * @param adCastId 广告投放Id
     * @param isStartEvent true/false--开始/结束 展示事件
     * @param isSuccess 展示状态 true/false-- 成功/失败  只在 isStartEvent=false 时才有传入
     * @param isFromCache true/false-- 缓存/请求获取广告 展示
     */
    public static void reportAdView(int adCastId, boolean isStartEvent, boolean isSuccess, boolean isFromCache) {
        Map<String, String> map = new HashMap<>();

        String event ;
        if (isStartEvent){
            event ="start";
        }else {
            event ="end";
        }
        // Start events carry the literal text "null" rather than leaving the key out, so every
        // ad_view map has the same four keys. Example: reportAdView(5, false, true, true) yields
        // ad_cast_id "5", event "end", source "cache" and result_status "success".
        String resultStatus = "null";
        if (!isStartEvent){
            resultStatus = isSuccess ? "success" : "fail";
        }
        map.put("ad_cast_id", String.valueOf(adCastId));
        map.put("event", event);
        map.put("source", isFromCache ? "cache" : "request");
        map.put("result_status", resultStatus);
        BiLogHelper.logEvent(EVENT_AD_VIEW, map);
    }

    /**
     * 广告点击事件上报
     *
     * @param adCastId 广告投放Id
     * @param isClickOk ok/right 键
     */
    public static void reportAdClick(int adCastId, boolean isClickOk) {
        Map<String, String> map = new HashMap<>();
        map.put("ad_cast_id", String.valueOf(adCastId));
        map.put("event", isClickOk ? "ok" : "right");
        BiLogHelper.logEvent(EVENT_AD_CLICK, map);
    }


}
