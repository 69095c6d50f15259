/*
 * Keeps BIModel entries in memory, grouped in one list per key, behind a single shared instance
 * that is created lazily on first use.
 */
package com.bi.server.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryCache {

    private static MemoryCache mInstance;

    private Map<String, List<BIConstants.BIModel>> mBis;

    private MemoryCache() {
        mBis = new HashMap<>();
    }

    public static MemoryCache getInstance() {
        if (mInstance == null) {
            mInstance = new MemoryCache();
        }
        return mInstance;
    }

    public void putBi(String key, String bi) {
        BIConstants.BIModel biModel = new BIConstants.BIModel(key, bi);
        List<BIConstants.BIModel> list;
        // Each call appends, so adding the same key and value twice gives two entries, and a key's
        // list is created with its first entry.
        if (mBis.containsKey(key)) {
            list = mBis.get(key);
            list.add(biModel);
        } else {
            list = new ArrayList<>();
            list.add(biModel);
            mBis.put(key, list);
        }
    }

    public List<BIConstants.BIModel> getBisByKey(String key) {
        if (mBis.containsKey(key)) {
            // The stored list itself is returned, so changes the caller makes alter the cache. An
            // unknown key gives null, not an empty list.
            return mBis.get(key);
        }
        return null;
    }

    public int getCountByKey(String key) {
        if (mBis.containsKey(key)) {
            return mBis.get(key).size();
        }
        return 0;
    }

    public void removeKey(String key) {
        mBis.remove(key);
    }

    public void clean() {
        mBis.clear();
    }
}
