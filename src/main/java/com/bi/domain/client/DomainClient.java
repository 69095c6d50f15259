/*
 * Picks the host for a request and runs it through up to two schemes: a direct request to the
 * domain, and requests to IP addresses taken from DnsParseCache. request chooses the domain from
 * the caller's fixed domain, a DomainGetter or DomainDefault. It then reads the first and second
 * scheme from DomainConfig and hands off to requestByDomain or requestByDnsParse. When a scheme
 * fails and requestInfo has a next step, control passes to the other scheme. In the domain scheme,
 * a failing domain that came from the getter is replaced through retry and retryRequest, which
 * keep asking the getter for another domain. Every network attempt is reported through onStep, and
 * the outcome through onFinish, on the same RequestInfo and ResultInfo objects.
 */
package com.bi.domain.client;

import android.text.TextUtils;

import com.bi.domain.client.config.DomainConfig;
import com.bi.domain.client.dns.DnsParseCache;
import com.bi.domain.client.net.INetHandler;
import com.bi.domain.client.net.IRequestListener;
import com.bi.domain.client.net.RequestInfo;
import com.bi.domain.client.net.RequestListener;
import com.bi.domain.client.net.ResultInfo;
import com.bi.domain.define.DomainDefault;
import com.bi.domain.network.Response;
import com.bi.domain.util.DomainLog;
import com.bi.domain.util.DomainUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <dl>
 * <dd>Description:域名请求类</dd>
 * </dl>
 * 
 */
public class DomainClient {

    /**
     * 日志标识
     */
    private static final String TAG = "DomainClient";
    
    /**
     * May be null; getDomainGetter then falls back to the default registered in DomainConfig.
     */
    private DomainGetter mDomainGetter;
    
    /**
     * May be null; getNetHandler then falls back to the default registered in DomainConfig.
     */
    private INetHandler mNetHandler;
    
    /**
     * May be null; every onFinish and onStep call checks for that first.
     */
    private IRequestListener mRequestListener;
    
    /**
     * <dl>
     * <dd>Description: 根据建造者模式初始化</dd>
     * </dl>
     * @param builder 建造者
     */
    public DomainClient(Builder builder) {
        // The Builder stores a RequestListener, which is assigned here to the IRequestListener
        // field.
        this.mDomainGetter = builder.mDomainGetter;
        this.mNetHandler = builder.mNetHandler;
        this.mRequestListener = builder.mRequestListener;
    }
    
    
    /**
     * <dl>
     * <dd>Description: 构造函数</dd>
     * </dl>
     * @param mDomainGetter 域名获取接口
     * @param mNetHandler 网络接口
     * @param mRequestListener 请求监听
     */
    public DomainClient(DomainGetter mDomainGetter, 
            INetHandler mNetHandler, IRequestListener mRequestListener) {
        this.mDomainGetter = mDomainGetter;
        this.mNetHandler = mNetHandler;
        this.mRequestListener = mRequestListener;
    }
    
    /**
     * <dl>
     * <dd>Description: 构造函数</dd>
     * </dl>
     * @param mNetHandler 网络接口
     * @param mRequestListener 请求监听
     */
    public DomainClient(INetHandler mNetHandler, IRequestListener mRequestListener) {
        // mDomainGetter stays null, so domains come from the getter registered in DomainConfig.
        this.mNetHandler = mNetHandler;
        this.mRequestListener = mRequestListener;
    }
    
