/*
 * Keeps BI entries in memory, grouped by URL: each URL maps to a list that addEntry appends to,
 * creating the list on the first entry for that URL. The other methods read, count or drop one
 * URL's list, or empty the whole map, all through one shared instance.
 */
package com.adsdk.bi.server.storage;

import com.adsdk.bi.server.storage.DbSchema.BiEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiCache {

    private static BiCache instance;

    private BiCache() {
    }

    public static BiCache getInstance() {
        if (instance == null) {
            instance = new BiCache();
        }
        return instance;
    }

    private Map<String, List<BiEntry>> entries = new HashMap<>();

    public void addEntry(String url, String json) {
        BiEntry bi = new BiEntry(url, json);
        if (entries.containsKey(url)) {
            entries.get(url).add(bi);
        } else {
            List<BiEntry> newList = new ArrayList<>();
            newList.add(bi);
            entries.put(url, newList);
        }
    }

    /**
     * Returns the stored list itself, not a copy. Returns null, not an empty list, for a URL that
     * was never added or has been removed.
     */
    public List<BiEntry> getEntries(String url) {
        if (entries.containsKey(url)) {
            return entries.get(url);
        }
        return null;
    }

    /**
     * An unknown URL counts as 0.
     */
    public int countEntries(String url) {
        if (entries.containsKey(url)) {
            return entries.get(url).size();
        }
        return 0;
    }

    public void removeEntries(String url) {
        entries.remove(url);
    }

    public void clear() {
        entries.clear();
    }
}
