/*
 * Carries out a client request over HTTP, picking POST or GET from the request's method and
 * copying the outcome into the result object. Both paths share one gate: a request not marked
 * visible must carry an extra domain, or it is answered with state 0 and no call is made.
 */
package com.bi.domain.extra;

import android.text.TextUtils;

import com.bi.domain.client.net.INetHandler;
import com.bi.domain.client.net.RequestInfo;
import com.bi.domain.client.net.ResultInfo;
import com.bi.domain.network.Response;
import com.bi.domain.network.UrlConnectionHelp;
import com.bi.domain.util.DomainLog;

public class DomainNetHandler implements INetHandler {

    private static final String TAG = "DomainNetHandler";

    @Override
    public int handle(RequestInfo requestInfo, ResultInfo resultInfo) {
        // The match is case-sensitive, so POST, a null method or any other value takes the GET
        // path.
        if ("post".equals(requestInfo.getMethod())) {
            return handleByPost(requestInfo, resultInfo);
        } else {
            return handleByGet(requestInfo, resultInfo);
        }
    }

    private int handleByGet(RequestInfo requestInfo, ResultInfo resultInfo) {
        String requestUrl;
        if (requestInfo.isVisibleDomain()) {
            requestUrl = requestInfo.getRequestUrl();
        } else {
            // The extra domain only gates the call here; the URL still comes from getRequestUrl in
            // both branches.
            if (TextUtils.isEmpty(requestInfo.getExtraDomain())) {
                resultInfo.setStateCode(0);
                return 0;
            }
            requestUrl = requestInfo.getRequestUrl();
        }

        DomainLog.d(TAG, "request get :: " + requestUrl);

        Response response = UrlConnectionHelp.sendGet(requestUrl, requestInfo.getHeadParams());

        // Exception, state code, body and HTTP code are all copied, so resultInfo shows the same
        // outcome as the returned status.
        resultInfo.setException(response.getException());
        resultInfo.setStateCode(response.getStatus());
        resultInfo.setData(response.getMsg());
        resultInfo.setHttpCode(response.getHttpCode());

        return response.getStatus();
    }

    private int handleByPost(RequestInfo requestInfo, ResultInfo resultInfo) {

        String requestUrl;
        if (requestInfo.isVisibleDomain()) {
            requestUrl = requestInfo.getRequestUrl();
        } else {
            if (TextUtils.isEmpty(requestInfo.getExtraDomain())) {
                resultInfo.setStateCode(0);
                return 0;
            }
            requestUrl = requestInfo.getRequestUrl();
        }

        DomainLog.d(TAG, "request post :: " + requestUrl);

        // Sends header params, form params and the JSON body in one call, then copies the outcome
        // the same way as GET.
        Response response = UrlConnectionHelp.sendPost(requestUrl, requestInfo.getHeadParams(), requestInfo.getParams(),requestInfo.getPostJson());

        resultInfo.setException(response.getException());
        resultInfo.setStateCode(response.getStatus());
        resultInfo.setData(response.getMsg());
        resultInfo.setHttpCode(response.getHttpCode());

        return response.getStatus();
    }
}