    /**
     * <dl>
     * <dd>Description: 构造函数域名一定要存在，接口一定要获取</dd>
     * </dl>
     * @param mRequestListener 请求监听
     */
    public DomainClient(IRequestListener mRequestListener) {
        // Getter and net handler both stay null and are looked up in DomainConfig on each call, so
        // defaults registered after construction still apply.
        this.mRequestListener = mRequestListener;
    }
    
    
    /**
     * <dl>
     * <dd>Description: 请求</dd>
     * </dl>
     * @param requestInfo 请求信息
     */
    public void request(RequestInfo requestInfo) {
        
        //返回结果
        ResultInfo result = new ResultInfo(null, null, -1, requestInfo);
        
        // 判读请求参数合法性
        if (requestInfo == null) {
            // A null request ends at once with the -1 result, and the listener still gets its
            // onFinish.
            if (null != mRequestListener) {
                mRequestListener.onFinish(result);
            }
            
            return;
        }
        
        //记录结果
        requestInfo.setExtraRequest(System.currentTimeMillis());
        
        //是否启用固定域名
        String domain = null;
        boolean isDefault = true;
    
        //是否直接启用固定域名
        DomainLog.d(TAG, "start domain:" + requestInfo.getDomainKey() 
                + " isVisiableDomain:" + requestInfo.isVisibleDomain());
        
        // A caller-fixed domain is used only when visibleDomain is set and extraDomain is
        // non-empty; requestByDomain never retries such a domain with another one.
        if (requestInfo.isVisibleDomain() 
                && !TextUtils.isEmpty(requestInfo.getExtraDomain())) {
            domain = requestInfo.getExtraDomain();
            isDefault = false;
        } else {
            // 通过业务获取域名
            try {
                // With no getter at all this throws NullPointerException. The catch below turns
                // that, like any other getter exception, into the DomainDefault fallback.
                domain = getDomainGetter().get(requestInfo.getDomainKey());
                if (domain != null) {
                    isDefault = false;
                } else {
                    domain = DomainDefault.getDefaultDomain(requestInfo.getDomainKey());
                    isDefault = true;
                }
            } catch (Exception e) {
                domain = DomainDefault.getDefaultDomain(requestInfo.getDomainKey());
                isDefault = true;
            }
            DomainLog.d(TAG, "key is : " + requestInfo.getDomainKey()
                    + " domain is : " + domain);
            
            if (isDefault) {
                DomainLog.d(TAG, " get domain from default ");
            } else {
                DomainLog.d(TAG, " get domain from detect .");
            }
            
            // Reachable only in the getter branch, when both the getter and DomainDefault gave
            // null.
            if (domain == null) {
                if (null != mRequestListener) {
                    mRequestListener.onFinish(result);
                }
                
                //  如果获取到的domain为空 则直接结束掉该请求
                return;
            }
            
        }
        
        // reqDomain keeps the chosen domain for the DNS step and the Host header. extraDomain is
        // overwritten by each later attempt with a replacement domain or an IP.
        requestInfo.setExtraDomain(domain);
        requestInfo.setReqDomain(domain);
        requestInfo.setUseDefaultDomain(isDefault);
        
        //获取dns规则
        int first = DomainConfig.getFirst(requestInfo.getDnsParseType());
        // A positive dnsParseType on the request overrides the global rule; 0 or less uses
        // DomainConfig's rule. For the default 0x100001, getFirst gives 1 (domain) and getSecond
        // gives 2, so maxStep becomes 2.
        int second = DomainConfig.getSecond(requestInfo.getDnsParseType());
        
        requestInfo.setStep(0);
        // Only whether a second scheme exists matters here. The method run as the second step is
        // always the opposite of the first, because requestByDomain and requestByDnsParse each
        // hand off to the other.
        requestInfo.setMaxStep(second != -1 ? 2 : 1);
        
        //根据dns规则做出相应的处理
        if (1 ==first) {
            requestByDomain(requestInfo, result);
        } else  {
            // getFirst only returns 1 or 2, so any other value means the DNS-parse scheme.
            requestByDnsParse(requestInfo, result);
        }
    }
    
    /**
     * <dl>
     * <dd>Description: 通过域名请求</dd>
     * </dl>
     * @param requestInfo 请求信息
     * @param result 结果
     */
    private void requestByDomain(RequestInfo requestInfo, ResultInfo result) {
        
        int code = 0;
        
        DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                + requestInfo.getExtraDomain() + ":: request by domain....");
        //请求远程服务器
        //记录开始
        requestInfo.setExtraStart(System.currentTimeMillis());
        
        // When DomainUtil.checkDomain returns true the domain is rejected without a network call.
        // code stays 0, which leads to the failure branch below.
        if (DomainUtil.checkDomain(requestInfo.getExtraDomain())) {
            DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                    + requestInfo.getExtraDomain() + ":: get domain is invalide,call error");
            code = 0;
            
