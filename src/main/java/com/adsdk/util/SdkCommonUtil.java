/*
 * Keeps process-wide static state shared by the SDK: a main-thread Handler, the application
 * Context, a request timeout and a list of ad domains. The domain list is null until
 * loadAdDomainList fills it from SharedPreferences, with three built-in hosts as the fallback.
 * saveAdDomainList writes the list back as a JSON array string, so it must run after a load.
 */
package com.adsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置基础信息
 * 1.设置上下文Context<br>
 * 2.获取Context<br>
 */
public class SdkCommonUtil {

    private static final String logTag = "CommonUtil";

    /**
     * main looper handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    /**
     * The handler is bound to the main looper and its overrides only call super, so posted work
     * runs on the UI thread with default handling.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    private static Context appContext;

    /**
     * 保存应用程序Context
     */
    public static void setAppContext(Context context) {
        // Kept in a static field for the life of the process. getPackageName, getImei and
        // getScreenSize all depend on it being set first.
        appContext = context;
    }

    /**
     * 获取应用程序Context
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static void setTimeout(int timeout) {
        // Zero or negative values are ignored, and the previous timeout is kept.
        if (timeout > 0) {
            timeoutMs = timeout;
        }
    }

    public static int getTimeout() {
        // Returns 2000 until a positive timeout has been set.
        return timeoutMs > 0 ? timeoutMs : 2000;
    }

    private static int timeoutMs;


    /**
     * Ad domain list
     */
    private static final String DOMAIN_LIST_KEY = "key_open_screen_ad_domain_list";
    private static List<String> adDomainList;

    public static void loadAdDomainList() {
        // Each call replaces the list, which discards unsaved changes made to the previous one.
        adDomainList = new ArrayList<>();
        String defaultDomains = (String) SharedPrefsHelper.getInstance().get(DOMAIN_LIST_KEY, "");
        if (!TextUtils.isEmpty(defaultDomains)) {
            try {
                // A stored string such as ["a.host","b.host"] yields two entries. A malformed
                // string is logged and leaves the list empty, which triggers the defaults below.
                JSONArray domainsArray = new JSONArray(defaultDomains);
                if (domainsArray != null && domainsArray.length() > 0) {
                    for (int i = 0; i < domainsArray.length(); ++i) {
                        adDomainList.add(domainsArray.get(i).toString());
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        Log.d(logTag, "mAdDomainList.size = " + adDomainList.size() + " domainString = " + defaultDomains);
        // Empty or unreadable storage yields the three built-in hosts, so the list is never empty
        // after loading.
        if (adDomainList.size() == 0) {
            adDomainList.add("atp.ad-host.example");
            adDomainList.add("atp2.ad-host.example");
            adDomainList.add("atp3.ad-host.example");
        }
    }

    public static void saveAdDomainList() {
        JSONArray domainsArray = new JSONArray();
        // An empty list still saves as [], and the next load then falls back to the defaults.
        if (adDomainList.size() > 0) {
            for (String domain : adDomainList) {
                domainsArray.put(domain);
            }
        }
        SharedPrefsHelper.getInstance().put(DOMAIN_LIST_KEY, domainsArray.toString());
    }

    public static List<String> getAdDomainList() {
        // Returns the field itself, so changes made by callers are what saveAdDomainList persists.
        // It is null before loadAdDomainList runs.
        return adDomainList;
    }
}
