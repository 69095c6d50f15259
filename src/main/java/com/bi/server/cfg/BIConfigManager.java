/*
 * Fetches the BI strategy config from a remote server and applies it to the shared BIConfig.
 * config() asks ConfigAgent for the JSON using the config domain key, config server and platform,
 * and the callback passes non-empty replies to parserConfig. parserConfig reads the upload
 * interval, batch size, per-key strategy lists and the error-log switch, and starts domain
 * detection when a domain list is present. setBIConfig then writes all values together and calls
 * ScheduleManager.startSchedule.
 */
package com.bi.server.cfg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bi.config.ConfigAgent;
import com.bi.config.util.DomainUtil;
import com.bi.domain.domainserver.DomainServer;
import com.bi.server.BIManager;
import com.bi.server.work.task.ScheduleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BIConfigManager {

    static final String TAG = "BIConfigManager";
    private static BIConfigManager mInstance;
    private BIConfigManager() {
    }

    /**
     * Creates the single instance on first use. The second null check inside the lock stops a
     * thread that waited on the lock from building another one.
     */
    public static BIConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (BIConfigManager.class){
                if(mInstance == null){
                    mInstance = new BIConfigManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 通过BI服务器获取BI策略相关配置
     */
    public void config(Context context) {
        // With network config disabled nothing is requested. BIConfig keeps its current values and
        // startSchedule is not called from here.
        if (!BIManager.getInstance().getConfig().isUseNetConfigServer) {
            return;
        }
        ConfigAgent configAgent = new ConfigAgent();
        configAgent.requestConfig(BIManager.getInstance().getConfig().configDomainKey,
                BIManager.getInstance().getConfig().configServer,
                BIManager.getInstance().getConfig().platForm,
                new ConfigAgent.ConfigCallback() {
                    @Override
                    public void onResult(String configJson) {
                        Log.v(TAG,"BI request the config from the server on result");
                        // An empty reply is ignored, leaving the current config in place.
                        if(!TextUtils.isEmpty(configJson)){
                            Log.v(TAG,"BI config : "+configJson);
                            parserConfig(configJson);
                        }
                    }
                });
    }

    private void parserConfig(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(configJson);

            //parser biStrategy
            JSONObject biStrategy = root.optJSONObject("biStrategy");
            // These defaults apply only when biStrategy is absent. If biStrategy is present but
            // lacks logSchedule, optInt gives 0, which is later turned into 5 minutes; a missing
            // logMaxCount keeps 10.
            int biSchedule = 300;
            int biMaxCount = 10;
            if(biStrategy!=null) {
                biSchedule =  biStrategy.optInt("logSchedule"); // 单位：秒
                biMaxCount = biStrategy.optInt("logMaxCount", biMaxCount);
            }
            //parser biStrategy end

            Map<String,Map<String,List<String>>> strategies = new HashMap<>();

            //parser logImmediately
            JSONObject logImmediatelyJson = root.optJSONObject("logImmediately");
            if (logImmediatelyJson != null) {

                Map<String, List<String>> logImmediatelyMap = new HashMap<>();

                // Each key maps to a JSON array of strings. Keys whose value is not an array, or
                // is an empty one, are skipped, and the strategy is added only if at least one key
                // remains.
                @SuppressWarnings("unchecked")
                Iterator<String> it = logImmediatelyJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONArray keyJson = logImmediatelyJson.optJSONArray(key);
                    if (keyJson == null || keyJson.length() <= 0) {
                        continue;
                    }
                    List<String> keyList = new ArrayList<>();
                    for (int index = 0; index < keyJson.length(); index++) {
                        // A JSON null element makes getString throw, which ends the parse in the
                        // catch below.
                        keyList.add(keyJson.getString(index));
                    }

                    logImmediatelyMap.put(key, keyList);
                }

                if(logImmediatelyMap.size()>0){
                    strategies.put("logImmediately",logImmediatelyMap);
                }
            }
            //parser logImmediately end

            //parser opinfo 动态domain列表 config
            Map<String, List<String>> domainList = DomainUtil.getInstance().getDomainList(configJson);
            // Domain detection starts only when the config holds a non-empty domain list.
            if (domainList != null && domainList.size() > 0) {
                DomainServer.getInstance().startAutoDetect(true);
            }
            //parser opinfo  动态domain列表 config end

            //parser logDeprecated
            JSONObject logDeprecatedJson = root.optJSONObject("logDeprecated");
            if (logDeprecatedJson != null) {

                Map<String, List<String>> logDeprecatedMap = new HashMap<>();

                // Follows the same rules as logImmediately: non-array or empty keys are dropped,
                // and the strategy is stored only when at least one key remains.
                @SuppressWarnings("unchecked")
                Iterator<String> it = logDeprecatedJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONArray keyJson = logDeprecatedJson.optJSONArray(key);
                    if (keyJson == null || keyJson.length() <= 0) {
                        continue;
                    }
                    List<String> keyList = new ArrayList<>();
                    for (int index = 0; index < keyJson.length(); index++) {
                        keyList.add(keyJson.getString(index));
                    }

                    logDeprecatedMap.put(key, keyList);
                }

                if(logDeprecatedMap.size()>0){
                    strategies.put("logDeprecated",logDeprecatedMap);
                }
            }
            //parser logDeprecated end

            int errorLogUploadSwitch = root.optInt("errorLogUploadSwitch");
            // Any value other than 1, including a missing field read as 0, turns error-log upload
            // off.
            boolean isUploadErrorLog = (errorLogUploadSwitch==1)?true:false;


            // Seconds become milliseconds: logSchedule 60 gives 60000, while 0 or a missing value
            // gives 300000.
            setBIConfig(biMaxCount,((biSchedule==0)?5*60*1000:(biSchedule*1000)),strategies,isUploadErrorLog);


        } catch (JSONException e) {
            // Any JSON error means setBIConfig never runs, so a partly parsed reply changes
            // nothing in BIConfig.
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Overwrites the four fields on the shared BIConfig, replacing strategies as a whole.
     * startSchedule is called last, so these fields are already updated when it runs.
     */
    private void setBIConfig(int maxCount,int schedule,Map<String,Map<String,List<String>>> strategies,boolean isUploadErrorLog){
        BIManager.getInstance().getConfig().maxCount = maxCount;
        BIManager.getInstance().getConfig().schedule = schedule;
        BIManager.getInstance().getConfig().strategies = strategies;
        BIManager.getInstance().getConfig().isUploadErrorLog = isUploadErrorLog;
        ScheduleManager.getInstance().startSchedule();
    }

}
