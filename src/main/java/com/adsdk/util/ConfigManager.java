/*
 * Holds one static ConfigEntity and answers feature switches from it. Every getter first checks
 * isConfigValid. Until setConfig stores a config with status 200 and non-null data, the getters
 * fall back to defaults: 60 for the interval, an empty domain, false for the switches and null for
 * place types.
 */
package com.adsdk.util;

import android.text.TextUtils;

import com.adsdk.config.dao.ConfigEntity;

import java.util.List;

/**
 * 静态配置工具类
 *
 */
public class ConfigManager {
    private static ConfigEntity config;
    private static final int DEFAULT_LIMIT = 100;

    public static void setConfig(ConfigEntity configReq) {
        config = configReq;
    }

    public static boolean isConfigValid() {
        // All three checks are needed, because every getter then reads config.data without a null
        // check of its own.
        if (config != null && 200 == config.status && config.data != null) {
            return true;
        }
        return false;
    }

    /**
     * 返回配置轮询间隔，默认60
     */
    public static int getConfigLoopInterval() {
        int interval = 0;
        if (isConfigValid()) {
            interval = config.data.configLoopInterval;
        }
        // Zero or negative values, including an unset field, become 60; a configured 30 stays 30.
        return interval <= 0 ? 60 : interval;
    }

    public static String getRikiDomain() {
        if (isConfigValid()) {
            return config.data.rikiDomain;
        }
        return "";
    }

    public static boolean isOpenSdk() {
        if (isConfigValid() && 1 == config.data.isOpenSdk) {
            return true;
        }
        return false;
    }

    public static boolean isOpenSdkRiki() {
        if (isConfigValid() && 1 == config.data.isOpenSdkRiki) {
            return true;
        }
        return false;
    }

    public static boolean isAdPlaceOpen(String adPlaceId) {
        if (isConfigValid()) {
            List<ConfigEntity.AdPlaceConfig> adplaceConfigList = config.data.adplaceConfig;
            // With lineCode L1 and adPlaceId KP, the id sought is L1_KP, compared ignoring case.
            // The first matching entry decides, and no match yields false.
            String placeId = String.format("%s_%s", config.data.lineCode, adPlaceId);
            if (adplaceConfigList != null) {
                for (ConfigEntity.AdPlaceConfig adConfig : adplaceConfigList) {
                    if (!TextUtils.isEmpty(adConfig.adplaceId) && adConfig.adplaceId.equalsIgnoreCase(placeId)) {
                        return 1 == adConfig.isOpenAdPlace;
                    }
                }
            }
        }
        return false;
    }

    public static int getDefaultFlag() {
        return 1;
    }





    public static int getDefaultLimit() {
        return DEFAULT_LIMIT;
    }


    /**
     * Only the ids KP, QT and XQJZ, in any case, map to a field of adplaceTypes; any other id
     * returns null.
     */
    public static String getAdPlaceType(String adPlaceId) {
        if (isConfigValid()) {
            ConfigEntity.AdPlaceType adPlaceTypes = config.data.adplaceTypes;
            if ("KP".equalsIgnoreCase(adPlaceId)) {
                return adPlaceTypes.KP;
            } else if ("QT".equalsIgnoreCase(adPlaceId)) {
                return adPlaceTypes.QT;
            } else if ("XQJZ".equalsIgnoreCase(adPlaceId)) {
                return adPlaceTypes.XQJZ;
            }
        }
        return null;
    }
}
