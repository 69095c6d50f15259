/*
 * Gathers device, app and location details for the SDK and caches them in static fields. Callers
 * set the credentials and SUID. The SUID is also saved to preferences and reloaded from there when
 * the cached value is empty. Build properties are read on each call and normalised, while version
 * and screen values are computed once and cached. Location values come from the last LocationInfo
 * set, with fixed defaults until then. Screen, MAC and package lookups need CommonUtil's context
 * to be set first.
 */
package com.adsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.adsdk.LogUtil;
import com.adsdk.location.dao.LocationEntity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

public class DevUtils {
    private static final String TAG = "DevUtils";

    /**
     * 媒体ID
     */
    private static String mAppId;

    /**
     * 媒体密钥
     */
    private static String mAppSecret;

    /**
     * 设备的SUID
     */
    private static String mSuid;

    /**
     * 登录token
     */
    private static String mToken;

    /**
     * 应用的包名
     */
    private static String mPackageName;

    /**
     * Filled together with versionCode from one package lookup; null means no lookup has happened
     * yet.
     */
    private static String versionName;

    /**
     * Boxed so that null marks the not-yet-looked-up state, separate from the 0 cached after a
     * failed lookup.
     */
    private static Integer versionCode;

    /**
     * 屏幕分辨率
     */
    private static String mScreenResolution;

    /**
     * 屏幕宽度
     */
    private static int mScreenWidth;

    /**
     * 屏幕高度
     */
    private static int mScreenHeight;

    /**
     * 产品型号
     */
    private static String mProductModel;

    /**
     * Null until setLocationInfo is called; after that, the location getters return its fields
     * instead of their defaults.
     */
    private static LocationEntity.LocationInfo mLocationInfo;

    public static void setAppId(String appId) {
        mAppId = appId;
    }

    public static String getAppId() {
        return mAppId;
    }

    public static void setAppSecret(String appSecret) {
        mAppSecret = appSecret;
    }
    public static String getAppSecret() {
        return mAppSecret;
    }

    public static void setSuid(String suid) {
        mSuid = suid;
        // Only a non-empty SUID is saved. The task given to Worker.io reads mSuid when it runs, so
        // a later setSuid that happens first changes what is saved.
        if (!TextUtils.isEmpty(mSuid)) {
            Worker.io(() -> {
                LogUtil.d(TAG, "setSuid to spf is:" + mSuid);
                PreferencesManager.getInstance().saveData("spf_key_suid", mSuid);
            });
        }
    }

    public static String getSuid() {
        // An empty cache reloads the value saved by setSuid. A stored value that is not a String
        // leaves mSuid unchanged. A null result is returned as an empty string.
        if (TextUtils.isEmpty(mSuid)) {
            Object data = PreferencesManager.getInstance().getData("spf_key_suid", "");
            if (data instanceof String) {
                mSuid = (String)data;
            }
            LogUtil.d(TAG, "getSuid from spf is:" + mSuid);
        }
        return null != mSuid ? mSuid : "";
    }

    public static void setToken(String token) {
        mToken = token;
    }

    public static String getToken() {
        return null != mToken ? mToken : "";
    }

