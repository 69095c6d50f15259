/*
 * Callback receiving each download event together with the affected task.
 */
package com.adsdk.download;

public interface DownloadListener {
    void onDownloadEvent(DownloadEvent event,DownloadTask downloadTask);
}
