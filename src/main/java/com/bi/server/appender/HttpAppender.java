/*
 * Uploads one log record to the BI server over HTTP and returns the response as an HttpNetResult.
 * doAppend first returns early when offline and then picks a URL. It either posts directly through
 * doHttpRequest or, when dynamic domains are on and the test server is off, hands the record to a
 * DomainClient. In the domain path the record's fields travel as string params in a RequestInfo.
 * The nested HttpNetHandler reads them back and calls the same doHttpRequest, so both paths share
 * one signing and error-reporting routine.
 */
package com.bi.server.appender;

import android.text.TextUtils;
import android.util.Log;

import com.bi.config.util.DomainUtil;
import com.bi.domain.client.DomainClient;
import com.bi.domain.client.net.INetHandler;
import com.bi.domain.client.net.RequestInfo;
import com.bi.domain.client.net.RequestListener;
import com.bi.domain.client.net.ResultInfo;
import com.bi.domain.extra.SPCDomainGetter;
import com.bi.domain.network.Response;
import com.bi.domain.network.UrlConnectionHelp;
import com.bi.server.BIManager;
import com.bi.server.UploadErrorLogHelper;
import com.bi.server.cfg.BIConfig;
import com.bi.server.db.BIConstants;
import com.bi.server.util.MD5Util;
import com.bi.server.util.NetUtils;

