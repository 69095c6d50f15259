/*
 * Fetches the shared BI configuration with an HTTP GET through DomainClient and keeps the body
 * text. A body is accepted only with status 200 and String data, and is then written to the local
 * store with ConfigDbUtil. The caller's inputs are ignored, and outputs returns the kept text, or
 * null when nothing was accepted.
 */
package com.bi.config.task;

import android.text.TextUtils;

import com.bi.config.db.ConfigDbUtil;
import com.bi.config.event.LinkedBaseTask;
import com.bi.domain.client.DomainClient;
import com.bi.domain.client.net.RequestInfo;
import com.bi.domain.client.net.RequestListener;
import com.bi.domain.client.net.ResultInfo;

import java.net.URI;

public class ConfigRequestTask extends LinkedBaseTask {
    private static final String DEFAULT_URL = "http://biconfig.tvmain.example/config";
    private static final String DEFAULT_DOMAIN_KEY = "biconfig";

    private String mConfig;
    private String mDomainKey;
    private String mUrl;

    /**
     * ConfigRequestTask
     *
     * @param domainKey 域名key
     * @param url 域名地址
     */
    public ConfigRequestTask(String domainKey, String url) {
        mDomainKey = domainKey;
        mUrl = url;
    }

    @Override
    public <Params> void inputs(Params in) {
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) mConfig;
    }

    @Override
    public boolean doTask() {
        final RequestInfo requestInfo = new RequestInfo();
        try {
            // An empty or null url or domain key falls back to its default, and the replacement is
            // kept in the field, so later runs reuse it.
            if (TextUtils.isEmpty(mUrl)) {
                mUrl = DEFAULT_URL;
            }

            if (TextUtils.isEmpty(mDomainKey)) {
                mDomainKey = DEFAULT_DOMAIN_KEY;
            }

            URI uri = new URI(mUrl);

            requestInfo.setMethod("get");
            requestInfo.setVisibleDomain(false);
            requestInfo.setScheme(uri.getScheme() + "://");
            requestInfo.setResource(uri.getPath());
            requestInfo.setDomainKey(mDomainKey);

            DomainClient client = new DomainClient(new RequestListener() {
                @Override
                public void onFinish(ResultInfo resultInfo) {
                    if (resultInfo != null && resultInfo.getStateCode() == 200 && resultInfo.getData() instanceof String) {
                        mConfig = (String) resultInfo.getData();
                        // 当公共配置拉取成功时，保存到本地
                        ConfigDbUtil.saveConfig(mConfig);
                    }
                }
            });

            client.request(requestInfo);
        } catch (Exception e) {
            // A malformed URL or a failing request ends up here, and the result then depends only
            // on whether mConfig was set.
            e.printStackTrace();
        }

        // The request runs on this thread, so onFinish has stored any successful answer by now.
        return mConfig != null;
    }

}
