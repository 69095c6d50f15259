/*
 * Keeps one shared map from URL to parsed M3u8File, reached through a lazily created singleton.
 * Callers store entries, look them up and clear them by the same URL key.
 */
package com.belravex.ad.cache;

import com.belravex.ad.player.m3u8.M3u8File;

import java.util.HashMap;

public class CacheManager {
    public static String TAG = "CacheManager";
    private HashMap<String, M3u8File> files = new HashMap<>();
    private static volatile CacheManager instance;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                // The check is repeated under the class lock so that two threads passing the first
                // check together still create only one instance.
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void putFile(String url, M3u8File m3u8) {
        files.put(url, m3u8);
    }

    public M3u8File getFile(String url) {
        return files.get(url);
    }

    public void clear() {
        files.clear();
    }
}
