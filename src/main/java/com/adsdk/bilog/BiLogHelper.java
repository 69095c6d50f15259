/*
 * Adds a log type, wall-clock time, uptime and a per-process session id to each event map, logs
 * the map as JSON and hands it to BiProxy for batching. It also lazily assembles a cached JSON
 * string of device and app attributes. sessionId and baseInfo are static and live for the whole
 * process. Both are created on first use and then reused.
 */
package com.adsdk.bilog;

import android.os.SystemClock;
import android.text.TextUtils;

import com.adsdk.LogUtil;
import com.adsdk.bilog.proxy.BiProxy;
import com.adsdk.util.DeviceUtils;
import com.adsdk.util.SdkCommonUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BiLogHelper {

    public static final String KEY_LOG_TYPE = "log_type";
    public static final String KEY_HAPPEN_TIME = "happen_time";
    public static final String KEY_SYS_UP_TIME = "sys_up_time";
    public static final String KEY_SESSION_ID = "session_id";

    private static final String TAG = "BILogHelper";
    /**
     * 厂商码
     */
    private static final String KEY_APP_CODE = "app_code";
    /**
     * 应用包名
     */
    private static final String KEY_PACKAGE_NAME = "package_name";
    /**
     * 中间代码版本
     */
    private static final String KEY_SDK_VERSION = "sdk_version";
    /**
     * 产品型号
     */
    private static final String KEY_PRODUCT_MODEL = "product_model";
    /**
     * "mac"：设备ID
     */
    private static final String KEY_MAC = "mac";
    /**
     * 保活IP
     */
    private static final String KEY_KEEP_ALIVE_IP = "keep_alive_IP";
    /**
     * 省编码
     */
    private static final String KEY_PROVINCE = "province";
    /**
     * 地市编码
     */
    private static final String KEY_CITY = "city";
    /**
     * 账户ID
     */
    private static final String KEY_USER_ID = "user_id";
    /**
     * 设备序列号
     */
    private static final String KEY_SN = "sn";
    /**
     * Android版本号
     */
    private static final String KEY_ANDROID_VERSION = "android_version";
    /**
     * 应用版本号
     */
    private static final String KEY_APP_VERSION = "app_version";
    /**
     * 当前分辨率
     */
    private static final String KEY_SCREEN_RESOLUTION = "screen_resolution";
    /**
     * Built once on the first getBaseInfo call and kept afterwards, so later changes in device
     * values such as city or resolution are not reflected.
     */
    private static JSONObject baseInfo;

    private static String sessionId;

    public static String getBaseInfo() {
        if (baseInfo == null) {
            baseInfo = new JSONObject();
            // If any put throws, the keys after it stay absent. Because baseInfo is already
            // non-null at that point, the object is not rebuilt on later calls.
            try {
                baseInfo.put(KEY_APP_CODE, DeviceUtils.getOaid());
                baseInfo.put(KEY_PACKAGE_NAME, DeviceUtils.getPackageName());
                baseInfo.put(KEY_SDK_VERSION, DeviceUtils.getConfigFlag());
                baseInfo.put(KEY_PRODUCT_MODEL, DeviceUtils.getDeviceModel());
                baseInfo.put(KEY_MAC, DeviceUtils.getImei());
                baseInfo.put(KEY_KEEP_ALIVE_IP, "127.0.0.1");
                baseInfo.put(KEY_PROVINCE, DeviceUtils.getProvinceCode());
                baseInfo.put(KEY_CITY, DeviceUtils.getCityCode());
                baseInfo.put(KEY_USER_ID, DeviceUtils.getDeviceIdentifier());
                baseInfo.put(KEY_SN, DeviceUtils.getSerialNumber());
                baseInfo.put(KEY_ANDROID_VERSION, DeviceUtils.getSdkVersionTag());
                baseInfo.put(KEY_APP_VERSION, DeviceUtils.getAppVersionName(SdkCommonUtil.getAppContext()));
                baseInfo.put(KEY_SCREEN_RESOLUTION, DeviceUtils.getScreenSize());
            } catch (Exception e) {
                LogUtil.d(TAG, "obtainBaseInfo:" + baseInfo);
            }
        }
        // Returns the serialised form, so callers get a snapshot string rather than the cached
        // object.
        return baseInfo.toString();
    }

    public static void logEvent(String logType, Map<String, String> map) {
        // The caller's map is changed in place, and these four keys overwrite any same-named
        // entries the caller set.
        map.put(KEY_LOG_TYPE, logType);
        map.put(KEY_HAPPEN_TIME, System.currentTimeMillis() + "");
        // uptimeMillis counts from boot and excludes deep sleep, so it gives an ordering that does
        // not jump when the wall clock is changed.
        map.put(KEY_SYS_UP_TIME, SystemClock.uptimeMillis() + "");
        map.put(KEY_SESSION_ID, getSessionId());
        postEvent(map);
    }

    private static void postEvent(Map<String, String> map) {
        LogUtil.d(TAG, "postBI:" + toJson(map));
        BiProxy.sendEvent(map);
    }


    public static String getSessionId() {
        // The id is created on first use from a random UUID and reused for every later event until
        // the process ends.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;

    }

    private static JSONObject toJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map == null) return jsonObject;
        for (String key : map.keySet()) {
            try {
                String value = "";
                // Null values are written as empty strings so the debug log shows every key. Only
                // the logged JSON is affected; BiProxy receives the original map.
                if (map.get(key)!=null){
                    value = map.get(key);
                }
                jsonObject.putOpt(key, value);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return jsonObject;
    }
}
