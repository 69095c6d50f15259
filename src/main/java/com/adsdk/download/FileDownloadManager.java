/*
 * Downloads a remote file into app storage once and reuses it while its MD5 matches the expected
 * value. download resolves the target path, then checks for a valid cached copy. On a miss it
 * hands the work to a lazily created two-thread pool, which fetches and verifies the file and then
 * tells the task's listener ON_SUCCESS or ON_ERROR. The returned task is the same object the
 * worker updates later, so its fields are settled only once the listener fires.
 */
package com.adsdk.download;

import android.text.TextUtils;

import com.adsdk.LogUtil;
import com.adsdk.util.FileUtils;
import com.adsdk.util.MD5Util;
import com.adsdk.util.SdkCommonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloadManager {

    private final String tag="FileDownloadManager";

    private static FileDownloadManager instance;
    private ExecutorService executor;

    public static FileDownloadManager getInstance(){
        if(instance==null) {
            synchronized (FileDownloadManager.class) {
                if(instance==null) {
                    instance=new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    private FileDownloadManager() {}

    /**
     * Returns at once. success is true on return only for a cache hit, where ON_SUCCESS was
     * already sent on the calling thread while holding this lock. Otherwise success is set later
     * on a pool thread.
     */
    public synchronized DownloadTask download(DownloadTask downloadTask) {
        prepareTarget(downloadTask);
        // Forcing async means startDownload always takes the executor branch when called from
        // here.
        downloadTask.async=true;
        if(this.checkLocalCached(downloadTask)) {
             downloadTask.success=true;
        } else {
            startDownload(downloadTask);
        }
        return downloadTask;
    }

    /**
     * Example: name "a b.apk" with no customDir gives targetPath <filesDir>/a+b.apk, since
     * URLEncoder turns spaces into plus signs. With no name, the whole URL is encoded, so slashes
     * become %2F and the file stays directly in saveDir.
     */
    private DownloadTask prepareTarget(DownloadTask downloadTask) {
        downloadTask.saveDir = SdkCommonUtil.getAppContext().getFilesDir().getAbsolutePath();
        // A customDir replaces the default directory and is created if it is absent.
        if(!TextUtils.isEmpty(downloadTask.customDir)){
            downloadTask.saveDir = downloadTask.customDir;
            File file = new File(downloadTask.saveDir);
            if(!file.exists()){
                file.mkdirs();
            }
        }
        if (TextUtils.isEmpty(downloadTask.name)) {
            downloadTask.name = downloadTask.url;
        }
        downloadTask.targetPath = downloadTask.saveDir + File.separator + URLEncoder.encode(downloadTask.name);
        downloadTask.urlMd5 = MD5Util.getMD5String(downloadTask.url);
        return downloadTask;
    }

    /**
     * check the file is cached and serverMD5 is matched.
     */
    private synchronized boolean checkLocalCached(DownloadTask downloadTask) {
        File targetFile = new File(downloadTask.targetPath);
        if (targetFile.exists() && targetFile.isFile()) {

            LogUtil.d(tag, "checkLocalCached: file is existed:" + downloadTask.targetPath);
            // With no expected MD5, an existing file is never reused: it is deleted and a fresh
            // download follows.
            if (TextUtils.isEmpty(downloadTask.serverMd5)) {
                LogUtil.d(tag, "checkLocalCached: md5 is empty need to delete file");
                FileUtils.deleteFile(downloadTask.targetPath);
                return false;
            }
            boolean isMd5Matched = checkFileMd5(downloadTask);
            if (isMd5Matched) {
                // totalSize comes from the file itself, because a cache hit makes no network
                // request.
                downloadTask.totalSize=targetFile.length();
                if (downloadTask.listener != null) {
                    downloadTask.listener.onDownloadEvent(DownloadEvent.ON_SUCCESS, downloadTask);
                }
                LogUtil.d(tag, "checkLocalCached: file MD5 is matched");
                return true;
            } else {
                LogUtil.d(tag, "checkLocalCached: file MD5 is not matched");
                // Deleting the mismatched file means the next download starts from byte 0 rather
                // than resuming.
                FileUtils.deleteFile(downloadTask.targetPath);
            }
        } else {
            LogUtil.d(tag, "checkLocalCached: file is not existed:" + downloadTask.targetPath);
        }
        return false;
    }

    /**
     * verify the md5.
     */
    private synchronized boolean checkFileMd5(DownloadTask downloadTask) {
        File targetFile = new File(downloadTask.targetPath);
        if (targetFile.exists() && targetFile.isFile()) {
            try {
                String localMd5 = MD5Util.getFileMD5String(targetFile);
                // Passes when the hashes match ignoring case, or when no server MD5 was given. An
                // empty local hash never matches a non-empty expected one. Hashing exceptions are
                // logged and count as failure.
                if ((!TextUtils.isEmpty(localMd5) && localMd5.equalsIgnoreCase(downloadTask.serverMd5)) || TextUtils.isEmpty(downloadTask.serverMd5)) {
                    LogUtil.d(tag, "checkFileMD5 success, both is:" + downloadTask.serverMd5);
                    return true;
                } else {
                    LogUtil.d(tag, String.format("checkFileMD5 failed: local MD5 is:%s" + "but serverMD5 is:%s", localMd5, downloadTask.serverMd5));
                }
            } catch (Exception e) {
                LogUtil.d(tag, "checkFileMD5: exception trigger:"+e.getMessage());
            }
        } else {
            if (targetFile != null) {
                LogUtil.d(tag, "targetFile is not existed:" + targetFile.getAbsolutePath());
            } else {
                LogUtil.d(tag, "targetFile is not existed: targetFile is null");
            }
        }
        return false;
    }

    private synchronized DownloadTask startDownload(DownloadTask downloadTask) {
        LogUtil.d(tag,"downloadFile url:" + downloadTask.url);
        if (!downloadTask.async) {
            this.downloadAndVerify(downloadTask);
        } else {
            // Made on the first async download and then reused, so at most two downloads run at
            // once and later ones queue.
            if (this.executor == null) {
                this.executor = Executors.newFixedThreadPool(2);
            }
            this.executor.execute(() -> downloadAndVerify(downloadTask));
        }
        return downloadTask;
    }

    /**
     * Runs on a pool thread and holds the manager's lock only inside checkFileMd5. Exactly one of
     * ON_SUCCESS or ON_ERROR reaches the listener, on that thread.
     */
    private void downloadAndVerify(DownloadTask downloadTask) {
        boolean downloadFlag=downloadFromServer(downloadTask);
        DownloadEvent event = DownloadEvent.ON_ERROR;
        if (downloadFlag) {
            LogUtil.d(tag,"downloadFile original file download successfully");
            boolean noTampered =checkFileMd5(downloadTask);
            if (noTampered) {
                LogUtil.d(tag,"downloadFile: file MD5 is matched");
                downloadTask.success = true;
                event = DownloadEvent.ON_SUCCESS;
            } else {
                // A bad or partial file is removed in both failure branches, so nothing is left to
                // resume.
                FileUtils.deleteFile(downloadTask.targetPath);
                LogUtil.d(tag,"downloadFile: file MD5 is not matched");
            }
        } else {
            FileUtils.deleteFile(downloadTask.targetPath);
            LogUtil.d(tag,"downloadFile downloadFlag: download failed");
        }
        if (downloadTask.listener != null) {
            downloadTask.listener.onDownloadEvent(event, downloadTask);
        }
    }

    /**
     * Downloads the file to the target path, resuming after the bytes already on disk.
     */
    private boolean downloadFromServer(DownloadTask downloadTask) {
        URL downloadUrl = null;
        File targetFile = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            if(!TextUtils.isEmpty(downloadTask.url)) {
                downloadUrl = new URL(downloadTask.url);
            } else {
                return false;
            }
            // Bytes already on disk set both the Range start and the write offset. When called
            // through download, the cache check has already deleted any existing file, so this is
            // normally 0.
            long aExistLength = 0;
            targetFile = new File(downloadTask.targetPath);
            if (targetFile.exists() && targetFile.isFile()) {
                aExistLength = targetFile.length();
            }
            urlConnection = (HttpURLConnection) downloadUrl.openConnection();
            urlConnection.setRequestProperty("Range", "bytes=" + aExistLength + "-");
            urlConnection.setConnectTimeout(15*1000);
            urlConnection.setReadTimeout(15*1000);
            urlConnection.connect();
            // Example: 500 bytes on disk and a response Content-Length of 1500 give totalSize
            // 2000. If the length is unknown, getContentLength returns -1.
            downloadTask.totalSize = aExistLength + urlConnection.getContentLength();
            LogUtil.d(tag,"downloadFileFromServer totalSize:"+downloadTask.totalSize);
            inputStream = urlConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);
            randomAccessFile = new RandomAccessFile(targetFile, "rw");
            randomAccessFile.seek(aExistLength);
            int len;
            byte[] buffer = new byte[1024];
            downloadTask.downloadedSize = aExistLength;
            // downloadedSize grows by each read of at most 1024 bytes; this loop fires no progress
            // event.
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                downloadTask.downloadedSize += len;
                randomAccessFile.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtil.d(tag,e.getMessage());
            // Any failure, such as a malformed URL, a timeout or an I/O error, yields false, and
            // the caller then deletes the file.
            return false;
        } finally {
            // The file is closed before the streams. A close failure is only logged and does not
            // change the result.
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtil.d(tag,e.getMessage());
            }
        }
        return true;
    }
}
