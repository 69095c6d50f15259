/*
 * Supplies the default domain map and caches it. It first asks the injected DomainMapSource for
 * backup domains; if that gives nothing, it reads a bundled asset and parses it with
 * DefaultDomainParser. Later calls return the cached map without reading again.
 */
package com.adsdk.bi.domain.fetch;

import android.content.Context;

import com.adsdk.bi.domain.model.DomainMapSource;
import com.adsdk.bi.util.DomainBiLogger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class DomainLoader {
    private static final String TAG = "DomainCreator";
    private Map<String, List<String>> cachedDomains;
    private DomainMapSource updater;

    public DomainLoader(DomainMapSource updater){
        this.updater = updater;
    }

    public Map<String, List<String>> loadDomains(Context context) {
        // Only a non-null result is cached, so a null outcome makes the next call try both sources
        // again, while an empty map is kept.
        if (cachedDomains != null) {
            return cachedDomains;
        }

        cachedDomains = readUpdaterDomains(context);
        DomainBiLogger.info(TAG, "load domain from updater");

        // An empty map from the source counts as missing, so the asset is used instead.
        if (cachedDomains == null || cachedDomains.isEmpty()){
            try {
                String jsonStr = readAssetDomains(context);
                DomainBiLogger.info(TAG, "load domain from assets");
                cachedDomains = DefaultDomainParser.parse(jsonStr);
            } catch (Exception e) {
                DomainBiLogger.error(TAG, "parse assets domain error", e);
            }
        }

        return cachedDomains;
    }

    private String readAssetDomains(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets()
                    .open("defaultbidomain.txt")));
            // Only the first line is read, so the asset JSON must sit on one line.
            return reader.readLine();
        } catch (IOException e) {
            DomainBiLogger.error(TAG, "readDomainFromAssets has exception", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        // After a read failure the empty string is returned, and parsing it then yields null.
        return "";
    }

    private Map<String, List<String>> readUpdaterDomains(Context context) {
        try {
            // Any exception from the source is logged and turned into null, which leads to the
            // asset fallback.
            return updater.getBackupDomains();
        } catch (Exception e) {
            DomainBiLogger.error(TAG, "readDomainFromUpdater has exception", e);
            return null;
        }
    }
}
