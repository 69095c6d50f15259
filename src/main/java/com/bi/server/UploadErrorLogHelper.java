/*
 * Builds a one-entry failure report as JSON and posts it immediately to a URL from DomainUtil, but
 * only when error upload is enabled in BIManager's config. The report combines a base_info block,
 * set earlier through setBaseInfo, with the strategy, domain, failure phase, stack trace, SDK
 * level, long connection status, app code and current time.
 */
package com.bi.server;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.os.Build;
import android.util.Log;

import com.bi.config.util.DomainUtil;
import com.bi.domain.network.UrlConnectionHelp;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadErrorLogHelper {
	private static final String TAG = "UploadErrorLogHelper";
	private static UploadErrorLogHelper instance;
	
    private JSONObject baseInfo;

	public static UploadErrorLogHelper getInstance() {
		if (instance == null) {
			instance = new UploadErrorLogHelper();
		}
		return instance;
	}
	
	private UploadErrorLogHelper() {
	}
	
	public void setBaseInfo(JSONObject baseInfo) {
		this.baseInfo = baseInfo;
	}
	
	public synchronized void uploadErrorLog(int strategy, String domain, String failPhase, String stackTrace, String extraInfo) {
		Log.d(TAG, "uploadErrorLog : strategy = " + strategy + " domain = " + domain + " failPhase = " + failPhase + " stackTrace = " + stackTrace);
		// When the config flag is off, the call returns after logging, and nothing is built or
		// sent.
		if (!BIManager.getInstance().getConfig().isUploadErrorLog) return;
		try {
			JSONObject log_json = new JSONObject();
			JSONArray logs_json = new JSONArray();
			JSONObject log_info = new JSONObject();

			log_info.put("log_type", "fail_log");
			log_info.put("log_strategy", strategy);
			log_info.put("log_domain_name", domain);
			log_info.put("fail_phase", failPhase);
			log_info.put("stack_trace", stackTrace);
			log_info.put("system_version", Build.VERSION.SDK_INT);
			log_info.put("is_long_conn_available", BIManager.getInstance().getLongConnectStatus());
			log_info.put("app_code", BIManager.getInstance().getConfig().platForm);
			log_info.put("happen_time", System.currentTimeMillis());
			
			// If setBaseInfo was never called, putting null removes the key, so the report has no
			// base_info.
			log_json.put("base_info", baseInfo);
			
			logs_json.put(log_info);
			// The resulting body has the shape
			// {"base_info":{...},"logs":[{"log_type":"fail_log",...}]}.
			log_json.put("logs", logs_json);

			postLog(log_json.toString());
		} catch (Exception e) {
			// Any exception, whether from building or posting, is only printed.
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	private void postLog(String responseStr) {
		Log.d(TAG, "postData = " + responseStr);
		// Sent with empty header and parameter maps, and the whole JSON string as the body.
		UrlConnectionHelp.sendPost(DomainUtil.getInstance().getBlueUrl(
						BIManager.getInstance().getConfig().platForm),
						new HashMap<String, String>(), new HashMap<String, String>(),
						responseStr);
	}
}
