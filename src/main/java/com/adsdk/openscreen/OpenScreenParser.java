/*
 * A LinkedBaseTask whose inputs stores the parameter cast to String. Its doTask always returns
 * false, and its outputs always return null.
 */
package com.adsdk.openscreen;

import com.adsdk.util.task.LinkedBaseTask;

import org.json.JSONArray;

public class OpenScreenParser extends LinkedBaseTask {
    public static final String TAG = "OpenScreenParser";
    private String mHttpTaskResult;
    private JSONArray mAdPuttingList = new JSONArray();
    private int mStatus;

    @Override
    public boolean doTask() {
        return false;
    }

    @Override
    public <Params> void inputs(Params params) {
        mHttpTaskResult = (String) params;
    }

    @Override
    public <TResult> TResult outputs() {
        return null;
    }
}
