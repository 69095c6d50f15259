/*
 * Turns a JSON text into a map from interface name to its list of domains. The polling period,
 * group id and service token go into the same map as one-element lists under fixed keys, so
 * callers read domains and strategy values from one place.
 */
package com.adsdk.bi.domain.fetch;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DefaultDomainParser {
    private static final String TAG = "defaultdomainParser";

    public static Map<String, List<String>> parse(String domainStr) {
        // Stays null if the text is not a JSON object, so callers must handle null; once the map
        // exists, an exception later in the loop still returns the entries filled so far.
        Map<String, List<String>> defaultDomainMap = null;
        try {
            JSONObject result = new JSONObject(domainStr);
            // 下边依次是各接口的域名
            String dataStr = result.optString("domains");
            defaultDomainMap = new HashMap<>();
            JSONArray array = new JSONArray(dataStr);
            for (int i = 0, len = array.length(); i < len; i++) {
                List<String> domains = new ArrayList<>();
                JSONObject obj = array.getJSONObject(i);
                String name = obj.optString("name");
                JSONArray ja = obj.optJSONArray("group");
                for (int j = 0; j < ja.length(); j++) {
                    String domain = ja.optString(j);
                    // Duplicates inside a group are dropped while first-seen order is kept, e.g.
                    // group [a, b, a] gives [a, b].
                    if (!domains.contains(domain)) {
                        domains.add(domain);
                    }
                }
                // A repeated name replaces the earlier list.
                defaultDomainMap.put(name, domains);
            }
            {
                // 下面是策略参数
                // 获取轮询更新时间
                String pollingCycleTimeStr = result.optString("pollingPeriodMinute");
                // optString gives an empty string for a missing key, so an absent value adds no
                // entry.
                if (!TextUtils.isEmpty(pollingCycleTimeStr)) {
                    List<String> tmp = new ArrayList<>();
                    tmp.add(pollingCycleTimeStr);
                    defaultDomainMap.put("domain_time", tmp);
                }

                String groupId = result.optString("groupId");
                if (!TextUtils.isEmpty(groupId)) {
                    List<String> tmp = new ArrayList<>();
                    tmp.add(groupId);
                    defaultDomainMap.put("domain_groupId", tmp);
                }

                String serviceToken = result.optString("serviceToken");
                if (!TextUtils.isEmpty(serviceToken)) {
                    List<String> tmp = new ArrayList<>();
                    tmp.add(serviceToken);
                    defaultDomainMap.put("domain_serviceToken", tmp);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return defaultDomainMap;
    }
}
