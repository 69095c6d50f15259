package com.adsdk.download.lib;

/**
 * 下载监听器
 */
public interface IDownloadListener {
    /**
     * Called on the thread that did the work: the caller's thread for cache hits and synchronous
     * downloads, or a pool thread otherwise.
     */
    void onDownloadStatus(DownloadStatus codeStatus, DownloadInfo downloadInfo);
}
