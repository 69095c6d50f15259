/*
 * Turns the default-domain JSON text into a map from group name to its domain list. It also adds
 * three reserved keys for optional top-level settings, each stored as a one-element list.
 */
package com.bi.domain.extra;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultDomainParser {

    private static final String TAG = "defaultdomainParser";
    /**
     * 缺省域名解析，domain不能重复，domain只取前面的
     *
     * @return 域名key到域名列表的映射
     */
    public static Map<String, List<String>> parseDomain(String content) {
        // Stays null when the text is not a JSON object, so callers see null for malformed input.
        Map<String, List<String>> resList = null;
        try {
            JSONObject jsonObject = new JSONObject(content);

            String domains = jsonObject.optString("domains");
            resList = new HashMap<>();

            // The domains value is read as a string and parsed again. If the field is missing, the
            // empty string fails here and an empty map is returned without the settings keys.
            JSONArray array = new JSONArray(domains);

            int length = array.length();
            for (int i = 0; i < length; i++) {
                List<String> domainList = new ArrayList<>();
                JSONObject obj = array.getJSONObject(i);
                String name = obj.optString("name");
                JSONArray group = obj.optJSONArray("group");
                // An entry without a group array is skipped entirely; a missing name becomes the
                // empty-string key.
                if (group == null) {
                    continue;
                }
                for (int j = 0, len = group.length(); j < len; j++) {
                    String domainStr = group.optString(j);
                    if (!domainList.contains(domainStr)) {
                        domainList.add(domainStr);
                    }
                }
                // A later entry with the same name replaces the earlier list.
                resList.put(name, domainList);
            }

            // These keys are written after the groups, so a group with the same name is
            // overwritten. For example, domains [{name api, group [a, a, b]}] with
            // pollingPeriodMinute 30 gives {api=[a, b], domain_time=[30]}.
            String pollingPeriod = jsonObject.optString("pollingPeriodMinute");
            if (!TextUtils.isEmpty(pollingPeriod)) {
                List<String> time = new ArrayList<>();
                time.add(pollingPeriod);
                resList.put("domain_time", time);
            }

            String groupId = jsonObject.optString("groupId");
            if (!TextUtils.isEmpty(groupId)) {
                List<String> groupIds = new ArrayList<>();
                groupIds.add(groupId);
                resList.put("domain_groupId", groupIds);
            }

            String serviceToken = jsonObject.optString("serviceToken");
            if (!TextUtils.isEmpty(serviceToken)) {
                List<String> token = new ArrayList<>();
                token.add(serviceToken);
                resList.put("domain_serviceToken", token);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resList;
    }
}
