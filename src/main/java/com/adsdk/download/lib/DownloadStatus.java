package com.adsdk.download.lib;

/**
 * 下载状态
 */
public enum DownloadStatus {

    /**
     * The download code reports only ON_SUCCESS and ON_ERROR through the listener.
     */
    ON_CACHED,ON_START, ON_SUCCESS, ON_PROGRESS,ON_ERROR

}
