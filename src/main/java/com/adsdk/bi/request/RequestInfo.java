/*
 * Describes one network request: the url split into scheme, domain, port and resource, plus
 * parameters, headers, body, method, timing marks and a retry counter. parseUrl fills the url
 * parts, and buildKey and buildVisibleKey join them back into one string from either the real or
 * the visible domain. canRetry and increaseAttempts drive retries by comparing a counter with a
 * limit. The object is a mutable bag with no synchronization.
 */
package com.adsdk.bi.request;

import android.text.TextUtils;

import com.adsdk.bi.util.DomainBiLogger;

import java.util.Map;

public class RequestInfo {
    private String scheme;//	访问协议
    private String domainKey;
    private String port;   //	端口
    private String resource;//	接口资源地址
    private Map<String, String> params;//	请求参数
    private String body;//      post json
    private String method;//	方法
    private boolean sync;//是否同步访问
    private String extraDomain;    // domain without port
    private long extraRequest;
    private long extraStart;
    private int extraRetry;
    /**
     * Set to true by parseUrl on every call, whether or not parsing succeeds.
     */
    private boolean visibleFlag;
    /**
     * Replaces extraDomain in buildVisibleKey; port and resource are shared with buildKey.
     */
    private String visibleDomain;
    private boolean needDns;
    /**
     * Printed in binary by toString.
     */
    private int dnsParseType;
    private long extraFinish;
    //for request retry
    private int attempts;
    /**
     * Upper bound that canRetry compares against attempts.
     */
    private int maxAttempts;
    private Map<String, String> headers;


    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * Null becomes "", so the keys built below never contain the text "null" for the scheme.
     */
    public String getScheme() {
        return null == scheme ? "" : scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getDomainKey() {
        return domainKey;
    }

    public void setDomainKey(String domainKey) {
        this.domainKey = domainKey;
    }

    public String getExtraDomain() {
        return null == extraDomain ? "" : extraDomain;
    }

    public void setExtraDomain(String extraDomain) {
        this.extraDomain = extraDomain;
    }

    public long getExtraFinish() {
        return extraFinish;
    }

    public void setExtraFinish(long extraFinish) {
        this.extraFinish = extraFinish;
    }

    public long getExtraRequest() {
        return extraRequest;
    }

    public void setExtraRequest(long extraRequest) {
        this.extraRequest = extraRequest;
    }

    public int getExtraRetry() {
        return extraRetry;
    }

    public void setExtraRetry(int extraRetry) {
        this.extraRetry = extraRetry;
    }

    public long getExtraStart() {
        return extraStart;
    }

    public void setExtraStart(long extraStart) {
        this.extraStart = extraStart;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getResource() {
        return null == resource ? "" : resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean isVisibleFlag() {
        return visibleFlag;
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getVisibleDomain() {
        return visibleDomain;
    }

    public void setVisibleDomain(String visibleDomain) {
        this.visibleDomain = visibleDomain;
    }

    public boolean isNeedDns() {
        return needDns;
    }

    public void setNeedDns(boolean needDns) {
        this.needDns = needDns;
    }

    public int getDnsParseType() {
        return dnsParseType;
    }

    public void setDnsParseType(int dnsParseType) {
        this.dnsParseType = dnsParseType;
    }

    public String buildKey() {
        String extraDomain = this.getExtraDomain();
        String key;
        if (TextUtils.isEmpty(getPort())) {
            key = getScheme() + extraDomain + getResource();
        } else {
            key = getScheme() + extraDomain + ":" + getPort() + getResource();
        }
        return key;
    }

    /**
     * Same layout as buildKey but with visibleDomain, so the two keys can differ only in the host
     * part.
     */
    public String buildVisibleKey() {
        String extraDomain = this.getVisibleDomain();
        String key;
        if (TextUtils.isEmpty(getPort())) {
            key = getScheme() + extraDomain + getResource();
        } else {
            key = getScheme() + extraDomain + ":" + getPort() + getResource();
        }
        return key;
    }

    /**
     * dnsParseType is shown in binary, so a value of 5 prints as 101.
     */
    @Override
    public String toString() {
        return "RequestInfo{" +
                "domainKey='" + domainKey + '\'' +
                ", scheme='" + scheme + '\'' +
                ", port='" + port + '\'' +
                ", resource='" + resource + '\'' +
                ", params=" + params +
                ", postJson=" + body +
                ", method='" + method + '\'' +
                ", isSync=" + sync +
                ", extraDomain='" + extraDomain + '\'' +
                ", extraRequest=" + extraRequest +
                ", extraStart=" + extraStart +
                ", extraRetry=" + extraRetry +
                ", visibleDomain=" + visibleFlag +
                ", dnsParseType=" + Integer.toBinaryString(dnsParseType) +
                ", extraFinish=" + extraFinish +
                '}';
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * True while attempts + 1 is below maxAttempts. With maxAttempts 3, attempts 0 and 1 give true
     * and 2 gives false. A maxAttempts of 0 or 1 never allows a retry.
     */
    public boolean canRetry() {
        return maxAttempts > (attempts + 1);
    }

    /**
     * Has no upper bound of its own; callers check canRetry to stop.
     */
    public void increaseAttempts() {
        attempts++;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    // splits the url into scheme, domain, optional port and resource
    public void parseUrl(String url) {
        // Set before the try block, so a url that fails to parse still leaves the flag set.
        this.setVisibleFlag(true);
        try {
            int sLength = "://".length();
            int schemePos = url.indexOf("://") + sLength;
            // The first slash after the scheme ends the host; in that example it sits at 14, so
            // host is "host:81" and the resource is "/a?b=1", query included.
            int sepPos = url.indexOf("/", schemePos);  //after scheme
            String host;
            this.setScheme(url.substring(0, schemePos));
            // With no slash after the host, the resource is left unchanged, and getResource reads
            // an unset one as "".
            if (sepPos < 0) {
                host = url.substring(schemePos);
            } else {
                host = url.substring(schemePos, sepPos);
                this.setResource(url.substring(sepPos));
            }
            // Only the first colon splits, and the port is kept as text without a number check, so
            // "host:81" gives domain "host" and port "81".
            if (host.contains(":")) {
                int portPos = host.indexOf(":");
                this.setExtraDomain(host.substring(0, portPos));
                this.setPort(host.substring(portPos + 1));
            } else {
                this.setExtraDomain(host);
            }
        } catch (Exception e) {
            DomainBiLogger.error("parseurl", url, e);
            this.setExtraDomain(url);
        }
    }

}
