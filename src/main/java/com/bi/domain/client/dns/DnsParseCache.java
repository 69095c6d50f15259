/*
 * Keeps a process-wide map from domain to its last good lookup Response, so repeated resolutions
 * skip the network for five minutes. A miss calls DNSParser and stores the result only if it
 * succeeded and has a non-empty message. Expired entries are evicted lazily when read.
 */
package com.bi.domain.client.dns;

import android.text.TextUtils;

import com.bi.domain.define.HttpCode;
import com.bi.domain.network.Response;
import com.bi.domain.util.DomainLog;

import java.util.HashMap;
import java.util.Map;

public class DnsParseCache {
    private final static String TAG = "DnsCache";
    private static volatile Map<String, Response> dnsCache = new HashMap<>();
    /**
     * The cache check and the save are locked separately and the lookup runs unlocked, so
     * concurrent misses may each query and the last save wins. Callers get the same Response
     * instance that the map holds.
     */
    public static Response getActiveRsp(String domain){
        Response response = getDomainFromCache(domain);
        if(response != null){
            DomainLog.v(TAG,"get dns for "+domain+"  from cache");
            return response;
        }
        response = DNSParser.getDnsParser(domain);
        saveActiveRsp(domain,response);
        return response;
    }

    private synchronized static Response getDomainFromCache(String domain){
        if(dnsCache.containsKey(domain)){
            Response response = dnsCache.get(domain);
            if(isActive(response,true)){
                return response;
            }else {
                DomainLog.d(TAG,"domain:"+domain+" dns cache is invalid");
                dnsCache.remove(domain);
            }
        }
        return null;
    }

    /**
     * The stash time is stamped here and later measured against the five-minute window.
     */
    private static synchronized void saveActiveRsp(String domain,Response response){
        if(isActive(response,false)){
            response.setLastStashTime(System.currentTimeMillis());
            dnsCache.put(domain,response);
            DomainLog.v(TAG,"save dns cache for "+domain);
        }
    }

    /**
     * isTimeout selects whether the age check applies: saving skips it and reading enforces it.
     */
    private static boolean isActive(Response response,boolean isTimeout){
        if(response == null || response.getStatus() != HttpCode.STATE_SUCCESS){
            return false;
        }
        if(TextUtils.isEmpty(response.getMsg())){
            return false;
        }
        // The bound is inclusive. An entry stashed at time t is still served at t + 300000 ms and
        // evicted at t + 300001.
        if(!isTimeout){
            return true;
        }else {
            // 缓存有效期 5 分钟
            return System.currentTimeMillis() - response.getLastStashTime() <= 300000L;
        }
    }
}
