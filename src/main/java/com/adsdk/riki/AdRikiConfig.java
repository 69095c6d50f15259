/*
 * Gathers the string keys and fixed values for RIKI. It holds parameter names for device info, a
 * preferences key for the stored RIKI version code, metadata field names, and value sets for app
 * entry way, network type and user type. Nothing here holds state; every member is a constant or a
 * static field.
 */
package com.adsdk.riki;

/**
 * @Description: RIKI配置类
 */

public class AdRikiConfig {

    /**
     * Device-info parameter names. Wifi and wired MAC addresses use separate keys, "wifiMac" and
     * "wiredMac".
     */
    public static final String PARAM_DEVICE_INFO_WIFI_MAC = "wifiMac";
    public static final String PARAM_DEVICE_INFO_WIRED_MAC = "wiredMac";
    public static final String PARAM_DEVICE_INFO_SUID = "suid";
    public static final String PARAM_DEVICE_INFO_APP_ID = "appId";
    public static final String PARAM_DEVICE_INFO_APP_SECRET = "appSecret";
    public static final String PARAM_DEVICE_INFO_DESC = "desc";
    public static final String PARAM_DEVICE_INFO_PACKAGE_ID = "packageId";
    public static final String PARAM_DEVICE_INFO_CITY = "city";
    public static final String PARAM_DEVICE_INFO_CITY_CODE = "cityCode";
    public static final String PARAM_DEVICE_INFO_WIDTH = "width";
    public static final String PARAM_DEVICE_INFO_HEIGHT = "height";
    public static final String PARAM_DEVICE_INFO_PROVINCE = "province";
    public static final String PARAM_DEVICE_INFO_TOKEN = "token";

    /**
     * Preferences key for the RIKI version code. The string is spelled "rik" and must stay exactly
     * as is, because changing it would stop earlier stored values from being found.
     */
    public static final String SPF_KEY_RIKI_VERSION = "key_ad_rik_dex_version_code";

    /**
     * Private, so the metadata path and its version parameter name are visible only inside this
     * class.
     */
    private static final String AD_RIKI_PATH = "/moretv/riki/metadata";
    private static final String PARAM_RIKI_VERSION = "rikiVersion";

    /**
     * Metadata field names. BI_WIFIMAC uses the same "wifiMac" string as
     * PARAM_DEVICE_INFO_WIFI_MAC, while BI_mac is a separate "mac" key.
     */
    public static class MetaData {
        public static final String BI_DEVICEID = "deviceId";
        public static final String BI_USERTYPE = "userType";
        public static final String BI_USER_ID = "userId";//用户ID
        public static final String BI_DEVICE_LEVEL = "deviceLevel";
        public static final String BI_APK_VERSION_CODE = "versionCode";
        public static final String BI_APK_BUILD_DATE = "buildDate";
        public static final String BI_APK_VERSION = "apkVersion";
        public static final String BI_APK_SERIES = "apkSeries";
        public static final String BI_BRAND = "brand"; //品牌
        public static final String BI_PRODUCT_MODEL = "productModel"; //产品型号
        /**
         * The networkType key uses the strings listed in NetworkTypeValue below.
         */
        public static final String BI_NETWOKR_TYPE = "networkType"; //当前使用的网络(wired,wifi)
        public static final String BI_IP = "ip";
        public static final String BI_COUNTID = "countId";
        public static final String BI_IPSFROMIP = "ipsFromIP";
        public static final String BI_IPSFROMKAIP = "ipsFromKAIP";
        public static final String BI_KEEPALIVEIP = "keepAliveIP";
        public static final String BI_DNS = "dns";
        public static final String BI_RELATE_TIME = "relateTime";
        public static final String BI_UPLOAD_TIME = "uploadTime";
        public static final String BI_ACCOUNT_ID = "accountId";
        public static final String BI_WEATHE_CODE = "weatherCode";
        public static final String BI_CITYLEVEL = "cityLevel";
        public static final String BI_GROUP_ID = "groupId";
        public static final String BI_WIFIMAC = "wifiMac";
        public static final String BI_mac = "mac";
        public static final String BI_SSID = "ssid";
        public static final String BI_SESSIONID = "sessionId";
        public static final String BI_RAM = "ram";
        public static final String BI_CPU = "cpu";
        public static final String BI_PROMOTION_CHANNEL = "promotionChannel";
        public static final String BI_APP_ENTER_WAY = "appEnterWay";
        public static final String BI_DEVICE = "device";
        public static final String BI_ANDROIDVERSION = "androidVersion";
    }

    /**
     * Unlike the other value groups, these fields are static but not final, so code can reassign
     * them at runtime.
     */
    public static class APP_ENTER_VALUE{
        public static String NATIVE = "native";  //用户通过浏览桌面图标直接进入
        public static String THIRD_PARTY = "thirdparty";   //用户通过第三方调起应用
    }
    /**
     * NONET adds a no-connection value next to the wired and wifi values.
     */
    public static class NetworkTypeValue {
        public static final String NONET = "noNet";//没有网络
        public static final String WIRED = "wired";  //以太网
        public static final String WIFI = "wifi";   //wifi
    }
    /**
     * Values for the userType field. Only the free and not-logged-in states are defined here.
     */
    public static class USER_TYPE{
        public static final String FREE = "free";
        public static final String UNLOGIN = "unLogin";
    }


    public static final int ANDROID_OS = 0;


}