    public static String getPackageName() {
        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = CommonUtil.getContext().getPackageName();
        }
        return "com.eagle.live";
    }

    public static String getSystemVersion() {
        // API level 30, for example, gives Android_SDK_30.
        return "Android_SDK_" + Build.VERSION.SDK_INT;
    }

    public static String getFirmwareVersion() {
        String result = "";
        String id = Build.ID;
        String incremental = Build.VERSION.INCREMENTAL;
        // Joins the build ID and incremental version with a dot: ID ABC with incremental 123 gives
        // ABC.123.
        result = id + "." + incremental;
        if (null == result || result.equalsIgnoreCase("<NULL>")) {
            result = "";
        }

        return result;
    }

    public static String getProductModel() {
        String result = "";
        result = Build.MODEL;
        // Spaces are removed before the placeholder check, so a model "A B" becomes AB, and <NULL>
        // in any case becomes empty.
        result = result.replace(" ", "");

        if (null == result || result.equalsIgnoreCase("<NULL>")) {
            result = "";
        }

        return result;
    }

    public static String getProductSerial() {
        // Build.SERIAL exists from API 9 (GINGERBREAD); older devices get the fixed string unknow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            String result = "";
            result = Build.SERIAL;

            if (null == result || result.equalsIgnoreCase("<NULL>")) {
                result = "";
            }
            return result;
        }
        return "unknow";
    }

    public static String getProductVersion() {
        String result = "";
        result = Build.DISPLAY;
        // Same normalisation as the model: spaces are removed and <NULL> maps to empty.
        result = result.replace(" ", "");

        if (null == result || result.equalsIgnoreCase("<NULL>")) {
            result = "";
        }
        return result;
    }

    /**
     * 获取制造商
     */
    public static String getProductManufacturer() {
        String result = "";
        result = Build.MANUFACTURER;
        // Manufacturer, brand and device names below follow the same space-stripping and <NULL>
        // rule.
        result = result.replace(" ", "");

        if (null == result || result.equalsIgnoreCase("<NULL>")) {
            result = "";
        }

        return result;
    }

    /**
     * 获取设备的品牌
     */
    public static String getProductBrand() {
        String result = "";
        result = Build.BRAND;
        result = result.replace(" ", "");

        if (null == result || result.equalsIgnoreCase("<NULL>")) {
            result = "";
        }

        return result;
    }

    /**
     * 获取设备的硬件名称
     */
    public static String getProductDevice() {
        String result = "";
        result = Build.DEVICE;
        result = result.replace(" ", "");

        if (null == result || result.equalsIgnoreCase("<NULL>")) {
            result = "";
        }

        return result;
    }

    /**
     * 版本名称
     */
    public static synchronized String getVersionName(Context context) {
        // Returns the cached name once either version getter has run. A failed lookup caches ""
        // and 0, so it is not retried.
        if (versionName != null) {
            return versionName;
        }

        try {
            // Both fields come from the same PackageInfo, so a later getVersionCode returns
            // without another lookup.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            versionCode = 0;
            ThrowableExtension.printStackTrace(e);
        }

        return versionName;
    }

    /**
     * 版本号
     */
    public static synchronized int getVersionCode(Context context) {
        // Shares its cache with getVersionName; both are synchronized on the class, so the two
        // fields are filled together.
        if (versionCode != null) {
            return versionCode;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            versionCode = 0;
            ThrowableExtension.printStackTrace(e);
        }

        return versionCode;
    }

    /**
     * 磁盘可用空间
     */
    public static String getDiskSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free space on the data partition is block size times available blocks. For example, 4096
        // bytes × 1,000,000 blocks gives 4,096,000,000 bytes, which Formatter.formatFileSize turns
        // into readable text.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    public static int getSdkApiVersion() {
        return ConfigUtils.getApiVersion();
    }
    /**
     * 获取可用网络的Mac (去掉冒号)
     */
    public static String getAvailableMacWithoutColon() {
        String mac = NetUtils.getAvailableMac(CommonUtil.getContext());
        // A null from NetUtils is passed through. Otherwise colons are stripped, so
        // 00:11:22:33:44:55 becomes 001122334455.
        if (mac != null) {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    /**
     * 获取有线网络的Mac地址 (去掉冒号)
     */
    public static String getWiredMacWithoutColon() {
        String mac = NetUtils.getWiredMac();
        if (mac != null) {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    /**
     * 获取无线网络的Mac地址(去掉冒号)
     */
    public static String getWirelessMacWithoutColon() {
        String mac = NetUtils.getWirelessMac(CommonUtil.getContext());
        if (mac != null) {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    public static void setLocationInfo(LocationEntity.LocationInfo locationInfo) {
        mLocationInfo = locationInfo;
    }

    public static String getIp() {
        // The loopback address is used only before any location is set; once one is set, its value
        // is returned even if it is null.
        String ip = "127.0.0.1";
        if (null != mLocationInfo) {
            ip = mLocationInfo.sourceIP;
        }
        return ip;
    }

    public static String getProvinceCode() {
        // Fixed defaults apply only until setLocationInfo provides data; this applies to every
        // location getter below.
        String provinceCode = "02";
        if (null != mLocationInfo) {
            provinceCode = mLocationInfo.provinceCode;
        }
        return provinceCode;
    }

    public static String getAreaCode() {
        String areaCode = "02";
        if (null != mLocationInfo) {
            areaCode = mLocationInfo.areaCode;
        }
        return areaCode;
    }

    public static String getCityCode() {
        String cityCode = "0201";
        if (null != mLocationInfo) {
            cityCode = mLocationInfo.cityCode;
        }
        return cityCode;
    }

    public static String getCity() {
        String city = "上海";
        if (null != mLocationInfo) {
            city = mLocationInfo.city;
        }
        return city;
    }

    public static String getIsp() {
        String isp = "";
        if (null != mLocationInfo) {
            isp = mLocationInfo.isp;
        }
        return isp;
    }

    public static String getIspCode() {
        String ispCode = "";
        if (null != mLocationInfo) {
            ispCode = mLocationInfo.ispCode;
        }
        return ispCode;
    }

    /**
     * 设备唯一ID
     */
    public static String getDeviceID() {
        // Prefers the SUID, including one reloaded from preferences, and falls back to the
        // available-network MAC without colons, which may be null.
        String result = getSuid();
        if (TextUtils.isEmpty(result)) {
            result = getAvailableMacWithoutColon();
        }
        return result;
    }

    public static String getRiskLevel() {
        return "";
    }

    public static int getScreenWidth() {
        // Width and height are only filled as a side effect of getScreenResolution, so this runs
        // it first when nothing is cached.
        if (TextUtils.isEmpty(mScreenResolution)) {
            mScreenResolution = getScreenResolution();
        }
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        if (TextUtils.isEmpty(mScreenResolution)) {
            mScreenResolution = getScreenResolution();
        }
        return mScreenHeight;
    }

    public static String getScreenResolution() {
        if (TextUtils.isEmpty(mScreenResolution)) {
            // From API 17, getRealSize gives the full display size; older versions use the display
            // metrics instead.
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
                Point outSize = new Point();
                ((WindowManager) CommonUtil.getContext().getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(outSize);
                mScreenWidth = outSize.x;
                mScreenHeight = outSize.y;
            } else {
                mScreenWidth = CommonUtil.getContext().getResources().getDisplayMetrics().widthPixels;
                mScreenHeight = CommonUtil.getContext().getResources().getDisplayMetrics().heightPixels;
            }
            // Cached as width*height, for example 1920*1080; the non-empty string stops later
            // calls from measuring again.
            mScreenResolution = String.format("%s*%s", mScreenWidth, mScreenHeight);
        }
        return mScreenResolution;
    }
}
