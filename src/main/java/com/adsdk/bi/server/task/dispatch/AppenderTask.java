/*
 * Uploads one BiEntry through HttpAppender and then updates local storage according to the
 * server's reply. prepare must be given the entry before execute runs; getResult then returns the
 * raw TypedValue from the send. When the reply's JSON status is "200", the database rows listed in
 * the entry's ids are deleted. On failure, an entry without ids under the IMMEDIATELY_PERSISTENCE
 * strategy is rewritten and inserted so it is kept locally. execute always returns true.
 */
package com.adsdk.bi.server.task.dispatch;

import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.task.Task;
import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.appender.HttpAppender;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.storage.DbGateway;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;
import com.adsdk.bi.server.storage.LogQuery;
import com.adsdk.bi.server.strategy.Destination;
import com.adsdk.bi.server.strategy.Strategy;
import com.adsdk.bi.server.strategy.StrategyDispatcher;
import com.adsdk.model.TypedValue;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class AppenderTask extends Task {

    private static final String TAG = "AppenderTask";

    private BiEntry params;
    private TypedValue httpResult;

    @Override
    public <Params> void prepare(Params params) {
        this.params = (BiEntry) params;
    }

    @Override
    public <TResult> TResult getResult() {
        return (TResult) this.httpResult;
    }

    @Override
    public boolean execute() {
        // No entry was prepared, so nothing is sent or stored.
        if (this.params == null) {
            return true;
        }

        ConfigSettings settingsPreferences = BIManager.getInstance().getConfig();
        Destination destination = Destination.fromCode(this.params.appender);

        // All four destinations send the same request, and only HTTP_CONSOLE also logs the
        // result's priority. Any other destination sends nothing, and the entry is then handled as
        // a failure.
        switch (destination) {
            case HTTP:
                this.httpResult = sendRequest();
                break;

            case HTTP_CONSOLE:
                this.httpResult = sendRequest();
                Log.v(TAG, "result: " + (this.httpResult == null ? "" : this.httpResult.priority));
                break;

            case HTTP_FILE:
                this.httpResult = sendRequest();
                break;

            case HTTP_FILE_CONSOLE:
                this.httpResult = sendRequest();
                break;
        }

        boolean success = false;
        // Success needs a type of 200 and a label that parses as JSON with status "200". A label
        // that is not JSON is logged and counts as a failure.
        if (this.httpResult != null && this.httpResult.type == 200) {
            try {
                JSONObject remoteResult = new JSONObject(this.httpResult.label);
                String json = remoteResult.optString("status");
                if (!TextUtils.isEmpty(json) && "200".equals(json)) {
                    success = true;
                    // 上传成功后删除已发送的日志
                    if (this.params.ids != null && this.params.ids.size() > 0) {
                        // Rows are deleted only after the server confirms, so a failed upload
                        // leaves them stored.
                        DbGateway.deleteBi(new LogQuery(false, true, false, this.params.ids));
                    }
                }else {
                	if (this.params.ids != null) {
                		this.params.ids.size();
                	}
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                Log.e(TAG, e.getMessage());
            }
        }

        // 缓存
        if (!success && (this.params.ids == null || this.params.ids.size() == 0)
                && this.params.strategy == Strategy.toCode(Strategy.IMMEDIATELY_PERSISTENCE)) {
            // Entries with ids are already stored rows, since those ids are what gets deleted on
            // success. Only an entry without ids is persisted here, and an empty rebased payload
            // is not stored.
            String json = StrategyDispatcher.rebaseBi(this.params.json);

            if (!TextUtils.isEmpty(json)) {
                this.params.json = json;
                DbGateway.insertBi(this.params);
            }
        }
        
        if (settingsPreferences.testServerEnabled) {
            Log.v(TAG, this.httpResult == null ? "" : "appender http result: " + this.httpResult.label);
        }
        return true;
    }

    private TypedValue sendRequest() {
        return new HttpAppender(params).send();
    }
}
