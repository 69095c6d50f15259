/*
 * Holds process-wide static state: the Context given to setContext, a Handler on the main looper,
 * and a list of ad domains. initAdDomainList loads the list from preferences as a JSON array
 * string. getAdDomainList returns that same list object, and saveAdDomainList writes it back.
 * initAdDomainList must run before either of the other two.
 */
package com.adsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CommonUtil {
    /**
     * Null until setContext is called; DevUtils reads it for package, screen and MAC lookups.
     */
    private static Context mContext;

    private final static String PRE_KEY_OPEN_SCREEN_AD_DOMAIN_LIST = "key_open_screen_ad_domain_list";

    private static List<String> mAdDomainList;

    private final static String TAG = "CommonUtil";
    /**
     * Bound to the main looper, so posted work runs on the UI thread; both overrides only call
     * through to Handler.
     */
    private static Handler mGeneralHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    public static Handler getGeneralHandler() {
        return mGeneralHandler;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void initAdDomainList() {
        // A fresh list replaces any earlier one, so calling this again discards changes that were
        // not saved.
        mAdDomainList = new ArrayList<>();
        Object obj = PreferencesManager.getInstance().getData(PRE_KEY_OPEN_SCREEN_AD_DOMAIN_LIST, "");
        String domainString = (String)obj;
        if (!TextUtils.isEmpty(domainString)) {
            // 转化为json list
            try {
                // A malformed string throws here, before anything is added, so the list stays
                // empty and the built-in defaults below apply.
                JSONArray jsonArray = new JSONArray(domainString);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        mAdDomainList.add(jsonArray.get(i).toString());
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        Log.d(TAG, "mAdDomainList.size = " + mAdDomainList.size() + " domainString = " + domainString);
        // Falls back to three built-in hosts, so the list is never empty when this method returns.
        if (0 == mAdDomainList.size()) {
            mAdDomainList.add("atp.adhost.example");
            mAdDomainList.add("atp2.adhost.example");
            mAdDomainList.add("atp3.adhost.example");
        }
    }

    public static void saveAdDomainList() {
        JSONArray jsonStr = new JSONArray();
        if (mAdDomainList.size() > 0) {
            for (String s : mAdDomainList) {
                jsonStr.put(s);
            }
        }
        // Written under the key initAdDomainList reads; an empty list is saved as [].
        PreferencesManager.getInstance().saveData(PRE_KEY_OPEN_SCREEN_AD_DOMAIN_LIST, jsonStr.toString());
    }


    public static List<String> getAdDomainList() {
        return mAdDomainList;
    }
}
