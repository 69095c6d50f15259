/*
 * Sends a log record, wrapped with device and timing metadata, to the BI URL and returns the
 * server's response. It makes no online check and reports no errors. The URL is the test server
 * when enabled, else the record's url, or config.biServer if that is empty.
 */
package com.bi.server.appender;

import android.text.TextUtils;

import com.bi.domain.network.Response;
import com.bi.domain.network.UrlConnectionHelp;
import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfig;
import com.bi.server.db.BIConstants;
import com.bi.server.util.NetUtils;
import com.bi.server.util.Utils;

import http.HttpNetResult;

import org.json.JSONObject;

public class ValidateAppender implements Appender<HttpNetResult> {

    private BIConstants.BIModel model;
    public ValidateAppender(BIConstants.BIModel model) {
        this.model = model;
    }

    @Override
    public HttpNetResult doAppend() {
        HttpNetResult netResult = new HttpNetResult();
        BIConfig config = BIManager.getInstance().getConfig();

        String biUrl = "";


        if(config.isUseTestServer){
           biUrl=config.testBiServer;
        }else{
            biUrl = TextUtils.isEmpty(model.url)?config.biServer:model.url;
        }

        String postData = null;
        try {

            // Builds {"logData":{logDeviceId, logPostUrl, logCreateTime, logContent}}. If postJson
            // is not a JSON object, the JSONObject constructor throws and the raw postJson is sent
            // unwrapped instead.
            JSONObject jsonData = new JSONObject();
            JSONObject logDataJson = new JSONObject();
            logDataJson.put("logDeviceId", NetUtils.getWiredMac());
            logDataJson.put("logPostUrl",biUrl);
            logDataJson.put("logCreateTime", Utils.getCurrentTime());
            logDataJson.put("logContent", new JSONObject(model.postJson));
            jsonData.put("logData",logDataJson);
            postData = jsonData.toString();

        } catch (Exception e) {
            postData = model.postJson;
        }

        // Posts with the configured httpHeader map as it is, adding no signing headers.
        Response response = UrlConnectionHelp.sendPost(biUrl, config.httpHeader, null, postData);

        netResult.mHttpNetCode = response.getHttpCode();
        netResult.mState = response.getStatus();
        netResult.mResult = response.getMsg();

        return netResult;
    }
}
