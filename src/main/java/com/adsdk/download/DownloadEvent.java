/*
 * Stages a download reports to listeners, together with its task.
 */
package com.adsdk.download;

public enum DownloadEvent {
    ON_CACHED,
    ON_START,
    ON_SUCCESS,
    ON_PROGRESS,
    ON_ERROR
}
