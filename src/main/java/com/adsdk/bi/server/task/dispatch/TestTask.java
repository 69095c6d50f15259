/*
 * Checks whether a URL answers as the test environment. execute posts a fixed test JSON body to
 * the URL given to prepare. getResult returns a Boolean that is true only when the reply has HTTP
 * code 200 and a JSON body whose env field is "test". A parse failure or a missing env field
 * leaves it false, and execute always returns true.
 */
package com.adsdk.bi.server.task.dispatch;

import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.task.Task;
import com.adsdk.bi.net.HttpClient;
import com.adsdk.bi.net.HttpResult;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class TestTask extends Task {

    static final String TAG = "TestTask";

    String url;
    Boolean passed = false;

    @Override
    public <Params> void prepare(Params params) {
        this.url = (String) params;
    }

    @Override
    public <TResult> TResult getResult() {
        return (TResult) this.passed;
    }

    @Override
    public boolean execute() {
        HttpResult httpResult = HttpClient.post(url, null, null, "{\"test\": \"test\"}");
        if (httpResult.getHttpCode() == 200) {
            try {
                Log.v(TAG, "the test check result..." + httpResult.getBody());
                if (!TextUtils.isEmpty(httpResult.getBody())) {
                    JSONObject json = new JSONObject(httpResult.getBody());
                    if ("test".equals(json.getString("env"))) {
                        passed = true;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }
}