            //记录结束
            requestInfo.setExtraFinish(System.currentTimeMillis());
            
        } else {
            // The handler's return value, not result's HTTP code, decides success; only 200
            // counts.
            code = getNetHandler().handle(requestInfo, result);
            
            //记录结束
            requestInfo.setExtraFinish(System.currentTimeMillis());
            
        }
        
        //通知结果
        notifyStatus(
                requestInfo.getExtraDomain(),
                requestInfo.getRequestUrl(), 
                result.getHttpCode(), 
                requestInfo.getExtraFinish() - requestInfo.getExtraStart(),
                requestInfo, 
                result);
            
        //处理结果
        if (200 == code) {
            DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                    + requestInfo.getExtraDomain() + ":: success by domain....");
            
            //成功直接返回
            if (null != mRequestListener) {
                mRequestListener.onFinish(result);
            }
        } else {
            //如果是非固定域名做重试处理
            if (!requestInfo.isVisibleDomain() && !requestInfo.isUseDefaultDomain()) {
                // Only domains that came from the getter are replaced. A fixed domain or a
                // DomainDefault domain goes straight to the next step or to onFinish.
                DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                        + requestInfo.getExtraDomain() + "::faild by domain error:"
                        + code + " will retry next domain");
                
                //是否需要重试
                retry(requestInfo, result, code);
            } else {
                DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                        + requestInfo.getExtraDomain() + ":: faild by domain.."
                        + ":: visiable--state: " + code + " isUseDefaultDomain:" 
                        + requestInfo.isUseDefaultDomain());
                
                //判断是否存在下一步
                if (requestInfo.hasNextStep()) {
                    // Hands over to the DNS-parse scheme, which reads reqDomain rather than the
                    // extraDomain just tried.
                    requestInfo.startNextStep();
                    requestByDnsParse(requestInfo, result);
                } else {
                    if (null != mRequestListener) {
                        mRequestListener.onFinish(result);
                    }
                }
                
            }
            
        }
        
    }
    
    /**
     * <dl>
     * <dd>Description: 重试当前域名</dd>
     * </dl>
     * @param requestInfo 请求信息
     * @param result 结果
     * @param responseCode 错误码 
     */
    protected void retryRequest(RequestInfo requestInfo, ResultInfo result, int responseCode) {
        String domain = requestInfo.getExtraDomain();
        // The getter receives the domain that just failed and its code, and supplies a
        // replacement. Unlike in request, exceptions from it are not caught here.
        String newDomain = getDomainGetter().get(requestInfo.getDomainKey(), domain, responseCode);
        
        DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                + requestInfo.getExtraDomain() + ":: retry domain is : " + newDomain);
        
        // Apart from a 200 response, a replacement that checkDomain rejects is the only thing that
        // ends the retry chain.
        if (DomainUtil.checkDomain(newDomain)) {
            DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                    + requestInfo.getExtraDomain() + ":: has no next domain ....");
            
            //判断是否存在下一步
            if (requestInfo.hasNextStep()) {
                requestInfo.startNextStep();
                requestByDnsParse(requestInfo, result);
            } else {
                if (null != mRequestListener) {
                    mRequestListener.onFinish(result);
                }
            }
            
        } else {
            //发起请求
            requestInfo.setExtraDomain(newDomain);
            
            
            //记录开始
            requestInfo.setExtraStart(System.currentTimeMillis());
            // responseCode is reused so the next retry round passes this attempt's code to the
            // getter.
            responseCode = getNetHandler().handle(requestInfo, result);
            
            //记录结束
            requestInfo.setExtraFinish(System.currentTimeMillis());
            
            //通知结果
            notifyStatus(
                    requestInfo.getExtraDomain(),
                    requestInfo.getRequestUrl(), 
                    result.getHttpCode(), 
                    requestInfo.getExtraFinish() - requestInfo.getExtraStart(),
                    requestInfo, 
                    result);
            
            if (200 == responseCode) {
                DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                        + requestInfo.getExtraDomain() + ":: success by domain "
                        + "on this try times....");
                
                if (null != mRequestListener) {
                    mRequestListener.onFinish(result);
                }
            } else {
                // Each failed replacement goes back through retry into this method, so the call
                // stack grows by one round per failed domain.
                DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                        + requestInfo.getExtraDomain() + "::faild by domain error "
                        + "on this try times:" + responseCode + " will retry next domain");
                
                //是否需要重试
                retry(requestInfo, result, responseCode);
            }
            
        }
    }
    
    /**
     * <dl>
     * <dd>Description: 通过dns解析请求</dd>
     * </dl>
     * @param requestInfo 请求信息
     * @param result 结果
     */
    private void requestByDnsParse(RequestInfo requestInfo, ResultInfo result) {
        
        DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                + requestInfo.getReqDomain() + ":: request by dns parse....");
        if (dealDnsParse(requestInfo, result)) {
            DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                    + requestInfo.getReqDomain() + ":: success by dns parse ....");
            
            //dns解析请求成功
            if (null != mRequestListener) {
                mRequestListener.onFinish(result);
            }
        } else {
            DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                    + requestInfo.getReqDomain() + ":: faild by dns parse ....");
            
            //判断是否存在下一步
            if (requestInfo.hasNextStep()) {
                requestInfo.startNextStep();
                // The IP loop left the last IP in extraDomain; the domain step asks the domain.
                requestInfo.setExtraDomain(requestInfo.getReqDomain());
                requestByDomain(requestInfo, result);
            } else {
                if (null != mRequestListener) {
                    mRequestListener.onFinish(result);
                }
            }
        }
    }
    
    /**
     * <dl>
     * <dd>Description: dns解析操作</dd>
     * </dl>
     * @param requestInfo 请求信息
     * @param result 结果
     * @return 是否成功
     */
    private boolean dealDnsParse(RequestInfo requestInfo, ResultInfo result) {
        
        //  1.获取请求域名
        String domain = requestInfo.getReqDomain();
        
        //2.从缓存获取IP地址
        Response rsp = DnsParseCache.getActiveRsp(domain);
        // With no cached response for reqDomain this scheme fails without any network call.
        if (rsp == null) {
            return false;
        }
        
        //如果存在异常记录异常信息
        result.setException(rsp.getException());
        
        // The exception is copied to result before the status check, so a failed lookup still
        // shows in the final result.
        if (rsp.getStatus() !=  200 ) {
            return false;
        }
        
        
        // The cached message holds the IP list, separated by commas or semicolons.
        String ipList = rsp.getMsg();
        if (TextUtils.isEmpty(ipList)) {
            return false;
        }
        
        DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                + requestInfo.getReqDomain() + ":: try ipList : " + ipList);
        
        //  3.域名换成IP进行访问
        String[] ips = ipList.split(",|;");
        
        // split never returns null, so only the length check matters. "a,b;c" gives three entries,
        // while a string of separators only, such as ",;", gives a zero-length array because
        // trailing empty strings are dropped.
        if (ips == null || ips.length == 0) {
            return false;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        // Host is put first and the request's own headers are merged over it, so a caller-supplied
        // Host wins. The merged map replaces the request's headers before any IP is tried.
        params.put("Host", domain);
        
        // 添加额外的头部参数
        if (null != requestInfo.getHeadParams()) {
            params.putAll(requestInfo.getHeadParams());
        }
        
        //设置请求头
        requestInfo.setHeadParams(params);
        
        int responseCode = 0;
        
        //对每个ip发起请求，任何一个ip访问成功则请求成功
        for (String ip : ips) {
            //过滤地址
            if (!DomainUtil.checkDomain(ip)) {
                // Entries rejected by DomainUtil.checkDomain are skipped without a request or an
                // onStep report.
                DomainLog.d(TAG, requestInfo.getDomainKey() + "_"
                        + requestInfo.getReqDomain() + ":: try ip : " + ip);
                
                // The IP goes into extraDomain for this attempt; requestByDnsParse puts reqDomain
                // back before a following domain step.
                requestInfo.setExtraDomain(ip);
                
                //记录开始
                requestInfo.setExtraStart(System.currentTimeMillis());
                
                responseCode = getNetHandler().handle(requestInfo, result);
                
                //记录结束
                requestInfo.setExtraFinish(System.currentTimeMillis());
                
                //通知结果
                notifyStatus(
                        ip, 
                        requestInfo.getRequestDoaminUrl(), 
                        result.getHttpCode(),
                        requestInfo.getExtraFinish() - requestInfo.getExtraStart(),
                        requestInfo,
                        result);
                
                // The first IP answering 200 ends the loop, and later IPs are not tried.
                if (responseCode == 200) {
                    return true;
                }
                
            }
        }
        
        //走到这里 都还没返回 就是失败了
        return false;
    }
    
    /**
     * <dl>
     * <dd>Description: 重试流程</dd>
     * </dl>
     * @param requestInfo 请求信息
     * @param result 结果
     * @param code 错误码
     */
    private void retry(RequestInfo requestInfo, ResultInfo result, int code) {
        //重试
        refreshRequestInfo(requestInfo);
        retryRequest(requestInfo, result, code);
    }
    
    /**
     * <dl>
     * <dd>Description: 更新请求信息</dd>
     * </dl>
     * @param requestInfo 请求其信息
     */
    private void refreshRequestInfo(RequestInfo requestInfo) {
        // extraRetry counts replacement rounds for this request and rises by one before each new
        // domain is requested.
        requestInfo.setExtraRetry(requestInfo.getExtraRetry() + 1);
    }
    
    /**
     * <dl>
     * <dd>Description: 获取网络接口</dd>
     * </dl>
     * @return 网路接口
     */
    private INetHandler getNetHandler() {
        // Returns null if no handler was given here and none was registered in DomainConfig.
        return mNetHandler == null ? DomainConfig.getDefaultNetHandler() : mNetHandler;
    }
    
    /**
     * <dl>
     * <dd>Description: 获取域名接口</dd>
     * </dl>
     * @return 域名接口
     */
    private DomainGetter getDomainGetter() {
        // Returns null if no getter was given here and none was registered in DomainConfig.
        return mDomainGetter == null ? DomainConfig.getDefaultDomainGetter() : mDomainGetter;
    }
    
    /**
     * Exceptions from onStep are caught and logged so reporting cannot break the request flow;
     * onFinish calls elsewhere are not wrapped like this.
     */
    private void notifyStatus(String domain, String url, int statusCode, 
            long elapsed, RequestInfo requestInfo, ResultInfo result) {
        
        try {
            if (mRequestListener != null) {
                mRequestListener.onStep(domain, url, statusCode, elapsed, requestInfo, result);
            }
        } catch (Exception e) {
            DomainLog.e(TAG, url + ":: upload net monitor error", e);
        }
        
    }
    
    /**
     * <dl>
     * <dd>Description: 建造者</dd>
     * </dl>
     * 
     */
    public static class Builder {
        /**
         * 域名接口
         */
        private DomainGetter mDomainGetter;
        /**
         * 网络请求接口
         */
        private INetHandler mNetHandler;
        /**
         * 请求监听
         */
        private RequestListener mRequestListener;
        /**
         * <dl>
         * <dd>Description: 域名接口</dd>
         * </dl>
         * @param domainGetter 域名接口
         * @return 当前
         */
        public Builder domainGetter(DomainGetter domainGetter) {
            this.mDomainGetter = domainGetter;
            // Returns the same builder so setter calls can be chained.
            return Builder.this;
        }
        
        /**
         * <dl>
         * <dd>Description: 网络请求接口</dd>
         * </dl>
         * @param netHandler 网络请求接口
         * @return 当前
         */
        public Builder netHandler(INetHandler netHandler) {
            this.mNetHandler = netHandler;
            return Builder.this;
        }
        
        /**
         * <dl>
         * <dd>Description: 请求监听</dd>
         * </dl>
         * @param requestListener 请求监听
         * @return 当前
         */
        public Builder requestListener(RequestListener requestListener) {
            this.mRequestListener = requestListener;
            return Builder.this;
        }
        
        /**
         * <dl>
         * <dd>Description: 构建</dd>
         * </dl>
         * @return 请求类
         */
        public DomainClient build() {
            // Fields left unset stay null, and the client then uses the DomainConfig defaults at
            // call time.
            return new DomainClient(Builder.this);
        }
        
    }
}
