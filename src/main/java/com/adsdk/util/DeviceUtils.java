/*
 * Gathers device, app, network and location details through static helpers, most of which cache
 * their result in static fields so later calls skip the system lookup. Values come from three
 * sources: setters called by the rest of the SDK (oaid, android id, suid, token, location),
 * android.os.Build and system services read on demand, and NetUtils for MAC addresses. Lookups
 * through SdkCommonUtil.getAppContext need setAppContext to have run first. Build strings are
 * normalized by removing spaces and turning the literal <NULL> into an empty string.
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

/**
 * 设备基本信息
 */
public class DeviceUtils {

    private static final String logTag = "DevUtils";

    /**
     * Held in memory only; set from outside and returned exactly as stored, possibly null.
     */
    private static String oaid;
    private static String androidId;
    private static String packageName;

    public static void setOaid(String oaidParam) {
        oaid = oaidParam;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setAndroidId(String androidIdParam) {
        androidId = androidIdParam;
    }

    public static String getAndroidId() {
        return androidId;
    }

    /**
     * In-memory copy of the suid. setSuid writes non-empty values through to SharedPreferences
     * under spf_key_suid, and getSuid reloads it from there.
     */
    private static String suid;

    /**
     * 保存suid，并异步写入SharedPreferences
     */
    public static void setSuid(String id) {
        suid = id;
        // Empty ids change only the in-memory value and are not written. The task writes the id it
        // was given, whatever a later setSuid sets.
        if (!TextUtils.isEmpty(id))
            ThreadUtils.executeOnPrimary(() -> {
                LogUtil.d(logTag, "setSuid to spf is:" + id);
                SharedPrefsHelper.getInstance().put("spf_key_suid", id);
            });
    }

    /**
     * 获取suid，为空时从SharedPreferences读取
     *
     * @return suid
     */
    public static String getSuid() {
        // An empty field triggers a preferences read on every call until a non-empty value is
        // found. A stored value that is not a String leaves the field unchanged.
        if (TextUtils.isEmpty(suid)) {
            Object value = SharedPrefsHelper.getInstance().get("spf_key_suid", "");
            if (value instanceof String) {
                suid = (String) value;
            }
            LogUtil.d(logTag, "getSuid from spf is:" + suid);
        }
        // Never returns null, so callers only need an emptiness check.
        return suid != null ? suid : "";
    }

    private static String deviceToken;

    /**
     * 设备token
     */
    public static void setDeviceToken(String token) {
        deviceToken = token;
    }

    /**
     * 获取设备token
     */
    public static String getDeviceToken() {
        // Null becomes an empty string; any other value is returned as set.
        return deviceToken != null ? deviceToken : "";
    }

    /**
     * 获取应用的包名
     *
     * @return String
     */
    public static String getPackageName() {
        // Cached after the first lookup; needs the app context to be set.
        if (TextUtils.isEmpty(packageName)) {
            packageName = SdkCommonUtil.getAppContext().getPackageName();
        }
        return packageName;
    }

    /**
     * 获取系统SDK版本标识
     *
     * @return String
     */
    public static String getSdkVersionTag() {
        // With SDK_INT 30 this gives Android_SDK_30.
        return "Android_SDK_" + Build.VERSION.SDK_INT;
    }

    /**
     * 获取设备的编号
     *
     * @return String
     */
    public static String getBuildId() {
        // Joins the build id and the incremental version with a dot, for example ABC.123.
        String id = Build.ID + "." + Build.VERSION.INCREMENTAL;
        if (id == null || id.equalsIgnoreCase("<NULL>")) {
            id = "";
        }
        return id;
    }

    /**
     * 获取设备的Model
     *
     * @return String
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        // Spaces are removed, so a model named Model X 5 becomes ModelX5.
        model = model.replace(" ", "");
        if (model == null || model.equalsIgnoreCase("<NULL>")) {
            model = "";
        }
        return model;
    }

    /**
     * 获取设备序列号
     *
     * @return String
     */
    public static String getSerialNumber() {
        // The unknow default remains only on systems older than Gingerbread; otherwise
        // Build.SERIAL is used.
        String serial = "unknow";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serial = Build.SERIAL;
            if (serial == null || serial.equalsIgnoreCase("<NULL>")) {
                serial = "";
            }
        }
        return serial;
    }

    /**
     * 获取设备的BUILDSTRING
     *
     * @return String
     */
    public static String getBuildDisplay() {
        String display = Build.DISPLAY;
        display = display.replace(" ", "");
        if (display == null || display.equalsIgnoreCase("<NULL>")) {
            display = "";
        }
        return display;
    }

    /**
     * @return 设备生产商
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer.replace(" ", "");
        if (manufacturer == null || manufacturer.equalsIgnoreCase("<NULL>")) {
            manufacturer = "";
        }
        return manufacturer;
    }

    /**
     * 获取设备的品牌
     *
     * @return String
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        brand = brand.replace(" ", "");
        if (brand == null || brand.equalsIgnoreCase("<NULL>")) {
            brand = "";
        }
        return brand;
    }

    /**
     * 设备识别标识 (设备名称)
     *
     * @return String
     */
    public static String getDeviceCodename() {
        String codeName = Build.DEVICE;
        codeName = codeName.replace(" ", "");
        if (codeName == null || codeName.equalsIgnoreCase("<NULL>")) {
            codeName = "";
        }
        return codeName;
    }

    /**
     * Shared cache for both version getters. Whichever getter runs first fills both fields from a
     * single PackageInfo lookup.
     */
    private static String versionName;
    private static Integer versionCode;

