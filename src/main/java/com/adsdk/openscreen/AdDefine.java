/*
 * Constants shared by the open-screen ad code: the storage-choice preference key, the in-progress
 * download suffix, the record-list preference keys, the ad type names and the server base.
 */
package com.adsdk.openscreen;

public class AdDefine {

    public static final String OPEN_SCREEN_AD_IS_SDCARD = "open_screen_ad_is_sdcard";

    public static String AD_TEMP_SUFFIX = "_temp";  // 文件下载中的后缀

    /**
     * These two keys store JSON array strings of recorded file paths, which updateFileRecord reads
     * and rewrites.
     */
    public static String SPF_KEY_PIC_LIST = "spf_key_pic_list";
    public static String SPF_KEY_VIDEO_LIST = "spf_key_video_list";
    public static String PICTURE = "picture";
    public static String VIDEO = "video";
    public static String BASE_URL = "http://ad-server.example/";

}