import http.HttpNetResult;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class HttpAppender implements Appender<HttpNetResult> {

    static String TAG = "HttpAppender";
    private BIConstants.BIModel model;

    public HttpAppender(BIConstants.BIModel model) {
        this.model = model;
    }

    @Override
    public HttpNetResult doAppend() {

        // The offline check runs before any config lookup. It returns HTTP code 0 with a fixed
        // message and uploads no error log.
        if (!NetUtils.isOnline(BIManager.getInstance().getContext())) {
            HttpNetResult netResult = new HttpNetResult();
            netResult.mResult = "网络不可用";
            netResult.mHttpNetCode = 0;
            return netResult;
        }
        BIConfig config = BIManager.getInstance().getConfig();
        String biUrl = "";


        // URL priority here differs from the console, file and validate appenders. The test server
        // comes first, then config.biServer, and model.url is used only when biServer is empty.
        if(config.isUseTestServer){
            biUrl=config.testBiServer;
            Log.v(TAG,"using test server..."+biUrl);
        }else{
            if(!TextUtils.isEmpty(config.biServer)){
                biUrl = config.biServer;
                Log.v(TAG,"using config bi server..."+biUrl);
            }else{
                biUrl = model.url;
                Log.v(TAG,"using default server..."+biUrl);
            }
        }

        // The domain path is skipped whenever the test server is on, so test uploads always go
        // straight to testBiServer.
        if(config.isUseDomain&&!config.isUseTestServer) {
            Log.v(TAG,"use domain.....");
            return  doDomainRequest(biUrl);
        }

        Log.v(TAG,"not use domain.....");

        return doHttpRequest(model.strategy,biUrl, model.apiVersion,model.postJson);
    }

    /**
     * Builds a RequestInfo from the URL's scheme and path plus the configured domain key, packs
     * the record into its params and runs it through a DomainClient. The returned object is filled
     * only inside onFinish, by copying code, state and message from the HttpNetResult that
     * HttpNetHandler stored in the ResultInfo. Otherwise its fields keep their defaults.
     */
    private HttpNetResult doDomainRequest(final String url){
        HttpNetHandler netHandler = new HttpNetHandler();
        RequestInfo requestInfo = new RequestInfo();
        final HttpNetResult result = new HttpNetResult();

        try{
            URI uri = new URI(url);
            requestInfo.setVisibleDomain(false);
            requestInfo.setScheme(uri.getScheme()+"://");
            requestInfo.setResource(uri.getPath());
            requestInfo.setDomainKey(BIManager.getInstance().getConfig().domainKey);

            Map<String,String> params = new HashMap<String, String>();
            // All values are strings because the params map holds strings. HttpNetHandler parses
            // strategy and api back with Integer.valueOf.
            params.put("strategy",String.valueOf(model.strategy));
            params.put("url",url);
            params.put("api",String.valueOf(model.apiVersion));
            params.put("data",model.postJson);

            requestInfo.setParams(params);

        }catch (Exception e){
            e.printStackTrace();
        }

        DomainClient client = new DomainClient.Builder()
                .domainGetter(new SPCDomainGetter())
                .netHandler(netHandler)
                .requestListener(new RequestListener() {
                    @Override
                    public void onStep(String method, String host, int port, long duration, RequestInfo requestInfo, ResultInfo resultInfo) {

                    }

                    @Override
                    public void onFinish(ResultInfo resultInfo) {
                        // A missing result or any status other than 200 reports an upload_fail
                        // error for the record's strategy and leaves result unfilled.
                        if(resultInfo==null ||resultInfo.getStateCode()!=200){
                            UploadErrorLogHelper.getInstance().uploadErrorLog(model.strategy,"","upload_fail","","");
                            return ;
                        }
                        if (resultInfo.getData() != null && resultInfo.getData() instanceof HttpNetResult) {
                            HttpNetResult netResult = (HttpNetResult) resultInfo.getData();
                            result.mHttpNetCode = netResult.mHttpNetCode;
                            result.mState = netResult.mState;
                            result.mResult = netResult.mResult;
                        }
                    }
                }).build();
        client.request(requestInfo);

        return result;

    }

    /**
     * Posts postJson to url and copies the Response's code, status and message into an
     * HttpNetResult. Only API version BISDK_2 adds headers; other versions post with an empty
     * header map. Any HTTP code other than 200 is reported to UploadErrorLogHelper with the
     * strategy and URL. The report carries the exception text, or the code itself when there is no
     * exception.
     */
    private static HttpNetResult doHttpRequest(int strategy,String url, int api,String postJson){
        Log.d(TAG, "doHttpRequest : url = " + url);
        HttpNetResult netResult = new HttpNetResult();
        BIConfig config = BIManager.getInstance().getConfig();

        //定义server请求头
        Map<String, String> httpHeader = new HashMap();

        switch (BIConstants.API_VERSION.getVersion(api)) {
            case BISDK_2:
                httpHeader.put(BIConfig.HTTP_HEAD_KEY_METHOD, BIConfig.HTTP_HEAD_KEY_METHOD_VALUE);
                httpHeader.put(BIConfig.HTTP_HEAD_KEY_VERSION, BIConfig.HTTP_HEAD_KEY_VERSION_VALUE);
                // The same timestamp goes into the ts header and into the signature input. For
                // example, with securityKey "k", time 1000 and body "{}", the MD5 is taken over
                // "k1000{}".
                String currentTime = String.valueOf(System.currentTimeMillis());
                httpHeader.put(BIConfig.HTTP_HEAD_KEY_TS, currentTime);
                String signVal = config.securityKey + currentTime + postJson;
                String signValMD5 = MD5Util.getMD5String(signVal);
                httpHeader.put(BIConfig.HTTP_HEAD_KEY_MD5, signValMD5);

                // Host carries the platform's default domain from DomainUtil, while ServerIP
                // carries the host part of the URL. A malformed URL leaves out only the ServerIP
                // header.
                httpHeader.put(BIConfig.HTTP_HEAD_KEY_HOST,DomainUtil.getInstance().getDefaultOpiInfoDomain(BIManager.getInstance().getConfig().platForm));
                try {
                    URI uri = new URI(url);
                    String ip = uri.getHost();
                    httpHeader.put(BIConfig.HTTP_HEAD_KEY_IP, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        Response response = UrlConnectionHelp.sendPost(url, httpHeader, new HashMap<String, String>(), postJson);
        netResult.mHttpNetCode = response.getHttpCode();
        netResult.mState = response.getStatus();
        netResult.mResult = response.getMsg();

        if (response.getHttpCode() != 200){
            String error = (response.getException()!=null)?response.getException().toString():""+response.getHttpCode();
            UploadErrorLogHelper.getInstance().uploadErrorLog(strategy,url,"upload",error,"");
        }

        return netResult;
    }

    /**
     * Serves as the DomainClient's network step: it rebuilds the arguments from the params packed
     * by doDomainRequest and performs the actual POST.
     */
    static class HttpNetHandler implements INetHandler {

        @Override
        public int handle(RequestInfo requestInfo, ResultInfo resultInfo) {
            // When parsing fails the defaults are strategy 0 and api 2. Both parses share one try,
            // so a failed strategy parse also leaves api at 2.
            int strategy = 0;
            int api = 2;
            try{
                strategy = Integer.valueOf(requestInfo.getParams().get("strategy"));
                api = Integer.valueOf(requestInfo.getParams().get("api"));

            }catch (Exception e){
                e.printStackTrace();
            }
            String postJson = requestInfo.getParams().get("data");
            // With no extra domain the original url param is used; with one, the URL comes from
            // requestInfo.getRequestUrl().
            HttpNetResult netResult = doHttpRequest(strategy,(TextUtils.isEmpty(requestInfo.getExtraDomain()))?requestInfo.getParams().get("url"):requestInfo.getRequestUrl(),api,postJson);

            // Only a 200 stores the result and sets the state code that onFinish checks. Anything
            // else returns -200 and leaves resultInfo untouched.
            if(netResult.mHttpNetCode==200) {
                resultInfo.setData(netResult);
                resultInfo.setStateCode(200);
                return 200;
            }

            return -200;
        }

        private String getUrl(RequestInfo requestInfo){
            StringBuilder builder = new StringBuilder("http://");
            builder.append(requestInfo.getExtraDomain()+requestInfo.getResource());
            Map<String,String> paramMap = requestInfo.getParams();
            if(paramMap==null){
                return builder.toString();
            }
            return builder.toString();
        }
    }

}
