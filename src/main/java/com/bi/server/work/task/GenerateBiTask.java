/*
 * Turns a raw log JSON string into its stored form and hands it to StrategyDispatcher.excStrategy
 * with the url, strategy, appender and api from the input BITmpModel. For BISDK_1 and BISDK_DEF it
 * only adds log_count. For BISDK_2 it applies the configured logDeprecated and logImmediately
 * filters, fills in base_info stored in the database, and wraps logs in an array for immediate
 * uploads. A log dropped by the filter yields an empty string and is not dispatched. Errors go to
 * UploadErrorLogHelper; doTask always returns true and outputs() always returns null.
 */
package com.bi.server.work.task;

import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bi.config.event.LinkedBaseTask;
import com.bi.server.BIManager;
import com.bi.server.UploadErrorLogHelper;
import com.bi.server.cfg.BIConfig;
import com.bi.server.db.BIConstants.API_VERSION;
import com.bi.server.db.BIDBUtils;
import com.bi.server.strategy.StrategyDispatcher;
import com.bi.server.strategy.UploadStrategy;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenerateBiTask extends LinkedBaseTask {

    static final String TAG = "GenerateBiTask";
    BITmpModel model;

    @Override
    public <Params> void inputs(Params input) {
        // generateBi and configStrategy read this model and may change its strategy, so inputs
        // must run before doTask.
        model = (BITmpModel) input;
    }

    @Override
    public <TResult> TResult outputs() {
        return null;
    }

    @Override
    public boolean doTask() {
        try {
            String json = generateBi(model.bi, model.mSession, model.logCount, model.api);
            if (TextUtils.isEmpty(json)) {
                return true;
            }
            // Reads model.strategy after generateBi, so a log promoted by logImmediately is
            // dispatched with the immediate strategy.
            StrategyDispatcher.excStrategy(model.url, model.strategy, model.appender, model.api, json);
        } catch (Exception e) {
            String msg = "生成bi错误";
            if (!TextUtils.isEmpty(e.getMessage())) {
                msg = e.getMessage();
            }
            Log.v(TAG, msg);
            // Reports the record's own strategy and url, unlike generateBi's catch, which reports
            // 0 and an empty url.
            UploadErrorLogHelper.getInstance().uploadErrorLog(model.strategy, model.url, "generateBi", msg, "");
        }

        return true;
    }

    /**
     * 按配置的策略过滤日志：命中logDeprecated时返回false，
     * 命中logImmediately时改为立即上传策略。
     */
    private boolean configStrategy(JSONObject jsonObject) {
        BIConfig config = BIManager.getInstance().getConfig();

        //便利分析需不需要进行存储
        Map<String, List<String>> tdeprecateds = config.strategies.get("logDeprecated");
        // Each config map goes from a field name to its matching values. Example: with
        // logDeprecated {"type": ["debug"]}, a log whose type is "debug" returns false.
        if (tdeprecateds != null) {
            for (String key : tdeprecateds.keySet()) {
                if (jsonObject.has(key)) {
                    String value = jsonObject.optString(key);
                    List<String> vals = tdeprecateds.get(key);
                    // Empty values never match. Deprecation is checked before promotion, so a log
                    // that fits both lists is dropped.
                    if (!TextUtils.isEmpty(value) && vals.contains(value)) {
                        return false;
                    }
                }
            }
        }

        Map<String, List<String>> timmediatelys = config.strategies.get("logImmediately");
        if (timmediatelys != null) {
            for (String key : timmediatelys.keySet()) {
                if (jsonObject.has(key)) {
                    String value = jsonObject.optString(key);
                    List<String> vals = timmediatelys.get(key);
                    if (!TextUtils.isEmpty(value) && vals.contains(value)) {
                        // Sets the strategy on the shared model, which generateBi and doTask read
                        // afterwards.
                        model.strategy = UploadStrategy.getStrategy(UploadStrategy.IMMEDIATELY);
                        return true;
                    }
                }
            }
        }
        return true;
    }

    private String generateBi(String logInfo, String session, int logCount, int api) {
        // If parsing or editing fails, this original string is returned unchanged, so the
        // dispatcher still gets the raw log.
        String json = logInfo;

        API_VERSION apiVersion = API_VERSION.getVersion(api);
        BIConfig config = BIManager.getInstance().getConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);
            switch (apiVersion) {
                case BISDK_1:
                    jsonObject.put("log_count", logCount);
                    break;
                case BISDK_2:
                    // getJSONObject throws when logs is missing or not an object; the catch then
                    // returns the unmodified input.
                    JSONObject logs = jsonObject.getJSONObject("logs");
                    JSONObject baseInfo = jsonObject.optJSONObject("base_info");
                    //对base info进行存储
                    if (baseInfo != null) {
                        // The incoming base_info goes to UploadErrorLogHelper. The one written
                        // into the log below comes from BIDBUtils.getBaseInfo and replaces the
                        // incoming one when it is non-empty.
                        UploadErrorLogHelper.getInstance().setBaseInfo(baseInfo);
                    }
                    JSONArray jsonArray = new JSONArray();
                    // Heartbeat logs and logs that are already immediate skip the filter; only
                    // other logs can be dropped or promoted.
                    if (model.isBeat) {//心跳数据不过滤
                    } else if (model.strategy == UploadStrategy.getStrategy(UploadStrategy.IMMEDIATELY)) {//直接上传过滤
                    } else {//需要判断log是否需要存储成DEPRECATED策略删除.符合规则直接返回空字符串不需要再存储于数据库
                        if (!configStrategy(logs)) {
                            return "";
                        }
                    }
                    logs.put("log_count", logCount);
                    String baseInfoString = BIDBUtils.getBaseInfo("base_info");
                    if (!TextUtils.isEmpty(baseInfoString)) {
                        jsonObject.put("base_info", new JSONObject(baseInfoString));
                    }
                    // Checked after configStrategy, so a promoted log is wrapped too. Example:
                    // logs {e:1} becomes [{e:1}] for an immediate upload and stays an object
                    // otherwise; QueueCountTask accepts both shapes.
                    if (model.strategy == UploadStrategy.getStrategy(UploadStrategy.IMMEDIATELY)) {
                        jsonArray.put(logs);
                        jsonObject.put("logs", jsonArray);
                    } else {
                        jsonObject.put("logs", logs);
                    }
                    break;
                case BISDK_DEF:
                    jsonObject.put("log_count", logCount);
                    break;
            }
            json = jsonObject.toString();

        } catch (Exception e) {
            UploadErrorLogHelper.getInstance().uploadErrorLog(0, "", "generateBi", e.toString(), "");
            e.printStackTrace();
        }
        if (config.isUseTestServer) {
            Log.v(TAG, "print bi: " + json);
        }
        return json;
    }

    /**
     * Holder for one raw log and the settings that route it. The constructor sets every field;
     * configStrategy may later overwrite strategy.
     */
    public static class BITmpModel {
        public String bi;
        public String mSession;
        public int logCount;
        public String url;
        public int strategy;
        public int appender;
        public int api;

        public boolean isBeat; //是否心跳接口数据

        public long period;
        public IBinder token;

        public BITmpModel(String session, int logCount, String url, int strategy, int appender, int api, String bi, boolean isBeat, long period, IBinder token) {

            this.mSession = session;
            this.logCount = logCount;
            this.url = url;
            this.strategy = strategy;
            this.appender = appender;
            this.api = api;
            this.bi = bi;
            this.isBeat = isBeat;
            this.token = token;
            this.period = period;
        }
    }
}
