/*
 * Keeps static settings and string keys for the open-screen ad code: an on/off flag starting
 * false, a server address, media type labels and storage key names.
 */
package com.adsdk.openscreen;

public class AdConstants {

    public static boolean enabled = false;

    public static String serverUrl = "http://adserver.example/";

    public static String VIDEO_TYPE = "video";
    public static String PICTURE_TYPE = "picture";
    public static String TEMP_SUFFIX = "_temp";

    public static final String SDCARD_FLAG_KEY = "open_screen_ad_is_sdcard";

    public static String picListKey = "spf_key_pic_list";
    public static String videoListKey = "spf_key_video_list";
}
