/*
 * Mutable description of one outgoing request. It holds scheme, host, port and path, plus
 * parameters, headers, JSON body, timing and retry fields, and a step counter for trying domains
 * in turn. getRequestUrl builds the URL from extraDomain, while getRequestDoaminUrl uses reqDomain
 * with the same layout. parseVisiableUrl fills the URL parts from one full URL string.
 */
package com.bi.domain.client.net;

import android.text.TextUtils;

import com.bi.domain.util.DomainLog;

import java.util.Map;

public class RequestInfo {
    private String domainKey;   //域名key
    private String scheme;      //请求协议
    private String port;        //端口
    private String resource;    //请求路径
    private Map<String,String> params;
    private String postJson;
    private String method;
    private boolean isSync;
    private String extraDomain; //实际请求的域名
    private long extraRequest;  //请求发出时间
    private long extraStart;    //请求提交时间
    private long extraFinish;   //请求完成时间
    private int extraRetry;     //重试次数
    private boolean visibleDomain;  //是否可以被重新赋值请求域名
    private Map<String,String> headParams;
    private int dnsParseType;   //dns解析类型
    private String reqDomain;    //请求的域名
    private boolean useDefaultDomain;//是否使用默认域名
    private int step;       //域名轮询
    private int maxStep;    //最大步数

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public String getScheme() {
        return scheme == null ? "" :scheme;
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
        return extraDomain ==null ? "" : extraDomain;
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
        return resource ==  null ? "" : resource;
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

    public boolean isVisibleDomain() {
        return visibleDomain;
    }

    public void setVisibleDomain(boolean visibleDomain) {
        this.visibleDomain = visibleDomain;
    }

    public Map<String, String> getHeadParams() {
        return headParams;
    }

    public void setHeadParams(Map<String, String> headParams) {
        this.headParams = headParams;
    }

    public String getReqDomain() {
        return reqDomain;
    }

    public void setReqDomain(String reqDomain) {
        this.reqDomain = reqDomain;
    }

    public boolean isUseDefaultDomain() {
        return useDefaultDomain;
    }

    public void setUseDefaultDomain(boolean useDefaultDomain) {
        this.useDefaultDomain = useDefaultDomain;
    }

    public int getDnsParseType() {
        return dnsParseType;
    }

    public void setDnsParseType(int dnsParseType) {
        this.dnsParseType = dnsParseType;
    }

    public String getRequestUrl(){
        if (TextUtils.isEmpty(getPort())){
            return getScheme() + getExtraDomain() + getResource();
        } else {
            return getScheme() + getExtraDomain() + ":" + getPort() + getResource();
        }
    }

    public String getRequestDoaminUrl(){
        if (TextUtils.isEmpty(getPort())){
            return getScheme() + getReqDomain() + getResource();
        } else {
            return getScheme() + getReqDomain() + ":" + getPort() + getResource();
        }
    }

    @Override
    public String toString() {
        return "RequestInfo{" +
                "domainKey='" + domainKey + '\'' +
                ", scheme='" + scheme + '\'' +
                ", port='" + port + '\'' +
                ", resource='" + resource + '\'' +
                ", params=" + params +
                ", postJson=" + postJson +
                ", method='" + method + '\'' +
                ", isSync=" + isSync +
                ", extraDomain='" + extraDomain + '\'' +
                ", extraRequest=" + extraRequest +
                ", extraStart=" + extraStart +
                ", extraRetry=" + extraRetry +
                ", visibleDomain=" + visibleDomain +
                ", dnsParseType=" + Integer.toBinaryString(dnsParseType) +
                ", extraFinish=" + extraFinish +
                '}';
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() { return step; }

    public void setMaxStep(int maxStep) {
        this.maxStep = maxStep;
    }

    public int getMaxStep() { return maxStep; }

    /**
     * Allows steps 0 to maxStep - 1. With maxStep 3, step 0 and step 1 return true and step 2
     * returns false.
     */
    public boolean hasNextStep(){
        return maxStep > step + 1;
    }

    /**
     * Has no bound check, so callers should test hasNextStep first.
     */
    public void startNextStep(){
        step ++;
    }

    public String getPostJson() {
        return postJson;
    }

    public void setPostJson(String postJson) {
        this.postJson = postJson;
    }

    public void parseVisiableUrl(String url){
        setVisibleDomain(true);
        try{
            // Adding 3 steps past "://", so i is the first host character and the slash search
            // starts after it.
            int i = url.indexOf("://") + 3;
            int k = url.indexOf("/" , i);
            setScheme(url.substring(0 , i));
            String domainWithPort = k < 0 ? url.substring(i) : url.substring(i , k);
            // With no path slash, the resource keeps whatever value it had before.
            if(k >= 0){
                setResource(url.substring(k));
            }
            // The host is split at the first colon, with the remainder taken as the port.
            if(domainWithPort.contains(":")){
                int index = domainWithPort.indexOf(":");
                setExtraDomain(domainWithPort.substring(0 , index));
                setPort(domainWithPort.substring(index + 1));
            }else{
                setExtraDomain(domainWithPort);
            }
        }catch (Exception e){
            // Any exception falls back to using the whole input string as the host.
            DomainLog.e("parseurl" , url , e);
            setExtraDomain(url);
        }
    }
}
