/*
 * Stores a millisecond timestamp per page name when a page resumes; recordPause reads and then
 * removes that entry.
 */
package com.adsdk.upload.scene.core.flow;

import java.util.HashMap;
import java.util.Map;

public class PageScene extends BaseScene {

    /**
     * Keyed by page name, so resuming the same name again overwrites its earlier time.
     */
    protected static Map<String, Long> pages = new HashMap<>();

    public static void recordResume(String name) {
        pages.put(name, System.currentTimeMillis());
    }

    public static void recordPause(String name) {
        Long startTime = pages.get(name);

        long nowTime = System.currentTimeMillis();
        pages.remove(name);

    }
}
