/*
 * Puts an in-memory cache, keyed by domain, in front of DnsParser.lookup. resolve checks the map,
 * queries the server on a miss and then stores the answer. getCached and putCached each lock the
 * class, but resolve holds no lock between them. Stale or invalid entries are removed when read.
 */
package com.adsdk.bi.dns.resolve;

import android.text.TextUtils;

import com.adsdk.bi.common.StatusCode;
import com.adsdk.bi.net.HttpResult;
import com.adsdk.bi.util.DomainBiLogger;

import java.util.HashMap;
import java.util.Map;

public class DnsCache {
    private static final String tag = "DnsCache";
    private volatile static Map<String, HttpResult> entries = new HashMap<String, HttpResult>();

    //lookup dns first in cache, then query dns server
    public static HttpResult resolve(String domain) {
        HttpResult httpResult = getCached(domain);
        if (httpResult != null) {
            DomainBiLogger.verbose(tag, "get dns for " + domain + "  from cache");
            return httpResult;
        }
        httpResult = DnsParser.lookup(domain);
        putCached(domain, httpResult);
        return httpResult;
    }

    private static synchronized HttpResult getCached(String domain) {
        if (entries.containsKey(domain)) {
            HttpResult httpResult = entries.get(domain);
            if (isValid(httpResult, true)) {
                return httpResult;
            }
            DomainBiLogger.info(tag, "domain:" + domain + " dns cache is invalid");
            entries.remove(domain);
        }
        return null;
    }

    private static synchronized void putCached(String domain, HttpResult httpResult) {
        // Failed lookups, meaning null, non-200 or an empty body, are never stored, so each later
        // resolve queries the server again.
        if (isValid(httpResult, false)) {
            // Stamping the time just before storing makes the five-minute age count from when the
            // entry was cached.
            httpResult.setTimeMillis(System.currentTimeMillis());
            entries.put(domain, httpResult);
            DomainBiLogger.verbose(tag, "save dns cache for " + domain);
        }
    }

    // cached entries expire after five minutes when v is true
    private static boolean isValid(HttpResult httpResult, boolean v) {
        if (httpResult == null || httpResult.getStatus() != StatusCode.HTTP_OK) {
            return false;
        }
        if (TextUtils.isEmpty(httpResult.getBody())) {
            return false;
        }
        // When storing, v is false and only status and body are checked; when reading, an entry
        // stamped at 0 is still returned at 300000 ms and removed at 300001.
        return !v || System.currentTimeMillis() - httpResult.getTimeMillis() <= 300000L;
    }
}
