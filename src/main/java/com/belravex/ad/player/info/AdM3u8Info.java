/*
 * Keeps one playlist text in a static field shared by all callers, empty until set, replaced by
 * each later write.
 */
package com.belravex.ad.player.info;

public class AdM3u8Info {
    public static final String tagMemoryM3u8 = "/adM3u8UseMemory";
    private static String mM3u8Content = "";

    public static String getM3u8Content() {
        return mM3u8Content;
    }

    public static void setM3u8Content(String content) {
        mM3u8Content = content;
    }
}
