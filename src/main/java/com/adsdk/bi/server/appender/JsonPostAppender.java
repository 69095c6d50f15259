/*
 * Posts a stored log entry as JSON and returns the HTTP code, status and body as a TypedValue. It
 * resolves the URL like the console and file appenders. It wraps the entry's payload in a logData
 * object with the device MAC, the post URL and the creation time. It sends the result with the
 * configured request headers.
 */
package com.adsdk.bi.server.appender;

import android.text.TextUtils;

import com.adsdk.bi.net.HttpClient;
import com.adsdk.bi.net.HttpResult;
import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.net.NetUtils;
import com.adsdk.bi.server.net.TimeUtils;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;
import com.adsdk.model.TypedValue;

import org.json.JSONObject;

public class JsonPostAppender implements Appender {

    private BiEntry config;

    @Override
    public Object append() {
        return send();
    }

    public JsonPostAppender(BiEntry config) {
        this.config = config;
    }

    public TypedValue send() {
        TypedValue result = new TypedValue();
        ConfigSettings settings = BIManager.getInstance().getConfig();

        String url = settings.testServerEnabled ? settings.testLogServerUrl
                : (TextUtils.isEmpty(config.url) ? settings.configLogServerUrl
                        : config.url);

        // prepare the content of JSON
        String content = config.extra;
        try {
            // using JSONObject
            JSONObject json = new JSONObject();
            JSONObject logData = new JSONObject();
            logData.put("logDeviceId", NetUtils.getWiredMacAddress());
            logData.put("logPostUrl", url);
            logData.put("logCreateTime", TimeUtils.currentTime());
            // The payload must itself be a JSON object. If it is not, this throws, the catch
            // leaves content as the raw payload, and that raw text is posted unwrapped.
            logData.put("logContent", new JSONObject(config.extra));
            json.put("logData", logData);
            content = json.toString();
        } catch (Exception e) {
            // fall back to the raw log content
        }

        // There are no signing headers here; only settings.requestHeaders go out, and the params
        // argument is null.
        HttpResult response = HttpClient.post(url, settings.requestHeaders,
                null, content);
        result.type = response.getHttpCode();
        result.priority = response.getStatus();
        result.label = response.getBody();
        return result;
    }

}
