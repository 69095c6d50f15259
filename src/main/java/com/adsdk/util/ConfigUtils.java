/*
 * Reads switches and ad-place settings from the ConfigEntity last passed to setConfigInfo. Each
 * config-backed getter checks getAuthState first. When that check fails, they return a neutral
 * value: false, an empty domain, null, or an interval of 60. getApiVersion and getSdkVersion
 * return fixed numbers.
 */
package com.adsdk.util;

import android.text.TextUtils;

import com.adsdk.config.dao.ConfigEntity;

import java.util.List;

public class ConfigUtils {
    private static final int SDK_VERSION = 100;

    private static ConfigEntity mConfigEntity;

    public static void setConfigInfo(ConfigEntity configEntity) {
        mConfigEntity = configEntity;
    }

    /**
     * True only when a config is set, its status is 200 and its data block is present; the other
     * getters rely on this before reading data.
     */
    public static boolean getAuthState() {
        return null != mConfigEntity && 200 == mConfigEntity.status
                && null != mConfigEntity.data;
    }

    public static int getConfigLoopInterval() {
        int result = 0;
        if (getAuthState()) {
            result = mConfigEntity.data.configLoopInterval;
        }
        // Zero or negative values fall back to 60: a configured 0 gives 60, while a configured 30
        // stays 30.
        if (result <= 0) {
            result = 60;
        }
        return result;
    }

    public static String getRikiDomain() {
        String result = "";
        if (getAuthState()) {
            // The configured value is returned as is and may be null; only the failed-auth case
            // guarantees an empty string.
            result = mConfigEntity.data.rikiDomain;
        }
        return result;
    }

    public static boolean getSdkSwitch() {
        // Only the value 1 turns a switch on; any other number reads as off.
        return getAuthState() && 1 == mConfigEntity.data.isOpenSdk;
    }

    public static boolean getRikiSwitch() {
        return getAuthState() && 1 == mConfigEntity.data.isOpenSdkRiki;
    }

    public static boolean getAdPlaceSwitch(String adPlace) {
        boolean result = false;
        if (getAuthState()) {
            List<ConfigEntity.AdPlaceConfig> adPlaceList = mConfigEntity.data.adplaceConfig;
            // The place ID is lineCode and adPlace joined by an underscore: lineCode L1 with
            // adPlace KP gives L1_KP, compared ignoring case.
            String data = String.format("%s_%s", mConfigEntity.data.lineCode, adPlace);
            if (null != adPlaceList) {
                for (ConfigEntity.AdPlaceConfig entity : adPlaceList) {
                    if (!TextUtils.isEmpty(entity.adplaceId) && entity.adplaceId.equalsIgnoreCase(data)) {
                        if (1 == entity.isOpenAdPlace) {
                            result = true;
                        }
                        // Stops at the first matching ID, so a later duplicate entry cannot turn
                        // on a place that the first match leaves off.
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static String getAdPlaceId(String adType) {
        if (getAuthState()) {
            ConfigEntity.AdPlaceType adPlaceType = mConfigEntity.data.adplaceTypes;
            // Names are matched ignoring case; any other name, or a failed auth check, returns
            // null.
            if ("KP".equalsIgnoreCase(adType)) {
                return adPlaceType.KP;
            } else if ("QT".equalsIgnoreCase(adType)) {
                return adPlaceType.QT;
            } else if ("XQJZ".equalsIgnoreCase(adType)) {
                return adPlaceType.XQJZ;
            }
        }
        return null;
    }

    public static int getApiVersion() {
        return 1;
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }
}