    /**
     * 获取app版本名称
     */
    public static synchronized String getAppVersionName(Context context) {
        // Synchronized on the class together with getAppVersionCode, so concurrent first calls
        // perform the lookup one at a time.
        if (versionName != null) {
            return versionName;
        }
        String mVersionName;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersionName = pInfo.versionName;
            versionName = mVersionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the empty name and zero code are cached as well, so neither getter
            // retries the lookup.
            versionName = "";
            versionCode = 0;
            ThrowableExtension.printStackTrace(e);
        }
        return versionName;
    }

    /**
     * 获取app版本号
     */
    public static synchronized int getAppVersionCode(Context context) {
        // A null Integer means no lookup has happened yet; the cached value is unboxed on return.
        if (versionCode != null) {
            return versionCode;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            versionCode = 0;
            ThrowableExtension.printStackTrace(e);
        }
        return versionCode;
    }

    /**
     * 有效的存储
     *
     * @return String
     */
    public static String getAvailableStorage(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Free bytes are the block size times the available blocks, for example 4096 x 250000 =
        // 1,024,000,000, which Formatter renders as a readable size for the context.
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    /**
     * 获取配置状态信息
     *
     * @return int
     */
    public static int getConfigFlag() {
        // Delegates to ConfigManager, which always returns 1.
        return ConfigManager.getDefaultFlag();
    }

    /**
     * 获取mac地址（去掉冒号）
     */
    public static String getImei() {
        // Returns NetUtils.getAvailableMac with colons removed, so AA:BB:CC:DD:EE:FF becomes
        // AABBCCDDEEFF. Null passes through.
        String mac = NetUtils.getAvailableMac(SdkCommonUtil.getAppContext());
        if (mac != null) {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    /**
     * 有线mac地址（去掉冒号）
     */
    public static String getWifiMac() {
        // Strips colons from NetUtils.getWiredMac; null passes through unchanged.
        String mac = NetUtils.getWiredMac();
        if (mac != null) {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    /**
     * 获取无线mac地址（去掉冒号）
     */
    public static String getImsi() {
        // Strips colons from NetUtils.getWirelessMac; null passes through unchanged.
        String mac = NetUtils.getWirelessMac(SdkCommonUtil.getAppContext());
        if (mac != null) {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    /**
     * Set from outside. While it is null, each location getter returns its fixed default instead.
     */
    private static LocationEntity.LocationInfo locationInfo;

    public static void setLocationInfo(LocationEntity.LocationInfo locationInfo) {
        DeviceUtils.locationInfo = locationInfo;
    }

    /**
     * 源ip
     */
    public static String getSourceIp() {
        // The fallback applies only when no location has been set; a set location returns its
        // fields as they are, even if they are null.
        return locationInfo != null ? locationInfo.sourceIP : "127.0.0.1";
    }

    /**
     * 获取省Code
     */
    public static String getProvinceCode() {
        return locationInfo != null ? locationInfo.provinceCode : "02";
    }

    /**
     * 地区代码
     */
    public static String getAreaCode() {
        return locationInfo != null ? locationInfo.areaCode : "02";
    }

    /**
     * 城市代码
     */
    public static String getCityCode() {
        return locationInfo != null ? locationInfo.cityCode : "0201";
    }

    /**
     * 获取地址city
     */
    public static String getCity() {
        return locationInfo != null ? locationInfo.city : "上海";
    }

    /**
     * Isp
     */
    public static String getIsp() {
        return locationInfo != null ? locationInfo.isp : "";
    }

    /**
     * 运营商代码
     */
    public static String getIspCode() {
        return locationInfo != null ? locationInfo.ispCode : "";
    }

    /**
     * suid为空时使用mac地址
     */
    public static  String getDeviceIdentifier() {
        // getSuid never returns null, so the MAC fallback runs when the suid is empty. The result
        // is null if both are missing.
        String id = getSuid();
        if (TextUtils.isEmpty(id)) {
            id = getImei();
        }
        return id;
    }

    private static int screenWidth;
    private static int screenHeight;
    /**
     * A non-empty screenSize marks that width and height have been measured; both stay 0 until
     * then.
     */
    private static String screenSize;
    public static int getScreenWidth() {
        // Computes all three values on first use, so the width is valid even if getScreenSize was
        // never called.
        if (TextUtils.isEmpty(screenSize)) {
            screenSize = getScreenSize();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (TextUtils.isEmpty(screenSize)) {
            screenSize = getScreenSize();
        }
        return screenHeight;
    }

    public static String getScreenSize() {
        if(TextUtils.isEmpty(screenSize)) {
            // From Jelly Bean MR1 on, getRealSize gives the full display including system bars;
            // older systems fall back to the display metrics.
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
                Point point = new Point();
                WindowManager w = (WindowManager) SdkCommonUtil.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                w.getDefaultDisplay().getRealSize(point);
                screenWidth = point.x;
                screenHeight = point.y;
            } else {
                screenWidth = SdkCommonUtil.getAppContext().getResources().getDisplayMetrics().widthPixels;
                screenHeight = SdkCommonUtil.getAppContext().getResources().getDisplayMetrics().heightPixels;
            }
            // For a 1080 by 2340 display this stores 1080*2340.
            screenSize = String.format("%s*%s", screenWidth, screenHeight);
        }
        return screenSize;
    }

    /**
     * 占位符
     */
    public static String getPlaceholder() {
        // Always returns an empty string.
        return "";
    }
}
