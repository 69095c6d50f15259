/*
 * Supplies the BI configuration JSON: the first stored row from ConfigDbUtil if it has text,
 * otherwise a built-in default. doTask returns true whenever it finishes, so callers learn of a
 * missing config only from the text that outputs returns, which stays null if building the default
 * fails.
 */
package com.bi.config.task;

import android.text.TextUtils;
import android.util.Log;

import com.bi.config.db.ConfigDbUtil;
import com.bi.config.db.ConfigDefine;
import com.bi.config.event.LinkedBaseTask;
import com.bi.config.util.DomainUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetConfigTask extends LinkedBaseTask {
    String mConfig;
    String mPlatForm;

    public GetConfigTask(String platform) {
        mPlatForm = platform;
    }

    @Override
    public <Params> void inputs(Params in) {
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) mConfig;
    }

    @Override
    public boolean doTask() {
        // Only the first row is read; a null list, an empty list or a null first row leaves
        // mConfig unset.
        List<ConfigDefine.ConfigModel> configList = ConfigDbUtil.getConfig();
        if (configList != null && configList.size() > 0) {
            ConfigDefine.ConfigModel configModel = configList.get(0);
            if (configModel != null) {
                mConfig = configModel.json;
            }
        }

        // The default is used both when no row exists and when the stored json is empty.
        if (TextUtils.isEmpty(mConfig)) {
            try {
                // A JSON error in this block is swallowed, leaving mConfig as it was.
                JSONObject result = new JSONObject();

                // biStrategy
                JSONObject biStrategy = new JSONObject();
                biStrategy.put("logSchedule", 300);
                biStrategy.put("logMaxCount", 10);
                result.put("biStrategy", biStrategy);

                // logImmediately
                JSONObject logImmediately = new JSONObject();
                // Sixteen event names form the log_type array under logImmediately.
                JSONArray views = new JSONArray();
                views.put("play");
                views.put("detail");
                views.put("location_advertise_view");
                views.put("program_advertise_view");
                views.put("openscreen_advertise_view");
                views.put("location_advertise_click");
                views.put("program_advertise_click");
                views.put("openscreen_advertise_click");
                views.put("advertise_pass");
                views.put("advertise_fail");
                views.put("tencent_advertise");
                views.put("openscreen_advertise_fail");
                views.put("pre_play_advertise_view");
                views.put("pre_play_advertise_fail");
                views.put("video_advertise_view");
                views.put("video_advertise_click");
                logImmediately.put("log_type", views);
                result.put("logImmediately", logImmediately);

                // logDeprecated
                result.put("logDeprecated", new JSONObject());

                // domainNames
                result.put("domainNames", DomainUtil.getInstance().getDefaultDomains(mPlatForm));

                // errorLogUploadSwitch
                result.put("errorLogUploadSwitch", 0);

                // The default carries domainNames as an object of arrays from
                // DomainUtil.getDefaultDomains, the same shape that DomainUtil.getDomainList
                // parses back.
                mConfig = result.toString();
            } catch (Exception e) {
            }
        }

        // The whole config text is written to the debug log on every run.
        Log.d("GetConfigTask", "config = " + mConfig);

        return true;
    }

}
