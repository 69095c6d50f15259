/*
 * Holds the built-in host names for each platform and turns the domainNames part of a config JSON
 * into a map. The platform string picks one of three host sets: "kids", "utvmore", or the default
 * for any other value, including null. getDefaultDomains builds the same domain object that
 * GetConfigTask puts into its fallback config, and getDomainList reads that shape back into
 * mDomainList, which is shared state kept on the single instance.
 */
package com.bi.config.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainUtil {
    public static final String PLATFORM_YTVMOREV = "utvmore";
    public static final String PLATFORM_KIDS = "kids";

    private static DomainUtil mInstance;
    /**
     * Holds the last map built by getDomainList. It is public and is replaced only when a new JSON
     * has a domainNames object.
     */
    public Map<String, List<String>> mDomainList;

    public static DomainUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DomainUtil();
        }
        return mInstance;
    }

    private DomainUtil() {
    }

    /**
     * 获取默认的opinfo域名
     *
     * @param platform 平台
     * @return 域名
     */
    public String getDefaultOpiInfoDomain(String platform) {
        // Uses the same platform choice as the other methods, but returns only the opinfo host.
        String opinfoDomain = "opinfo.tvmain.example";
        if (PLATFORM_KIDS.equals(platform)) {
            opinfoDomain = "opinfo-kidsedu.partner.example";
        } else if (PLATFORM_YTVMOREV.equals(platform)) {
            opinfoDomain = "opinfo.partner.example";
        }

        return opinfoDomain;
    }

    public Map<String, String> getDefaultDomainMap(String platform) {
        // The map keys are fixed to "opinfo" and "biconfig", matching the keys that
        // getDefaultDomains uses.
        Map<String, String> domainMap = new HashMap<>();
        String opinfoDomain = "opinfo.tvmain.example";
        String biconfigDomain = "biconfig.tvmain.example";
        if (PLATFORM_KIDS.equals(platform)) {
            opinfoDomain = "opinfo-kidsedu.partner.example";
            biconfigDomain = "biconfig-kidsedu.partner.example";
        } else if (PLATFORM_YTVMOREV.equals(platform)) {
            opinfoDomain = "opinfo.partner.example";
            biconfigDomain = "biconfig.partner.example";
        }
        domainMap.put("opinfo", opinfoDomain);
        domainMap.put("biconfig", biconfigDomain);

        return domainMap;
    }

    /**
     * 获取默认域名列表，opinfo 附带备用IP
     *
     * @param platform 平台
     * @return 默认域名
     */
    public JSONObject getDefaultDomains(String platform) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray opinfoDomains = new JSONArray();
            JSONArray biconfigDomains = new JSONArray();

            String opinfoDomain = "opinfo.tvmain.example";
            String biconfigDomain = "biconfig.tvmain.example";
            if (PLATFORM_KIDS.equals(platform)) {
                opinfoDomain = "opinfo-kidsedu.partner.example";
                biconfigDomain = "biconfig-kidsedu.partner.example";
            } else if (PLATFORM_YTVMOREV.equals(platform)) {
                opinfoDomain = "opinfo.partner.example";
                biconfigDomain = "biconfig.partner.example";
            }

            // Each list starts with the base host, then adds two variants made by String.replace,
            // which changes every occurrence: a host "opinfo.a.b" yields "opinfo2.a.b" and
            // "opinfo3.a.b".
            opinfoDomains.put(opinfoDomain);
            opinfoDomains.put(opinfoDomain.replace("opinfo", "opinfo2"));
            opinfoDomains.put(opinfoDomain.replace("opinfo", "opinfo3"));

            biconfigDomains.put(biconfigDomain);
            biconfigDomains.put(biconfigDomain.replace("biconfig", "biconfig2"));
            biconfigDomains.put(biconfigDomain.replace("biconfig", "biconfig3"));

            // After its three host names, the opinfo list gets 30 fixed IP addresses, giving 33
            // entries; the biconfig list has only its three hosts.
            opinfoDomains.put("203.0.113.1");
            opinfoDomains.put("203.0.113.2");
            opinfoDomains.put("203.0.113.3");
            opinfoDomains.put("203.0.113.4");
            opinfoDomains.put("203.0.113.5");
            opinfoDomains.put("203.0.113.6");
            opinfoDomains.put("203.0.113.7");
            opinfoDomains.put("203.0.113.8");
            opinfoDomains.put("203.0.113.9");

            opinfoDomains.put("203.0.113.10");
            opinfoDomains.put("203.0.113.11");
            opinfoDomains.put("203.0.113.12");
            opinfoDomains.put("203.0.113.13");
            opinfoDomains.put("203.0.113.14");

            opinfoDomains.put("203.0.113.15");
            opinfoDomains.put("203.0.113.16");
            opinfoDomains.put("203.0.113.17");
            opinfoDomains.put("203.0.113.18");
            opinfoDomains.put("203.0.113.19");
            opinfoDomains.put("203.0.113.20");
            opinfoDomains.put("203.0.113.21");
            opinfoDomains.put("203.0.113.22");
            opinfoDomains.put("203.0.113.23");
            opinfoDomains.put("203.0.113.24");

            opinfoDomains.put("203.0.113.25");
            opinfoDomains.put("203.0.113.26");
            opinfoDomains.put("203.0.113.27");
            opinfoDomains.put("203.0.113.28");
            opinfoDomains.put("203.0.113.29");
            opinfoDomains.put("203.0.113.30");

            jsonObject.put("opinfo", opinfoDomains);
            jsonObject.put("biconfig", biconfigDomains);
        } catch (Exception e) {
            // If a put fails, the exception is printed and the object is returned with whatever
            // was added so far.
            e.printStackTrace();
        }

        return jsonObject;
    }

    public Map<String, List<String>> getDomainList(String json) {
        // A null json skips parsing and returns the current mDomainList, which stays null until
        // some call has found a domainNames object.
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                JSONObject domainsJsonObj = object.optJSONObject("domainNames");
                if (domainsJsonObj != null) {
                    // A fresh map replaces the old one as soon as domainNames is found, so keys
                    // from earlier calls do not carry over.
                    mDomainList = new HashMap<>();
                    Iterator<String> it = domainsJsonObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        JSONArray dataJsonArray = domainsJsonObj.optJSONArray(key);
                        // Keys whose value is not an array, or is an empty array, are left out of
                        // the map: for example, {"a":[],"b":["x"]} gives only b -> [x].
                        if (dataJsonArray != null && dataJsonArray.length() > 0) {
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                list.add(dataJsonArray.getString(i));
                            }
                            mDomainList.put(key, list);
                        }
                    }
                }
            } catch (Exception e) {
                // On a parse error the map keeps what was built before the failure, and a JSON
                // with no domainNames object leaves the previous map in place.
                e.printStackTrace();
            }
        }

        return mDomainList;
    }

    /***
     * 获取bluerr日志地址
     * @param platform 平台
     * @return 地址
     */
    public String getBlueUrl(String platform) {
        // Picks the log address with the same three-way platform test that the host methods use.
        String blueUrl = "http://bluerr.tvmain.example/log/YOUR_LOG_KEY";
        if (PLATFORM_KIDS.equals(platform)) {
            blueUrl = "http://bluerr-kidsedu.partner.example/log/YOUR_LOG_KEY";
        } else if (PLATFORM_YTVMOREV.equals(platform)) {
            blueUrl = "http://bluerr.partner.example/log/YOUR_LOG_KEY";
        }

        return blueUrl;
    }
}
