/*
 * Sends one request by trying hosts in turn until one answers with status 200 or the options run
 * out, then reports the final ResultInfo through onComplete. resolve picks a starting domain and
 * one of two strategies. requestByDomain sends to the domain itself and, for resolver-supplied
 * domains, walks the resolver's alternatives through retryNext and retryDomain. requestByDns looks
 * up an IP list and sends to each IP with a Host header. The two strategies hand over to each
 * other while the attempt counter allows, every try is reported through onStart, and all run state
 * lives on the RequestInfo.
 */
package com.adsdk.bi.net;

import android.text.TextUtils;

import com.adsdk.bi.net.domain.config.DomainSettings;
import com.adsdk.bi.dns.resolve.DnsCache;
import com.adsdk.bi.request.RequestCallback;
import com.adsdk.bi.request.RequestCallbackAdapter;
import com.adsdk.bi.request.RequestInfo;
import com.adsdk.bi.request.ResponseFilter;
import com.adsdk.bi.request.ResultInfo;
import com.adsdk.bi.common.ParamStore;
import com.adsdk.bi.util.DomainBiLogger;
import com.adsdk.bi.util.DomainUtil;

import java.util.HashMap;
import java.util.Map;

public class DomainClient {
    private static final String LOG_TAG = "DomainClient";

    /**
     * Any of these may be null. getResolver and getHttpClient then fall back to DomainSettings,
     * and a null monitor means nothing is reported.
     */
    private DomainResolver resolver;
    private ResponseFilter httpClient;
    private RequestCallback monitor;

    public DomainClient(Builder builder) {
        this.resolver = builder.resolver;
        this.httpClient = builder.httpClient;
        this.monitor = builder.listener;
    }

    public DomainClient(DomainResolver resolver, ResponseFilter httpClient, RequestCallback listener) {
        this.resolver = resolver;
        this.httpClient = httpClient;
        this.monitor = listener;
    }

    public DomainClient(ResponseFilter httpClient, RequestCallback listener) {
        this.httpClient = httpClient;
        this.monitor = listener;
    }

    /**
     * FetchConfigTask uses this listener-only form, so both the resolver and the HTTP filter come
     * from DomainSettings.
     */
    public DomainClient(RequestCallback listener) {
        this.monitor = listener;
    }

    public void resolve(RequestInfo request) {
        // Starts with status -1 and no data. Each try fills this same object, and it is what
        // onComplete finally receives.
        ResultInfo result = new ResultInfo(null, null, -1, request);

        if (request == null) {
            if (monitor != null) {
                monitor.onComplete(result);
            }
            return;
        }

        request.setExtraRequest(System.currentTimeMillis());

        DomainBiLogger.info(LOG_TAG, "start domain:" + request.getDomainKey() + " isVisiableDomain:"
                + request.isVisibleFlag());
        //get the domain
        String domain = "";
        boolean isNeedDns = false;
        // A visible request that already carries an extra domain is sent there directly and never
        // walks the resolver's alternatives.
        if (request.isVisibleFlag() && !TextUtils.isEmpty(request.getExtraDomain())) {
            domain = request.getExtraDomain();
            isNeedDns = false;

        } else {
            try {
                // A resolver domain sets isNeedDns false, which lets requestByDomain walk
                // alternatives on failure. A null or throwing resolver falls back to the
                // ParamStore value with isNeedDns true.
                domain = getResolver().getDomain(request.getDomainKey());
                if (domain != null) {
                    isNeedDns = false;
                } else {
                    domain = ParamStore.getParam(request.getDomainKey());
                    isNeedDns = true;
                }

            } catch (Exception e) {
                domain = ParamStore.getParam(request.getDomainKey());
                isNeedDns = true;
            }

            DomainBiLogger.info(LOG_TAG, "key is : " + request.getDomainKey() + " domain is : " + domain);
            DomainBiLogger.info(LOG_TAG, isNeedDns ? " get domain from default " : " get domain from detect .");
            // If neither source gives a domain, the run ends at once with the initial -1 result.
            if (domain == null) {
                if (monitor != null) {
                    monitor.onComplete(result);
                }
                return;
            }
        }

        // visibleDomain keeps the chosen host for the DNS lookup and the Host header. extraDomain
        // is overwritten by each alternative domain or IP tried.
        request.setExtraDomain(domain);
        request.setVisibleDomain(domain);
        request.setNeedDns(isNeedDns);

        int queryType = DomainSettings.pickQueryType(request.getDnsParseType());
        int addressType = DomainSettings.pickAddressType(request.getDnsParseType());

        request.setAttempts(0);
        // maxAttempts is 2 when DnsParseType yields an address type and 1 when it yields -1.
        // canRetry uses these to decide whether a failed strategy may hand over to the other.
        request.setMaxAttempts(addressType != -1 ? 2 : 1);

        // Query type 1 starts with the domain itself; any other value starts with the DNS lookup.
        if (1 == queryType) {
            requestByDomain(request, result);
        } else {
            requestByDns(request, result);
        }
    }

