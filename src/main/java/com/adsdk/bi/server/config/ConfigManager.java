/*
 * Fetches the remote configuration when enabled, parses it and writes the log reporting strategy
 * into the shared ConfigSettings held by BIManager. ConfigLoader delivers the raw JSON to a
 * listener, which calls parseConfig. parseConfig builds the immediate and deprecated group maps,
 * triggers domain detection when domain names are present, and then hands everything to
 * applyConfig. applyConfig overwrites the settings fields and starts the ScheduleManager. As a
 * result, the scheduler runs only after a successful parse.
 */
package com.adsdk.bi.server.config;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.config.ConfigLoader;
import com.adsdk.bi.core.DomainConfig;
import com.adsdk.bi.domain.DomainServer;
import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.task.dispatch.ScheduleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    private static ConfigManager instance;
    static final String TAG = "BIConfigManager";

    private ConfigManager(){
    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so that two threads
     * entering at once still create only one.
     */
    public static ConfigManager getInstance(){
        if (instance == null){
            synchronized (ConfigManager.class){
                if (instance == null){
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void fetchConfig(Context context){
        if (!BIManager.getInstance().getConfig().configEnabled) {
            //如果配置文件中未启用配置的全局开关则直接返回不再查询远端配置
            return;
        }
        ConfigLoader configLoader = new ConfigLoader();
        // The config path, token and host are read from the current settings when this is called,
        // so they must be set before fetchConfig runs.
        configLoader.load(BIManager.getInstance().getConfig().configPath,
                BIManager.getInstance().getConfig().configToken,
                BIManager.getInstance().getConfig().host,
                new ConfigLoader.Listener() {
                    @Override
                    public void onConfig(String result) {
                        Log.v(TAG, "BI request the config from the server on result");
                        if (!TextUtils.isEmpty(result)){

                            Log.v(TAG, "BI config : " + result);
                            // 解析并应用日志上报策略
                            parseConfig(result);
                        }
                    }
                });
    }

    /**
     * Any JSONException aborts the whole parse before applyConfig. In that case no setting is
     * changed and the scheduler is not started by this call, although domain detection may already
     * have been triggered.
     */
    private void parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject configObject = new JSONObject(config);
            JSONObject biStrategyObject = configObject.optJSONObject("biStrategy");
            // The default of 300 applies only when biStrategy is absent. If biStrategy exists
            // without logSchedule, optInt gives 0, which the applyConfig call turns into 5
            // minutes.
            int logScheduleMs = biStrategyObject == null ? 300 : biStrategyObject.optInt("logSchedule");// seconds
            // The same applies here: a biStrategy without logMaxCount yields 0, not 10.
            int logMaxCount = biStrategyObject == null ? 10 : biStrategyObject.optInt("logMaxCount");

            // Maps a strategy name ("logImmediately" or "logDeprecated") to its groups, and each
            // group key to its list of strings. A strategy with no non-empty groups is left out
            // entirely.
            Map<String, Map<String, List<String>>> logStrategies;
            logStrategies = new HashMap<String, Map<String, List<String>>>();

            // 解析即时上报策略
            JSONObject logImmediatelyObject = configObject.optJSONObject("logImmediately");
            if (logImmediatelyObject != null) {
                // 有即时上报策略
                Map<String, List<String>> immediate = new HashMap<String, List<String>>();
                Iterator<String> keys = logImmediatelyObject.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    JSONArray groupArray = logImmediatelyObject.optJSONArray(key);
                    // Keys whose value is not an array, or is an empty array, are skipped.
                    if (groupArray != null && groupArray.length() > 0) {
                        List<String> values = new ArrayList<String>();
                        int len = groupArray.length();
                        String v = "";
                        for (int i = 0; i < len; ++i) {
                            v = groupArray.getString(i);
                            values.add(v);
                        }
                        immediate.put(key, values);
                    }
                }

                if (immediate.size() > 0) {
                    logStrategies.put("logImmediately", immediate);
                }
            }

            //解析域名策略
            Map<String,List<String>> domains = DomainConfig.getInstance().parseDomainNames(config);
            // Detection starts only when at least one domain name list was parsed.
            if (domains != null && domains.size() > 0)
            {
                DomainServer.getInstance().startDetect(true);
            }

            // 解析过期日志
            JSONObject logDeprecatedObject = configObject.optJSONObject("logDeprecated");
            if (logDeprecatedObject != null) {
                // 有过期日志策略
                Map<String, List<String>> deprecated = new HashMap<String, List<String>>();
                Iterator<String> keys = logDeprecatedObject.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    JSONArray deGroupArray = logDeprecatedObject.optJSONArray(key);
                    if (deGroupArray != null && deGroupArray.length() > 0) {
                        List<String> values = new ArrayList<String>();
                        int len = deGroupArray.length();
                        String v = "";
                        for (int i = 0; i < len; ++i) {
                            v = deGroupArray.getString(i);
                            values.add(v);
                        }
                        deprecated.put(key, values);
                    }

                }

                if (deprecated.size() > 0) {
                    logStrategies.put("logDeprecated", deprecated);
                }
            }
            // The seconds are converted to milliseconds: logSchedule 60 gives 60000, a missing
            // biStrategy gives 300 × 1000 = 300000, and 0 falls back to 300000. Error-log upload
            // is on only when errorLogUploadSwitch is exactly 1; a missing switch reads as 0, so
            // it is off.
            applyConfig(logMaxCount, logScheduleMs == 0 ? 5 * 60 * 1000 : logScheduleMs * 1000, logStrategies, 1 == configObject.optInt("errorLogUploadSwitch"));
        }catch (JSONException e){
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes straight into the shared settings object, replacing logStrategies wholesale rather
     * than merging with earlier values.
     */
    private void applyConfig(int logMaxCount, int logScheduleMs, Map<String, Map<String, List<String>>> logStrategies, boolean errorLogUploadEnabled){
        BIManager.getInstance().getConfig().logMaxCount = logMaxCount;
        BIManager.getInstance().getConfig().logScheduleIntervalMs = logScheduleMs;
        BIManager.getInstance().getConfig().logStrategies = logStrategies;
        BIManager.getInstance().getConfig().errorLogUploadEnabled = errorLogUploadEnabled;
        // Started after the fields are set, so the scheduler sees the new interval and limits.
        ScheduleManager.getInstance().start();
    }

}
