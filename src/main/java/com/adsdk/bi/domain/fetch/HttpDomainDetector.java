/*
 * Probes whether a domain answers by sending a GET to a probe path and judging the body. While
 * DomainManager reports detection as disabled, no request is sent and the domain counts as
 * available.
 */
package com.adsdk.bi.domain.fetch;

import android.text.TextUtils;

import com.adsdk.bi.domain.holder.DomainManager;
import com.adsdk.bi.domain.model.DomainChecker;
import com.adsdk.bi.net.HttpClient;
import com.adsdk.bi.net.HttpResult;
import com.adsdk.bi.util.DomainBiLogger;

import java.net.HttpURLConnection;

/**
 * 描述：探测指定域名的可用性
 */
public class HttpDomainDetector implements DomainChecker {
    private static final String TAG = "DomainDetector";

    /**
     * 检测当前域名的状态
     *
     * @param accessDomain 域名类型
     * @param domain 待检测的域名
     * @return 是否可用
     */
    @Override
    public boolean check(String accessDomain, String domain) {
        if (!DomainManager.getInstance().isEnabled()){
            return true;
        }

        if (TextUtils.isEmpty(domain)) {
            return false;
        }


        String tempDomain = domain;
        if (!domain.startsWith("http")) {
            if ("member".equals(accessDomain)) {
                tempDomain = "https://" + domain;
            } else {
                tempDomain = "http://" + domain;
            }
        }

        // The "httpdns" type queries a fixed lookup path and accepts any non-empty body. Other
        // types request /monitor and accept only the exact text {"status":"200"}, with no spacing
        // differences.
        if ("httpdns".equals(accessDomain)) {
            String tempUrl = tempDomain + "/d?dn=tv.video.qq.com&ttl=1";
            DomainBiLogger.info(TAG, "tempUrl : " + tempUrl);
            String body = requestBody(tempUrl);
            if (!TextUtils.isEmpty(body)) {
                DomainBiLogger.info(TAG, "url : " + domain + " result : " + body);
                return true;
            }
        } else {
            String tempUrl = tempDomain + "/monitor";
            String body = requestBody(tempUrl);
            DomainBiLogger.info(TAG, "detect url is :" + tempUrl + "--=>accessDomain : " + accessDomain + "  " + domain + " >> " + body);
            if (!TextUtils.isEmpty(body) && "{\"status\":\"200\"}".equals(body)) {
                return true;
            }
        }

        return false;
    }

    public String requestBody(String url) {
        HttpResult httpResult = HttpClient.get(url, null);
        // A null result or any status other than 200 yields null, which check treats as
        // unavailable.
        if (httpResult != null && httpResult.getStatus() == HttpURLConnection.HTTP_OK) {
            return httpResult.getBody();
        }

        return null;
    }
}
