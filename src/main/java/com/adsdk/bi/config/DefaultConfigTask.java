/*
 * Produces the configuration JSON string to use when nothing has been fetched. The first stored
 * record wins; otherwise a built-in default is assembled. The string is kept in config and handed
 * back through getResult after execute, so TaskRunnable's call order of prepare, execute, then
 * getResult is what makes the value reach the callback.
 */
package com.adsdk.bi.config;

import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.core.DomainConfig;
import com.adsdk.bi.config.db.ConfigDbUtil;
import com.adsdk.bi.config.db.DbConstants;
import com.adsdk.bi.task.Task;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultConfigTask extends Task {

    String config;
    String domainKey;

    public DefaultConfigTask(String domainKey) {
        this.domainKey = domainKey;
    }

    @Override
    public boolean execute() {
        // Only the first record is read; any later stored records are ignored.
        List<DbConstants.ConfigRecord> records = ConfigDbUtil.loadConfigs();
        if (records != null && records.size() > 0) {
            DbConstants.ConfigRecord record = records.get(0);
            if (record != null) {
                config = record.json;
            }
        }
        // This also covers a stored record whose json is empty, so a blank row still yields the
        // default.
        if (TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject biStrategy = new JSONObject();
                // Defaults are logSchedule 300 and logMaxCount 10. The event names below go under
                // logImmediately.log_type, and logDeprecated is left as an empty object.
                biStrategy.put("logSchedule", 300);
                biStrategy.put("logMaxCount", 10);
                jsonObject.put("biStrategy", biStrategy);
                JSONObject logImmediately = new JSONObject();
                JSONArray logTypeArray = new JSONArray();
                logTypeArray.put("play");
                logTypeArray.put("detail");
                logTypeArray.put("location_advertise_view");
                logTypeArray.put("program_advertise_view");
                logTypeArray.put("openscreen_advertise_view");
                logTypeArray.put("location_advertise_click");
                logTypeArray.put("program_advertise_click");
                logTypeArray.put("openscreen_advertise_click");
                logTypeArray.put("advertise_pass");
                logTypeArray.put("advertise_fail");
                logTypeArray.put("tencent_advertise");
                logTypeArray.put("openscreen_advertise_fail");
                logTypeArray.put("pre_play_advertise_view");
                logTypeArray.put("pre_play_advertise_fail");
                logTypeArray.put("video_advertise_view");
                logTypeArray.put("video_advertise_click");
                logImmediately.put("log_type", logTypeArray);
                jsonObject.put("logImmediately", logImmediately);
                JSONObject logDeprecated = new JSONObject();
                jsonObject.put("logDeprecated", logDeprecated);
                // fill default domains
                jsonObject.put("domainNames", DomainConfig.getInstance().getFallbackHostsJson(domainKey));
                jsonObject.put("errorLogUploadSwitch", 0);
                config = jsonObject.toString();
            } catch (Exception e) {
            }
        }
        Log.d("GetConfigTask", "config = " + config);
        // If building the default throws, the exception is dropped and config stays null, yet
        // execute still returns true.
        return true;
    }

    @Override
    public <Params> void prepare(Params params) {

    }

    @Override
    public <TResult> TResult getResult() {
        return (TResult) config;
    }
}
