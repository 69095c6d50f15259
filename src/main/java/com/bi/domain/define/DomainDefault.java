/*
 * Static fallback table of domains by key, used when DomainProvider has no group for a key or
 * DomainServer has not been initialised. getDefaultDomain checks the common map before the
 * inflated map. clearOriginDomain empties only the inflated map.
 */
package com.bi.domain.define;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认域名
 */
public class DomainDefault {

    private static Map<String, String> mDomainMap = new HashMap<>();
    private static HashMap<String, String> mCommonDomainMap = new HashMap<>();
    public static void inflatDomain(Map<String, String> map) {
        if (map != null) {
            mDomainMap.putAll(map);
        }
    }

    public static void addCommonDomain(Map<String, String> map) {
        if (map != null) {
            mCommonDomainMap.putAll(map);
        }
    }

    public static void addCommonDomain(String key , String domain) {
        mCommonDomainMap.put(key , domain);
    }

    /**
     * 获取兜底域名(可能会获取到null)
     */
    public static String getDefaultDomain(String key) {
        // A key present in both maps returns the common value, and a key in neither returns null.
        if (mCommonDomainMap != null && mCommonDomainMap.containsKey(key)){
            return mCommonDomainMap.get(key);
        }
        if (mDomainMap != null && mDomainMap.containsKey(key)) {
            return mDomainMap.get(key);
        }
        return null;
    }

    /**
     * 清除兜底域名
     */
    public static void clearOriginDomain() {
        if (mDomainMap != null) {
            mDomainMap.clear();
        }
    }

    /**
     * True only when both the inflated and the common maps hold no entries.
     */
    public static boolean hasNoDoamin() {
        return mDomainMap.isEmpty()&&mCommonDomainMap.isEmpty();
    }
}
