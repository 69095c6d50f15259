/*
 * Probes whether a domain answers a health request, choosing scheme and path from the domain key
 * and judging success from the response body.
 */
package com.bi.domain.extra;

import android.text.TextUtils;

import com.bi.domain.domainserver.define.IDetector;
import com.bi.domain.define.HttpCode;
import com.bi.domain.external.DomainExternalManager;
import com.bi.domain.network.Response;
import com.bi.domain.network.UrlConnectionHelp;
import com.bi.domain.util.DomainLog;

public class DomainDetector implements IDetector {
    private static final String TAG = "DomainDetector";

    @Override
    public boolean detect(String domainKey, String domain) {

        // While the host reports no network, every domain is treated as reachable, so none is
        // judged bad offline.
        if(!DomainExternalManager.getInstance().isNetWorkOn()){
            return true;
        }

        if (TextUtils.isEmpty(domain)) {
            return false;
        }

        String baseUrl = null;
        // Only a bare host gets a scheme: the member key uses https and every other key uses http.
        // Values already starting with http, including https, are used as given.
        if (!domain.startsWith("http")) {
            if ("member".equals(domainKey)) {
                baseUrl = "https://" + domain;
            } else {
                baseUrl = "http://" + domain;
            }
        } else {
            baseUrl = domain;
        }


        // For this key, any non-empty body from a successful response counts as reachable.
        if ("httpdns".equals(domainKey)) {
            String tempUrl = baseUrl + "/d?dn=tv.video.qq.com&ttl=1";
            DomainLog.d(TAG, "tempUrl : " + tempUrl);

            String result = getDataByUrlConn(tempUrl);
            if (!TextUtils.isEmpty(result)) {
                DomainLog.d(TAG, "url : " + domain + " result : " + result);
                return true;
            }
        } else {
            String detectUrl = baseUrl + "/monitor";
            String result = getDataByUrlConn(detectUrl);
            DomainLog.d(TAG, "detect url is :" + detectUrl + "--=>accessDomain : " + domainKey + "  " + domain + " >> " + result);

            if (!TextUtils.isEmpty(result) && "{\"status\":\"200\"}".equals(result)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when no response arrives or its state is not success, which detect treats as
     * failure.
     */
    public String getDataByUrlConn(String url) {

        Response response = UrlConnectionHelp.sendGet(url, null);

        if (response != null && response.getStatus() == HttpCode.STATE_SUCCESS) {
            return response.getMsg();
        }

        return null;
    }

}
