/*
 * Maps an app key to its service hosts. APP_KIDS and APP_UTVMORE get their partner sets, and any
 * other key, including null, gets the default set. getFallbackHostsJson builds the domainNames
 * block that DefaultConfigTask embeds in its default config. parseDomainNames reads such a block
 * back from a config string into the domainNames map held by the single shared instance.
 */
package com.adsdk.bi.core;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainConfig {
    public static final String APP_KIDS = "kids";
    public static final String APP_UTVMORE = "utvmore";

    /**
     * Holds the last parsed domain lists, keyed by service name. It stays null until a config with
     * a domainNames object is parsed, and parseDomainNames replaces it.
     */
    public Map<String, List<String>> domainNames;

    private static DomainConfig instance;

    /**
     * The instance is created lazily on the first call, and every caller shares it and therefore
     * the same domainNames.
     */
    public static DomainConfig getInstance() {
        if (instance == null) {
            instance = new DomainConfig();
        }
        return instance;
    }

    private DomainConfig() {

    }

    /**
     * Makes the same opinfo choice as getServiceHosts and returns that host alone.
     */
    public String getOpinfoHost(String appKey) {
        String opinfo = "opinfo.service.example";
        if (APP_KIDS.equals(appKey)) {
            opinfo = "opinfo-kidsedu.partner-one.example";
        } else if (APP_UTVMORE.equals(appKey)) {
            opinfo = "opinfo.partner-two.example";
        }
        return opinfo;
    }

    /**
     * Returns a fresh map with exactly two keys, opinfo and biconfig. Both are chosen by the same
     * branch, so the two hosts always come from the same app's set.
     */
    public Map<String, String> getServiceHosts(String appKey) {
        Map<String, String> map = new HashMap<>();
        String opinfo = "opinfo.service.example";
        String biconfig = "biconfig.service.example";

        if (APP_KIDS.equals(appKey)) {
            opinfo = "opinfo-kidsedu.partner-one.example";
            biconfig = "biconfig-kidsedu.partner-one.example";
        } else if (APP_UTVMORE.equals(appKey)) {
            opinfo = "opinfo.partner-two.example";
            biconfig = "biconfig.partner-two.example";
        }
        map.put("opinfo", opinfo);
        map.put("biconfig", biconfig);
        return map;
    }

    /**
     * The result has the shape {"opinfo": [3 hosts, then 30 literal addresses], "biconfig": [3
     * hosts]}, so opinfo always has 33 entries and biconfig 3, whatever the key.
     */
    public JSONObject getFallbackHostsJson(String appKey) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray opinfoArray = new JSONArray();
            JSONArray biconfigArray = new JSONArray();
            String opinfo = "opinfo.service.example";
            String opinfo2 = "opinfo2.service.example";
            String opinfo3 = "opinfo3.service.example";
            String biconfig = "biconfig.service.example";
            String biconfig2 = "biconfig2.service.example";
            String biconfig3 = "biconfig3.service.example";

            // The three hosts per service are ordered primary, 2, 3. For "kids" all six are
            // replaced with that app's variants, in the same order.
            if (APP_KIDS.equals(appKey)) {
                opinfo = "opinfo-kidsedu.partner-one.example";
                opinfo2 = "opinfo-kidsedu2.partner-one.example";
                opinfo3 = "opinfo-kidsedu3.partner-one.example";
                biconfig = "biconfig-kidsedu.partner-one.example";
                biconfig2 = "biconfig-kidsedu2.partner-one.example";
                biconfig3 = "biconfig-kidsedu3.partner-one.example";
            } else if (APP_UTVMORE.equals(appKey)) {
                opinfo = "opinfo.partner-two.example";
                opinfo2 = "opinfo2.partner-two.example";
                opinfo3 = "opinfo3.partner-two.example";
                biconfig = "biconfig.partner-two.example";
                biconfig2 = "biconfig2.partner-two.example";
                biconfig3 = "biconfig3.partner-two.example";
            }
            opinfoArray.put(opinfo);
            opinfoArray.put(opinfo2);
            opinfoArray.put(opinfo3);
            biconfigArray.put(biconfig);
            biconfigArray.put(biconfig2);
            biconfigArray.put(biconfig3);

            // These addresses are appended for every app key. They always follow the three
            // hostnames in the opinfo list and never appear under biconfig.
            opinfoArray.put("203.0.113.1");
            opinfoArray.put("203.0.113.2");
            opinfoArray.put("203.0.113.3");
            opinfoArray.put("203.0.113.4");
            opinfoArray.put("203.0.113.5");
            opinfoArray.put("203.0.113.6");
            opinfoArray.put("203.0.113.7");
            opinfoArray.put("203.0.113.8");
            opinfoArray.put("203.0.113.9");
            opinfoArray.put("203.0.113.10");
            opinfoArray.put("203.0.113.11");
            opinfoArray.put("203.0.113.12");
            opinfoArray.put("203.0.113.13");
            opinfoArray.put("203.0.113.14");
            opinfoArray.put("203.0.113.15");
            opinfoArray.put("203.0.113.16");
            opinfoArray.put("203.0.113.17");
            opinfoArray.put("203.0.113.18");
            opinfoArray.put("203.0.113.19");
            opinfoArray.put("203.0.113.20");
            opinfoArray.put("203.0.113.21");
            opinfoArray.put("203.0.113.22");
            opinfoArray.put("203.0.113.23");
            opinfoArray.put("203.0.113.24");
            opinfoArray.put("203.0.113.25");
            opinfoArray.put("203.0.113.26");
            opinfoArray.put("203.0.113.27");
            opinfoArray.put("203.0.113.28");
            opinfoArray.put("203.0.113.29");
            opinfoArray.put("203.0.113.30");

            jsonObject.put("opinfo", opinfoArray);
            jsonObject.put("biconfig", biconfigArray);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Returns the previous domainNames unchanged when config is null, is not JSON, or has no
     * domainNames object. Otherwise the map is replaced before reading, so keys missing from the
     * new config are dropped.
     */
    public Map<String, List<String>> parseDomainNames(String config) {
        if (config != null) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                JSONObject domainNamesJson = jsonObject.optJSONObject("domainNames");
                if (domainNamesJson != null) {
                    domainNames = new HashMap<>();
                    Iterator<String> iterator = domainNamesJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONArray array = domainNamesJson.optJSONArray(key);
                        // Keys whose value is not an array, or is an empty array, are skipped. For
                        // example, {"a":[],"b":["x"]} yields only b -> [x].
                        if (array != null && array.length() > 0) {
                            List<String> domains = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                domains.add(array.getString(i));
                            }
                            domainNames.put(key, domains);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception after the new map was assigned leaves it partly filled, and that
                // partial map is still returned.
                ThrowableExtension.printStackTrace(e);
            }
        }
        return domainNames;
    }

    /**
     * Returns the URL with its LOG_APP_KEY path segment exactly as written; no substitution
     * happens here.
     */
    public String getLogUrl(String appKey) {
        String host = "http://bluerr.service.example/log/LOG_APP_KEY";
        if (APP_KIDS.equals(appKey)) {
            host = "http://bluerr-kidsedu.partner-one.example/log/LOG_APP_KEY";
        } else if (APP_UTVMORE.equals(appKey)) {
            host = "http://bluerr.partner-two.example/log/LOG_APP_KEY";
        }
        return host;
    }
}
