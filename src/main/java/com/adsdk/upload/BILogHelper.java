/*
 * Assembles and sends BI log records: postBI stamps a caller's map with log type, wall-clock time,
 * uptime and a per-process session id, logs a JSON copy, then passes the map to
 * BaseBIProxy.onEvent. obtainBaseInfo separately builds and caches a JSON string of device and app
 * details. The cached base info and the session id live in static fields shared by every caller.
 */
package com.adsdk.upload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.adsdk.LogUtil;
import com.adsdk.upload.scene.BaseBIProxy;
import com.adsdk.util.CommonUtil;
import com.adsdk.util.DevUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BILogHelper {
    private static final String TAG = "BILogHelper";

    /*****上报数据项*****/
    private static final String APP_CODE = "app_code";//应用id
    private static final String PACKAGE_NAME = "package_name";//包名
    private static final String SDK_VERSION = "sdk_version";//sdk版本
    private static final String PRODUCT_MODEL = "product_model";//型号
    private static final String MAC = "mac";//mac
    private static final String KEEP_ALIVE_IP = "keep_alive_IP";//ip
    private static final String PROVINCE = "province";//省
    private static final String CITY = "city";//市
    private static final String USER_ID = "user_id";//用户id
    private static final String SN = "sn";
    private static final String ANDROID_VERSION = "android_version";//版本号
    private static final String APP_VERSION = "app_version";//应用版本
    private static final String SCREEN_RESOLUTION = "screen_resolution";
    public static final String KEY_HAPPEN_TIME = "happen_time";//发生时间
    public static final String KEY_SYS_UP_TIME = "sys_up_time";//开机到现在的毫秒数
    public static final String KEY_SESSION_ID = "session_id";//用户行为标识
    public static final String KEY_LOG_TYPE = "log_type";//日志类型

    /**
     * Filled on the first obtainBaseInfo call and reused afterwards; its values are never
     * refreshed while the process lives.
     */
    private static JSONObject mBaseInfoJson = null;//公共数据
    private static String mSessionId = null;

    public static String obtainBaseInfo() {
        if (mBaseInfoJson == null) {
            mBaseInfoJson = new JSONObject();
            try {
                mBaseInfoJson.put(APP_CODE, DevUtils.getAppId());
                mBaseInfoJson.put(PACKAGE_NAME, DevUtils.getPackageName());
                mBaseInfoJson.put(SDK_VERSION, DevUtils.getSdkApiVersion());
                mBaseInfoJson.put(PRODUCT_MODEL, DevUtils.getProductModel());
                mBaseInfoJson.put(MAC, DevUtils.getAvailableMacWithoutColon());
                // Written as a fixed loopback literal, not read from the device.
                mBaseInfoJson.put(KEEP_ALIVE_IP, "127.0.0.1");
                mBaseInfoJson.put(PROVINCE, DevUtils.getProvinceCode());
                mBaseInfoJson.put(CITY, DevUtils.getCityCode());
                mBaseInfoJson.put(USER_ID, DevUtils.getDeviceID());
                mBaseInfoJson.put(SN, DevUtils.getProductSerial());
                mBaseInfoJson.put(ANDROID_VERSION, DevUtils.getSystemVersion());
                mBaseInfoJson.put(APP_VERSION, DevUtils.getVersionName(CommonUtil.getContext()));
                mBaseInfoJson.put(SCREEN_RESOLUTION, DevUtils.getScreenResolution());
            } catch (Exception e) {
                LogUtil.d(TAG, "obtainBaseInfo:" + mBaseInfoJson);
            }
        }
        return mBaseInfoJson.toString();
    }

    /**
     * BI上报
     */
    public static void postBI(String logType, Map<String, String> map) {
        // Writes into the caller's map, so the map must be mutable, and any caller keys with these
        // four names are overwritten.
        map.put(KEY_LOG_TYPE, logType);
        map.put(KEY_HAPPEN_TIME, "" + System.currentTimeMillis());
        // uptimeMillis counts milliseconds since boot and leaves out deep sleep, unlike the
        // wall-clock happen_time above.
        map.put(KEY_SYS_UP_TIME, "" + SystemClock.uptimeMillis());
        map.put(KEY_SESSION_ID, getSessionId());
        postBI(map);
    }

    private static void postBI(Map<String, String> map) {
        LogUtil.d(TAG, "postBI:" + mapToJsonObject(map));
        BaseBIProxy.onEvent(map);
    }

    public static String getSessionId() {
        // Created on first use and then kept, so every record from the same process shares one
        // random UUID.
        if (TextUtils.isEmpty(mSessionId)) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    /**
     * Used only to build the log line; null values are logged as empty strings, and a failing
     * entry is printed and skipped without stopping the rest.
     */
    private static JSONObject mapToJsonObject(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (null == map) {
            return jsonObject;
        }
        Iterator<String> items = map.keySet().iterator();
        while (items.hasNext()) {
            String key = items.next();
            try {
                String value = "";
                if (map.get(key) != null) {
                    value = map.get(key);
                }
                jsonObject.putOpt(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
