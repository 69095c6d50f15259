/*
 * Performs the HTTP call described by a RequestInfo and copies the outcome into a ResultInfo,
 * returning the status it recorded. filter picks POST only for the exact method text "post" and
 * GET for anything else. Both paths build the URL the same way and record the exception, status,
 * body and HTTP code from the HttpResult.
 */
package com.adsdk.bi.domain.fetch;

import android.text.TextUtils;

import com.adsdk.bi.net.HttpClient;
import com.adsdk.bi.net.HttpResult;
import com.adsdk.bi.request.RequestInfo;
import com.adsdk.bi.request.ResponseFilter;
import com.adsdk.bi.request.ResultInfo;
import com.adsdk.bi.util.DomainBiLogger;

public class DomainNetHandler implements ResponseFilter {
    private static final String TAG = "DomainNetHandler";

    @Override
    public int filter(final RequestInfo requestInfo, ResultInfo resultInfo) {
        // The comparison is case-sensitive, so "POST" goes to doGet.
        if ("post".equals(requestInfo.getMethod())) {
            return doPost(requestInfo, resultInfo);
        } else {
            return doGet(requestInfo, resultInfo);
        }
    }

    private int doGet(final RequestInfo requestInfo, ResultInfo resultInfo) {
        String fullURL = "";
        // With the visible flag off, a request with no extra domain is not sent: state code 0 is
        // set and 0 returned, and no data or HTTP code is recorded.
        if (requestInfo.isVisibleFlag()) {
            fullURL = requestInfo.buildKey();
        } else {
            if (TextUtils.isEmpty(requestInfo.getExtraDomain())) {
                resultInfo.setStateCode(0);
                return 0;
            }
            fullURL = requestInfo.buildKey();
        }
        DomainBiLogger.info(TAG, "request get :: " + fullURL);

        // The return value is the status from HttpResult, not the HTTP code, though both are
        // stored.
        HttpResult httpResponse = HttpClient.get(fullURL, requestInfo.getHeaders());
        resultInfo.setException(httpResponse.getException());
        resultInfo.setStateCode(httpResponse.getStatus());
        resultInfo.setData(httpResponse.getBody());
        resultInfo.setHttpCode(httpResponse.getHttpCode());
        return httpResponse.getStatus();
    }

    private int doPost(final RequestInfo requestInfo, ResultInfo resultInfo) {
        String fullURL = "";
        if (requestInfo.isVisibleFlag()) {
            fullURL = requestInfo.buildKey();
        } else {
            if (TextUtils.isEmpty(requestInfo.getExtraDomain())) {
                resultInfo.setStateCode(0);
                return 0;
            }
            fullURL = requestInfo.buildKey();
        }
        DomainBiLogger.info(TAG, "request post :: " + fullURL);
        // Unlike GET, POST also sends the request's params and body.
        HttpResult httpResponse = HttpClient.post(fullURL, requestInfo.getHeaders(), requestInfo.getParams(), requestInfo.getBody());

        resultInfo.setException(httpResponse.getException());
        resultInfo.setStateCode(httpResponse.getStatus());
        resultInfo.setData(httpResponse.getBody());
        resultInfo.setHttpCode(httpResponse.getHttpCode());

        return httpResponse.getStatus();
    }
}
