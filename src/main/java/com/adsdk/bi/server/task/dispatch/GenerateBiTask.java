/*
 * Turns one raw log payload into the JSON passed to StrategyDispatcher.dispatch, and prepare must
 * be given a TaskParams first. For BISDK_2 logs, buildBiPayload applies the server's logDeprecated
 * and logImmediately rules through checkLogPolicy before shaping the logs field. It also adds the
 * log count. An empty result means nothing is dispatched. Errors are reported through
 * UploadErrorLogHelper rather than thrown, and execute always returns true.
 */
package com.adsdk.bi.server.task.dispatch;

import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.task.Task;
import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.UploadErrorLogHelper;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.storage.DbGateway;
import com.adsdk.bi.server.storage.DbSchema.TableKind;
import com.adsdk.bi.server.strategy.Strategy;
import com.adsdk.bi.server.strategy.StrategyDispatcher;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenerateBiTask extends Task {
    static final String TAG = "GenerateBiTask";

    TaskParams params;

    @Override
    public <Params> void prepare(Params params) {
        this.params = (TaskParams) params;
    }

    @Override
    public <TResult> TResult getResult() {
        return null;
    }

    @Override
    public boolean execute() {
        try {
            String json = buildBiPayload(params.payload, params.appKey, params.logCount,
                    params.logType);
            // buildBiPayload returns empty when checkLogPolicy rejects the log or when the input
            // payload is empty. A payload that fails to parse comes back unchanged and is still
            // dispatched.
            if (TextUtils.isEmpty(json)) {
                return true;
            }

            StrategyDispatcher.dispatch(params.path,
                    params.sendMode,
                    params.priority,
                    params.logType, json);
        } catch (Exception e) {
            // buildBiPayload catches its own errors, so this mainly covers dispatch. A fixed
            // fallback text is reported when the exception has no message.
            String errMsg = TextUtils.isEmpty(e.getMessage()) ? "生成bi错误" : e.getMessage();
            Log.v(TAG, errMsg);
            UploadErrorLogHelper.getInstance().uploadErrorLog(params.sendMode, params.path, "generateBi", errMsg, "");
        }
        return true;
    }

    /**
     * Decides whether a BISDK_2 log is kept. Each rule map goes from a field name in the log to
     * the values it matches: logDeprecated {"event": ["click"]} drops a log whose event is
     * "click". logDeprecated is checked first, so a log matching both maps is dropped. A
     * logImmediately match keeps the log and switches params.sendMode to IMMEDIATELY, which
     * buildBiPayload reads right after.
     */
    private boolean checkLogPolicy(JSONObject log) {
        ConfigSettings config = BIManager.getInstance().getConfig();
        Map<String, Map<String, List<String>>> logStrategies = config.logStrategies;
        Map<String, List<String>> logDeprecates = logStrategies.get("logDeprecated");

        if (logDeprecates != null) {
            Iterator<String> bundleIterator = logDeprecates.keySet().iterator();
            String originBundle;
            String value;
            List<String> items;
            while (bundleIterator.hasNext()) {
                originBundle = bundleIterator.next();
                if (log.has(originBundle)) {
                    value = log.optString(originBundle);
                    items = logDeprecates.get(originBundle);
                    // An empty value never matches, even if a rule lists the empty string.
                    if (!TextUtils.isEmpty(value) && items.contains(value)) {
                        // 不记录bi2
                        return false;
                    }
                }
            }
        }

        Map<String, List<String>> logImmediatelyMap = logStrategies.get("logImmediately");
        if (logImmediatelyMap != null) {
            Iterator<String> bundleIterator = logImmediatelyMap.keySet().iterator();
            String originBundle;
            String value;
            List<String> items;
            while (bundleIterator.hasNext()) {
                originBundle = bundleIterator.next();
                if (log.has(originBundle)) {
                    value = log.optString(originBundle);
                    items = logImmediatelyMap.get(originBundle);
                    if (!TextUtils.isEmpty(value) && items.contains(value)) {
                        // 记录bi2 立即上传
                        params.sendMode = Strategy.toCode(Strategy.IMMEDIATELY);
                        return true;
                    }
                }
            }
        }
        // 记录bi2
        return true;
    }

    private String buildBiPayload(String payload, String appKey, int logCount, int logType) {
        TableKind tableKind = TableKind.fromCode(logType);
        ConfigSettings config = BIManager.getInstance().getConfig();
        try {
            JSONObject obj = new JSONObject(payload);

            // BISDK_DEF and BISDK_1 get log_count at the top level; BISDK_2 gets it inside its
            // logs object.
            switch (tableKind) {
                case BISDK_DEF:
                    obj.put("log_count", logCount);
                    break;

                case BISDK_2:
                    // A BISDK_2 payload without a logs object throws here. The catch below reports
                    // it, and the original payload string is returned unchanged.
                    JSONObject log = obj.getJSONObject("logs");
                    JSONObject baseInfo = obj.optJSONObject("base_info");
                    if (baseInfo != null) {
                    	// The incoming base_info is handed over before the policy check, so it is
                    	// passed on even for logs that are then dropped.
                    	UploadErrorLogHelper.getInstance().setBaseInfo(baseInfo);
                    }
                    JSONArray jsonArray = new JSONArray();
                    // Forced logs and logs already marked IMMEDIATELY skip the policy check, so
                    // logDeprecated never drops them.
                    if (!this.params.force && params.sendMode != Strategy.toCode(Strategy.IMMEDIATELY)) {
                        if (!this.checkLogPolicy(log)) {
                            return "";
                        }
                    }

                    log.put("log_count", logCount);
                    
                    // A stored base_info preference replaces any base_info that came in the
                    // payload.
                    if (!TextUtils.isEmpty(DbGateway.getPreference("base_info"))) {
                    	obj.put("base_info", new JSONObject(DbGateway.getPreference("base_info")));
                    }
                    // Immediate logs are wrapped in a one-element array while others stay a single
                    // object; QueueCountTask accepts both shapes when it merges a batch.
                    if (params.sendMode == Strategy.toCode(Strategy.IMMEDIATELY)) {
                    	jsonArray.put(log);
                    	obj.put("logs", jsonArray);
                    }
                    else {
	                    obj.put("logs", log);
                    } 
                    
                    break;

                case BISDK_1:
                    obj.put("log_count", logCount);
                    break;
            }
            
            payload = obj.toString();
            
        } catch (Exception e) {
            UploadErrorLogHelper.getInstance().uploadErrorLog(0, "", "generateBi", e.toString(), "");
            ThrowableExtension.printStackTrace(e);
        }

        if (config.testServerEnabled) {
            Log.v(TAG, "print bi: " + payload);
        }
        return payload;
    }

    /**
     * Carries one log and its dispatch settings into GenerateBiTask; checkLogPolicy may change
     * sendMode during execute.
     */
    public static class TaskParams {
        public String appKey;
        public int logCount;
        public String path;
        public int sendMode;
        public int priority;
        public int logType;
        public String payload;
        public boolean force;
        public IBinder binder;
        public long timestamp;

        public TaskParams(String appKey,
                          int logCount,
                          String path,
                          int sendMode,
                          int priority,
                          int logType,
                          String payload,
                          boolean withEvent,
                          long timestamp,
                          IBinder binder) {
            this.appKey = appKey;
            this.logCount = logCount;
            this.path = path;
            this.sendMode = sendMode;
            this.priority = priority;
            this.logType = logType;
            this.payload = payload;
            // The withEvent argument is stored as force, which makes buildBiPayload skip the log
            // policy check.
            this.force = withEvent;
            this.binder = binder;
            this.timestamp = timestamp;
        }
    }
}
