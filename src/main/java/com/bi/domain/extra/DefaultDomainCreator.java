/*
 * Supplies the default map from domain keys to domain lists. It tries the updater's cache first
 * and falls back to a JSON file in the app assets, then keeps the first usable result in a field
 * for later calls.
 */
package com.bi.domain.extra;

import android.content.Context;

import com.bi.domain.domainserver.define.IDomainUpdater;
import com.bi.domain.util.DomainLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * 缺省域名生成
 */
public class DefaultDomainCreator {

    private static final String TAG = "DomainCreator";

    private IDomainUpdater updater;

    public DefaultDomainCreator(IDomainUpdater mUpdater) {
        updater = mUpdater;
    }

    private Map<String, List<String>> mDefaultList;


    /**
     * A null or empty updater result triggers the asset read; if that also yields null, nothing is
     * cached and the next call tries both sources again.
     */
    public Map<String, List<String>> getDomainList(Context context) {
        if (mDefaultList != null) {
            return mDefaultList;
        }

        mDefaultList = readDomainFromUpdater(context);
        DomainLog.d(TAG, "load domain from updater");

        if (mDefaultList == null || mDefaultList.isEmpty()) {
            try {
                String result = readDomainFromAssets(context);
                DomainLog.d(TAG, "load domain from assets");
                mDefaultList = DefaultDomainParser.parseDomain(result);
            } catch (Exception e) {
                DomainLog.e(TAG, "parse assets domain error", e);
            }

        }

        return mDefaultList;
    }

    /**
     * Reads only the first line of the asset, so the whole JSON must sit on one line. An IO error
     * gives an empty string and an empty file gives null, and the parser returns null for either.
     */
    private String readDomainFromAssets(Context context) {
        BufferedReader reader = null;
        String result = "";
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("defaultbidomain.txt")));
            result = reader.readLine();
        } catch (IOException e) {
            DomainLog.e(TAG, "readDomainFromAssets has exception", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Any exception from the updater is logged and turned into null, which sends the caller to the
     * asset fallback.
     */
    private Map<String, List<String>> readDomainFromUpdater(Context context) {

        Map<String, List<String>> resList = null;
        try {
            resList = updater.getDomainCache();
        } catch (Exception e) {
            DomainLog.e(TAG, "readDomainFromUpdater has exception", e);
        }
        return resList;
    }
}
