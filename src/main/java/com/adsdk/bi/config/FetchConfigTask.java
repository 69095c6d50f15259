/*
 * Downloads the remote configuration through DomainClient and stores it with ConfigDbUtil. The URL
 * supplies only the scheme and path; the host is chosen by the resolver from configKey.
 * DomainClient reports completion from inside resolve, so body is set before execute returns and
 * getResult can see it.
 */
package com.adsdk.bi.config;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;

import com.adsdk.bi.config.db.ConfigDbUtil;
import com.adsdk.bi.task.Task;
import com.adsdk.bi.net.DomainClient;
import com.adsdk.bi.request.RequestCallbackAdapter;
import com.adsdk.bi.request.RequestInfo;
import com.adsdk.bi.request.ResultInfo;

import java.net.URI;

public class FetchConfigTask extends Task {

    private static final String DEFAULT_URL = "http://biconfig.service.example/config";
    private static final String DEFAULT_KEY = "biconfig";

    private String configKey;
    private String configUrl;

    private String body;

    public FetchConfigTask(String key, String domain) {
        configKey = key;
        configUrl = domain;
    }

    @Override
    public boolean execute() {
        RequestInfo request = new RequestInfo();
        try {
            if (TextUtils.isEmpty(configUrl)) {
                configUrl = DEFAULT_URL;
            }
            if (TextUtils.isEmpty(configKey)) {
                configKey = DEFAULT_KEY;
            }
            URI url = new URI(configUrl);
            request.setMethod("get");
            // Because the request is not visible, DomainClient asks its resolver for configKey's
            // domain instead of using an extra domain.
            request.setVisibleFlag(false);
            request.setScheme(url.getScheme() + "://");
            request.setResource(url.getPath());
            request.setDomainKey(configKey);

            DomainClient client = new DomainClient(new RequestCallbackAdapter() {
                @Override
                public void onComplete(ResultInfo result) {
                    // Only a 200 whose data is a String is kept and saved; on any other outcome
                    // body stays null.
                    if (result != null && result.getStateCode() == 200 && result.getData() instanceof String) {
                        body = (String) result.getData();
                        ConfigDbUtil.saveConfig(body);
                    }
                }
            });
            client.resolve(request);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Returns true even when the URI is malformed or the request failed, so a null result is
        // the only sign of failure.
        return true;
    }

    @Override
    public <Params> void prepare(Params params) {

    }

    @Override
    public <TResult> TResult getResult() {
        return (TResult) body;
    }
}
