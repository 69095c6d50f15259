/*
 * Sends a fixed test POST to a server URL and outputs whether the server reports a test
 * environment. isTest becomes true only for HTTP 200 with a JSON body whose env is "test". Any
 * other response or parse failure leaves it false, and doTask always returns true.
 */
package com.bi.server.work.task;

import android.text.TextUtils;
import android.util.Log;

import com.bi.config.event.LinkedBaseTask;
import com.bi.domain.network.Response;
import com.bi.domain.network.UrlConnectionHelp;

import org.json.JSONObject;

public class TestTask extends LinkedBaseTask {

    static final String TAG = "TestTask";
    Boolean isTest = false;
    String url;

    @Override
    public <Params> void inputs(Params input) {
        url = (String) input;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) isTest;
    }

    @Override
    public boolean doTask() {

        Response response = UrlConnectionHelp.sendPost(url, null, null, "{\"test\": \"test\"}");
        if (response.getHttpCode() == 200) {
            try {
                Log.v(TAG, "the test check result..." + response.getMsg());
                if (!TextUtils.isEmpty(response.getMsg())) {
                    JSONObject jsonObject = new JSONObject(response.getMsg());
                    // getString throws when env is absent; the catch absorbs that and isTest keeps
                    // its value.
                    String test = jsonObject.getString("env");
                    if ("test".equals(test)) {
                        isTest = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