    private void requestByDomain(RequestInfo request, ResultInfo result) {
        DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                + ":: request by domain....");
        int state = 0;

        request.setExtraStart(System.currentTimeMillis());

        // With an empty extra domain nothing is sent and state stays 0, so the branch below treats
        // it as a failure.
        if (!DomainUtil.isNullOrEmpty(request.getExtraDomain())) {
            state = getHttpClient().filter(request, result);
            request.setExtraFinish(System.currentTimeMillis());
        } else {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                    + ":: get domain is invalide,call error");
            request.setExtraFinish(System.currentTimeMillis());
        }

        // The report uses the HTTP code stored on result, while success is judged by the state the
        // filter returned.
        reportNetMonitor(request.getExtraDomain(), request.buildKey(), result.getHttpCode(),
                (request.getExtraFinish() - request.getExtraStart()),
                request, result);

        boolean success = state == 200;

        if (success) {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                    + ":: success by domain....");
            if (monitor != null)
                monitor.onComplete(result);
        } else if (!request.isVisibleFlag() && !request.isNeedDns()) {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                    + "::faild by domain error:" + state + " will retry next domain");
            retryNext(request, result, state);

        } else {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                    + ":: faild by domain..:: visiable--state: " + state + " isUseDefaultDomain:"
                    + request.isNeedDns());
            if (request.canRetry()) {
                request.increaseAttempts();
                requestByDns(request, result);
            } else {
                if (monitor != null)
                    monitor.onComplete(result);
            }
        }
    }

    /**
     * @param request
     * @param result
     * @param state
     * @description <pre>retry another domain in case of request failed</pre>
     */
    protected void retryDomain(RequestInfo request, ResultInfo result, int state) {
        String domain = request.getExtraDomain();
        // The resolver gets the failed domain and its state so it can pick another. Retries keep
        // going through retryNext until a try returns 200 or this returns null or empty.
        String otherDomain = getResolver().getNextDomain(request.getDomainKey(), domain, state);
        DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                + ":: retry domain is : " + otherDomain);
        if (DomainUtil.isNullOrEmpty(otherDomain)) {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                    + ":: has no next domain ....");
            // Running out of alternatives is handled like a direct domain failure: switch to DNS
            // if canRetry allows, otherwise finish.
            if (request.canRetry()) {
                request.increaseAttempts();
                requestByDns(request, result);
            } else {
                if (monitor != null) {
                    monitor.onComplete(result);
                }
            }
            return;
        }

        // extraDomain is replaced, so later alternatives and logs refer to the newest domain
        // tried.
        request.setExtraDomain(otherDomain);
        request.setExtraStart(System.currentTimeMillis());

        state = getHttpClient().filter(request, result);

        request.setExtraFinish(System.currentTimeMillis());
        reportNetMonitor(request.getExtraDomain(), request.buildKey(), result.getHttpCode(),
                (request.getExtraFinish() - request.getExtraStart()),
                request, result);

        boolean success = state == 200;
        if (success) {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                    + ":: success by domain on this try times....");
            if (monitor != null)
                monitor.onComplete(result);
        } else {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getExtraDomain()
                    + "::faild by domain error on this try times:" + state + " will retry next domain");
            retryNext(request, result, state);
        }
    }

    private void requestByDns(RequestInfo request, ResultInfo result) {
        DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getVisibleDomain()
                + ":: request by dns parse....");
        boolean success = tryDnsIps(request, result);
        if (success) {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getVisibleDomain()
                    + ":: success by dns parse ....");
            if (monitor != null) {
                monitor.onComplete(result);
            }
        } else {
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getVisibleDomain()
                    + ":: faild by dns parse ....");
            // A DNS failure may hand back to requestByDomain, which may hand over to DNS again.
            // increaseAttempts before each switch is what lets canRetry bound this mutual
            // recursion.
            if (request.canRetry()) {
                request.increaseAttempts();
                requestByDomain(request, result);
            } else {
                if (monitor != null) {
                    monitor.onComplete(result);
                }
            }

        }
    }

    /**
     * @param request
     * @param result <pre>
     * try to request through the ip list got by dns resolver
     * </pre>
     */
    private boolean tryDnsIps(RequestInfo request, ResultInfo result) {
        String visibleDomain = request.getVisibleDomain();
        HttpResult httpResult = DnsCache.resolve(visibleDomain);
        // A null lookup result, a non-200 status or an empty body each count as failure without
        // sending anything.
        if (httpResult == null) {
            return false;
        }

        // The lookup's exception is copied to result before any IP is tried.
        result.setException(httpResult.getException());

        int state = httpResult.getStatus();

        boolean isStateSuccess = state == 200;
        if (!isStateSuccess)
            return false;

        String body = httpResult.getBody();
        if (TextUtils.isEmpty(body)) {
            return false;
        }

        DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getVisibleDomain() + ":: try ipList : "
                + body);

        // Commas and semicolons both separate entries. "a,b;c" gives three addresses, while "a,,b"
        // gives an empty middle entry that the loop skips.
        String[] ipList = body.split(",|;");
        if (ipList == null || ipList.length == 0) {
            return false;
        }

        // Host is set to the visible domain first and the caller's headers are merged over it, so
        // a caller's own Host wins. The merged map stays on the request after this returns.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Host", visibleDomain);
        if (request.getHeaders() != null) {
            headers.putAll(request.getHeaders());
        }
        request.setHeaders(headers);

        for (String ip : ipList) {
            if (DomainUtil.isNullOrEmpty(ip))
                continue;
            DomainBiLogger.info(LOG_TAG, request.getDomainKey() + "_" + request.getVisibleDomain() + ":: try ip : " + ip);
            // Each IP is sent in list order as the extra domain; the first 200 returns true and
            // the remaining IPs are not tried.
            request.setExtraDomain(ip);

            request.setExtraStart(System.currentTimeMillis());

            state = getHttpClient().filter(request, result);
            request.setExtraFinish(System.currentTimeMillis());
            // This report uses the IP and buildVisibleKey, unlike the domain paths, which use
            // buildKey.
            reportNetMonitor(ip, request.buildVisibleKey(), result.getHttpCode(),
                    (request.getExtraFinish() - request.getExtraStart()),
                    request, result);
            isStateSuccess = state == 200;
            if (isStateSuccess) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts the retry and tries the next domain.
     */
    private void retryNext(RequestInfo params, ResultInfo result, int state) {
        // extraRetry is raised once per alternative-domain retry, while the switches between
        // strategies change attempts instead.
        incrementRetryCount(params);
        retryDomain(params, result, state);
    }

    private void incrementRetryCount(RequestInfo params) {
        params.setExtraRetry(params.getExtraRetry() + 1);
    }

    private ResponseFilter getHttpClient() {
        // Null fields fall back to DomainSettings on every call rather than being cached.
        return httpClient == null ? DomainSettings.getResolver() : httpClient;
    }

    private DomainResolver getResolver() {
        return resolver == null ? DomainSettings.getDnsProvider() : resolver;
    }

    private void reportNetMonitor(String domain, String key, int state, long duration, RequestInfo params,
                                  ResultInfo result) {
        // A listener exception is logged and swallowed, so it cannot interrupt the retry flow.
        try {
            if (monitor != null) {
                monitor.onStart(domain, key, state, duration, params, result);
            }

        } catch (Exception e) {
            DomainBiLogger.error(LOG_TAG, key + ":: upload net monitor error", e);
        }
    }

    /**
     * Collects optional parts for the constructor that takes a Builder; parts left unset stay null
     * and fall back to DomainSettings.
     */
    public static class Builder {
        private DomainResolver resolver;
        private ResponseFilter httpClient;
        private RequestCallbackAdapter listener;

        public DomainClient build() {
            return new DomainClient(this);
        }

        public Builder setResolver(DomainResolver resolver) {
            this.resolver = resolver;
            return this;
        }

        public Builder setHttpClient(ResponseFilter httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder setListener(RequestCallbackAdapter listener) {
            this.listener = listener;
            return this;
        }

        public Builder() {
        }
    }

}
