/*
 * Sends a stored log entry to the log server over HTTP and reports the outcome as a TypedValue.
 * The type field carries the HTTP code, or 0 when there is no network. send() first picks the URL.
 * It then posts directly through postRequest, or, when domain use is on and the test server is
 * off, goes through a DomainClient. That client calls back into HttpRequestHandler.filter, which
 * ends in the same postRequest. Failed uploads are reported through UploadErrorLogHelper in both
 * paths.
 */
package com.adsdk.bi.server.appender;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.UploadErrorLogHelper;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.net.NetUtils;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;
import com.adsdk.bi.server.storage.DbSchema.TableKind;
import com.adsdk.bi.net.DomainClient;
import com.adsdk.bi.net.HttpClient;
import com.adsdk.bi.net.HttpResult;
import com.adsdk.bi.core.DomainConfig;
import com.adsdk.bi.request.RequestCallbackAdapter;
import com.adsdk.bi.request.RequestInfo;
import com.adsdk.bi.request.ResponseFilter;
import com.adsdk.bi.request.ResultInfo;
import com.adsdk.bi.domain.fetch.DefaultBridge;
import com.adsdk.model.TypedValue;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class HttpAppender implements Appender {

    static String TAG = "HttpAppender";
    private BiEntry config;

    @Override
    public Object append() {
        return send();
    }

    public HttpAppender(BiEntry config) {
        this.config = config;
    }

    /**
     * Chooses the URL in a fixed order: the test server URL when enabled, then the configured log
     * server URL when it is non-empty, and only then the entry's own URL.
     */
    public TypedValue send() {
        // network unavailable
        if (!NetUtils.isNetworkConnected(BIManager.getInstance().getContext())) {
            TypedValue value = new TypedValue();
            value.label = "网络不可用";
            // Type 0 can never be a real HTTP code, so callers can tell this early return apart
            // from a server answer.
            value.type = 0;
            return value;
        }

        ConfigSettings config = BIManager.getInstance().getConfig();
        String url = null;
        if (config.testServerEnabled) {
            // used for testing only
            url = config.testLogServerUrl;
            Log.v(TAG, "using test server..." + url);
        } else {
            // using the remote config or not
            if (!TextUtils.isEmpty(config.configLogServerUrl)) {
                // remote config, then using the log URL define on config
                url = config.configLogServerUrl;
                Log.v(TAG, "using config bi server..." + url);
            } else {
                // use the default URL of the entry
                url = this.config.url;
                Log.v(TAG, "using default server..." + url);
            }
        }

        // Domain routing is skipped whenever the test server is on, even if useDomain is set, so
        // test traffic always posts straight to the test URL.
        if (config.useDomain && !config.testServerEnabled) {
            // 使用了domain
            Log.v(TAG, "use domain.....");
            return sendWithDomain(url);
        } else {
            Log.v(TAG, "not use domain.....");
            return postRequest(this.config.strategy, url, this.config.apiVersion,
                    this.config.extra);
        }
    }

    /**
     * Static so that HttpRequestHandler, which holds no appender instance, can post the same way.
     * Signing headers are added only when api maps to BISDK_2.
     */
    private static TypedValue postRequest(int strategy, String url, int api, String body) {
        Log.d(TAG, "doHttpRequest : url = " + url);

        TypedValue value = new TypedValue();
        ConfigSettings config = BIManager.getInstance().getConfig();

        Map<String, String> headers = new HashMap<String, String>();

        switch (TableKind.fromCode(api)) {
            case BISDK_2:
                headers.put(ConfigSettings.HEADER_SIGN_METHOD, ConfigSettings.SIGN_METHOD);
                headers.put(ConfigSettings.HEADER_SIGN_VERSION, ConfigSettings.SIGN_VERSION);
                // The same timestamp string goes into the header and into the signature, so the
                // server can recompute the signature from the headers and body.
                String ts = String.valueOf(System.currentTimeMillis());
                headers.put(ConfigSettings.HEADER_SIGN_TS, ts);

                // The signature is md5(signSecret + ts + body). For example, secret "s", ts "123"
                // and body "{}" sign the string "s123{}".
                headers.put(ConfigSettings.HEADER_SIGN_VALUE, com.adsdk.bi.server.net.Md5Utils.md5(config.signSecret + ts + body));
                headers.put(ConfigSettings.HEADER_HOST, DomainConfig.getInstance().getOpinfoHost(BIManager.getInstance().getConfig().host));
                try {
                    // A URL that cannot be parsed only drops the ServerIP header; the request is
                    // still sent to that URL.
                    URI uri = new URI(url);
                    headers.put(ConfigSettings.HEADER_SERVER_IP, uri.getHost());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            default:
                break;
        }
        HttpResult response = HttpClient.post(url, headers,
                new HashMap<String, String>(), body);
        // The HttpResult is copied into the TypedValue: HTTP code into type, status into priority,
        // body into label. The caller gets this even on failure.
        value.type = response.getHttpCode();
        value.priority = response.getStatus();
        value.label = response.getBody();

        if (response.getHttpCode() != 200) {
            String errorLog = "";
            if (response.getException() != null) {
                errorLog = response.getException().toString();
            } else {
                // Without an exception, the error text is just the code, for example "" + 500
                // gives "500".
                errorLog = errorLog + response.getHttpCode();
            }

            // The error is reported with the entry's strategy and the URL, and the same value is
            // returned either way.
            UploadErrorLogHelper.getInstance().uploadErrorLog(strategy, url,
                    "upload", errorLog, "");

            return value;
        }
        return value;
    }


    /**
     * Packs everything postRequest needs into RequestInfo params as strings, because the filter
     * receives only the RequestInfo. Uses the opInfoPath setting as the domain key.
     */
    private TypedValue sendWithDomain(final String url) {
        HttpRequestHandler httpRequest = new HttpRequestHandler();

        RequestInfo requestInfo = new RequestInfo();
        final TypedValue result = new TypedValue();
        try {
            // If the URL cannot be parsed, the scheme, resource and params are left unset, but
            // resolve still runs with the partly filled request.
            URI uri = new URI(url);
            requestInfo.setVisibleFlag(false);
            requestInfo.setScheme(uri.getScheme() + "://");
            requestInfo.setResource(uri.getPath());
            requestInfo.setDomainKey(BIManager.getInstance().getConfig().opInfoPath);
            Map<String, String> param = new HashMap<>();
            param.put("strategy", String.valueOf(this.config.strategy));
            param.put("url", url);
            param.put("api", String.valueOf(this.config.apiVersion));
            param.put("data", this.config.extra);

            requestInfo.setParams(param);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        new DomainClient.Builder().setResolver(new DefaultBridge()).setHttpClient(httpRequest)
                .setListener(new RequestCallbackAdapter(){
                    @Override
                    public void onStart(String s, String s2, int i, long l, RequestInfo requestInfo, ResultInfo resultInfo) {
                    }

                    @Override
                    public void onComplete(ResultInfo resultInfo) {
                        // The result is filled only on a 200 state carrying a TypedValue. Until
                        // onComplete has copied these fields in, the returned object keeps its
                        // default values.
                        if (resultInfo != null && resultInfo.getStateCode() == 200)
                        {
                            if (resultInfo.getData() != null && resultInfo.getData() instanceof TypedValue)
                            {
                                TypedValue value = (TypedValue) resultInfo.getData();
                                result.type = value.type;
                                result.priority = value.priority;
                                result.label = value.label;
                            }
                        }
                        else
                        {
                            // The fail report carries the strategy but an empty URL, because the
                            // resolved URL is not available in this callback.
                            UploadErrorLogHelper.getInstance().uploadErrorLog(HttpAppender.this.config.strategy, "",
                                    "upload_fail", "", "");
                        }
                    }
                }).build().resolve(requestInfo);
        // This is the same object that onComplete fills in.
        return result;
    }

    /**
     * Acts as the HTTP step of the DomainClient: it rebuilds the post arguments from the request
     * params and maps the outcome to 200 or -200.
     */
    static class HttpRequestHandler implements ResponseFilter {

        @Override
        public int filter(RequestInfo request, ResultInfo resultInfo) {
            int strategy = 0;
            int api;
            try {
                // If strategy fails to parse, api is never parsed and defaults to 2 with strategy
                // 0. If only api fails, the parsed strategy is kept. A missing param makes
                // Integer.valueOf(null) throw.
                strategy = Integer.valueOf(request.getParams().get("strategy"));
                api = Integer.valueOf(request.getParams().get("api"));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                api = 2;
            }
            String body = request.getParams().get("data");
            // A resolved extra domain replaces the original URL with request.buildKey(); otherwise
            // the URL stored by sendWithDomain is used.
            String url = !TextUtils.isEmpty(request.getExtraDomain()) ? request.buildKey()
                    : request.getParams().get("url");
            TypedValue value = HttpAppender.postRequest(strategy, url, api, body);
            // Only a 200 puts the TypedValue into resultInfo, which is what onComplete checks
            // before copying it.
            if (value.type == 200) {
                resultInfo.setData(value);
                resultInfo.setStateCode(200);
                return 200;
            }

            return -200;
        }

        private String buildUrl(RequestInfo requestInfo) {
            StringBuilder sb = new StringBuilder().append("http://");
            sb.append(requestInfo.getExtraDomain()).append(requestInfo.getResource());

            if (requestInfo.getParams() == null) {
                return sb.toString();
            }

            return sb.toString();
        }
    }

}
