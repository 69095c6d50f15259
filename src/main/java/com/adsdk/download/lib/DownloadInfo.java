package com.adsdk.download.lib;

/**
 * 下载信息类
 */
public class DownloadInfo {

    /**
     * The caller fills in the URL, the optional target directory and file name, and the expected
     * MD5; FileDownloadManager derives the rest.
     */
    public String downloadUrl;
    public String filePath;
    public String fileName;
    public String fileMD5;

    public String absoluteFilePath;
    public String absoluteFileName;
    public long currentSize;
    public long totalSize;
    public String downloadId;
    public boolean downloadSuccessFlag = false;
    public IDownloadListener downloadListener;
    public String errorDesc;

    /**
     * Set by FileDownloadManager to choose between running the download on the calling thread and
     * running it on its pool.
     */
    protected boolean isSync;
}
