/*
 * Uploads one batched record through HttpAppender, deletes the uploaded rows when the server
 * confirms, and re-saves a lone immediate record when the upload does not succeed. The input model
 * is the record to send, with ids listing the database rows it carries. outputs() returns the raw
 * HTTP result, which stays as it was when no HTTP strategy applies. doTask returns true on every
 * path, so a failed upload never stops the task chain.
 */
package com.bi.server.work.task;

import android.text.TextUtils;
import android.util.Log;

import com.bi.config.event.LinkedBaseTask;
import com.bi.server.BIManager;
import com.bi.server.appender.HttpAppender;
import com.bi.server.cfg.BIConfig;
import com.bi.server.db.BICondition;
import com.bi.server.db.BIConstants.BIModel;
import com.bi.server.db.BIDBUtils;
import com.bi.server.strategy.AppenderStrategy;
import com.bi.server.strategy.StrategyDispatcher;
import com.bi.server.strategy.UploadStrategy;

import http.HttpNetResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传appender
 **/
public class AppenderTask extends LinkedBaseTask {

    private static final String TAG = "AppenderTask";

    private BIModel model;

    private HttpNetResult result;

    @Override
    public <Params> void inputs(Params input) {
        model = (BIModel) input;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        // Nothing to send, so the chain simply continues.
        if (model == null) {
            return true;
        }
        boolean isUploaded = false;
        // 首先对数据尝试进行上传
        BIConfig config = BIManager.getInstance().getConfig();
        AppenderStrategy appenderStrategy = AppenderStrategy.getStrategy(model.appender);
        // All four HTTP strategies send the same request, and only HTTP_CONSOLE logs the state.
        // Any other strategy leaves result untouched.
        switch (appenderStrategy) {
            case HTTP:
                result = doHttpTask();
                break;
            case HTTP_CONSOLE:
                result = doHttpTask();
                Log.v(TAG, "result: " + (result == null ? "" : result.mState));
                break;
            case HTTP_FILE:
                result = doHttpTask();
                break;
            case HTTP_FILE_CONSOLE:
                result = doHttpTask();
                break;
            default:
                break;
        }
        // Success needs both HTTP 200 and a body whose status field is the string "200". A 200
        // response with any other status keeps the rows for a later batch.
        if (result != null && result.mHttpNetCode == 200) {
            JSONObject res;
            try {
                res = new JSONObject(result.mResult);
                String status = res.optString("status");
                if (!TextUtils.isEmpty(status) && "200".equals(status)) {
                    isUploaded = true;
                    //删除上传成功的数据
                    if (model.ids != null && model.ids.size() > 0) {
                        BICondition condition = new BICondition(false, true, false, model.ids);
                        BIDBUtils.deleteBIS(condition);
                    }
                } else {
                    if (model.ids != null) {
                        model.ids.size();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
        // A failed upload only re-persists a record with no ids, one that was not batched from the
        // database. Batched rows were not deleted, so they are still stored.
        if (!isUploaded && (model.ids == null || model.ids.size() == 0)) {
            //以单条数据重新持久化
            if (model.strategy == UploadStrategy.getStrategy(UploadStrategy.IMMEDIATELY)) {
                String json = StrategyDispatcher.rebaseBi(model.json);
                if (!TextUtils.isEmpty(json)) {
                    model.json = json;
                    BIDBUtils.saveBi(model);
                }
            }
        }
        if (config.isUseTestServer) {
            Log.v(TAG, result == null ? "" : ("appender http result: " + result.mResult));
        }
        return true;
    }

    private HttpNetResult doHttpTask() {
        HttpAppender httpAppender = new HttpAppender(model);
        return httpAppender.doAppend();
    }
}
