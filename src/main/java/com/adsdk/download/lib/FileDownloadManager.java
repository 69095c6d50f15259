/*
 * Downloads a file over HTTP into app storage, checks it against an expected MD5, and reuses a
 * cached copy when it already matches. startDownLoadSync fills in the derived path and id through
 * buildDownloadInfo. checkLocalCached then either accepts an existing verified file or deletes it,
 * and otherwise downloadFile runs downloadAndCheckMd5 on the calling thread or on a two-thread
 * pool. The outcome comes back both in the returned DownloadInfo and through its listener. The
 * manager is a lazily created singleton, and most steps synchronize on it, so synchronous
 * downloads run one at a time.
 */
package com.adsdk.download.lib;

import android.text.TextUtils;

import com.adsdk.LogUtil;
import com.adsdk.util.CommonUtil;
import com.adsdk.util.FileUtils;
import com.adsdk.util.MD5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载文件的管理类
 */
public class FileDownloadManager {

    private static FileDownloadManager mInstance;
    /**
     * Created on the first asynchronous download and then reused for later ones.
     */
    private ExecutorService mFixedThreadPool;
    private final String TAG = "FileDownloadManager";

    private FileDownloadManager() {

    }

    /**
     * Double-checked locking keeps the common path lock-free and still yields one instance when
     * several threads call first at the same time.
     */
    public static FileDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (FileDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new FileDownloadManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * 同步方式下载文件
     *
     * @param downloadInfo 下载信息
     * @return DownloadInfo 回传传入参数  downloadInfo
     */
    public synchronized DownloadInfo startDownLoadSync(DownloadInfo downloadInfo) {
        // Derived fields must exist before the cache check, because it looks up absoluteFileName.
        downloadInfo = buildDownloadInfo(downloadInfo);
        downloadInfo.isSync = true;

        // On a cache hit the listener has already received ON_SUCCESS inside checkLocalCached,
        // before this method returns.
        if (checkLocalCached(downloadInfo)) {
            downloadInfo.downloadSuccessFlag = true;
            return downloadInfo;
        } else {
            // With isSync set, downloadFile finishes the whole transfer and MD5 check before
            // returning, so downloadSuccessFlag is final by then.
            return downloadFile(downloadInfo);
        }
    }

    /***
     * 组装下载信息
     */
    private DownloadInfo buildDownloadInfo(DownloadInfo downloadInfo) {

        // Defaults to the app's private files directory; a non-empty filePath replaces it, and
        // missing directories are created.
        downloadInfo.absoluteFilePath = CommonUtil.getContext().getFilesDir().getAbsolutePath();
        if (!TextUtils.isEmpty(downloadInfo.filePath)) {
            downloadInfo.absoluteFilePath = downloadInfo.filePath;
            File dirFile = new File(downloadInfo.absoluteFilePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        if (TextUtils.isEmpty(downloadInfo.fileName)) {
            // Without a name, the URL itself becomes the file name, and the encoding below
            // flattens it into one path segment.
            downloadInfo.fileName = downloadInfo.downloadUrl;
        }
        // URLEncoder turns '/' into %2F, ':' into %3A and spaces into '+', so "a b/c" is stored as
        // "a+b%2Fc" inside the chosen directory.
        downloadInfo.absoluteFileName = downloadInfo.absoluteFilePath + File.separator + URLEncoder.encode(downloadInfo.fileName);
        // The id depends only on the URL, so the same URL always gives the same downloadId.
        downloadInfo.downloadId = MD5Util.getMD5String(downloadInfo.downloadUrl);

        return downloadInfo;
    }

    /**
     * 检查文件是否已经下载到本地，如果存在且MD5 完全一致，则返回 true
     *
     * @param downloadInfo 下载信息
     * @return 文件是否存在，且md5一致
     */
    private synchronized boolean checkLocalCached(DownloadInfo downloadInfo) {
        File file = new File(downloadInfo.absoluteFileName);
        if (file.exists() && file.isFile()) {
            LogUtil.d(TAG, "checkLocalCached: file is existed:" + downloadInfo.absoluteFileName);

            //如果本地缓存文件存在，但是服务端的MD5值为空，则删除本地缓存，返回重新下载
            if (TextUtils.isEmpty(downloadInfo.fileMD5)) {
                LogUtil.d(TAG, "checkLocalCached: md5 is empty need to delete file");

                FileUtils.deleteFile(downloadInfo.absoluteFileName);
                return false;
            }

            if (checkFileMD5(downloadInfo)) {
                // Only on a cache hit is totalSize taken from the file on disk; currentSize is
                // left unchanged.
                downloadInfo.totalSize = file.length();
                if (downloadInfo.downloadListener != null) {
                    downloadInfo.downloadListener.onDownloadStatus(DownloadStatus.ON_SUCCESS, downloadInfo);
                }
                LogUtil.d(TAG, "checkLocalCached: file MD5 is matched");
                return true;
            } else {
                LogUtil.d(TAG, "checkLocalCached: file MD5 is not matched");

                // Any existing file that fails the check is deleted, so a later download starts
                // from an empty file instead of resuming onto bad data.
                FileUtils.deleteFile(downloadInfo.absoluteFileName);
                return false;
            }
        } else {
            LogUtil.d(TAG, "checkLocalCached: file is not existed:" + downloadInfo.absoluteFileName);

            return false;
        }
    }


    /**
     * 判断文件的 MD5 是否和 downloadInfo 的 MD5 一致，一致返回 true
     */
    private synchronized boolean checkFileMD5(DownloadInfo downloadInfo) {
        File targetFile = new File(downloadInfo.absoluteFileName);

        if (targetFile.exists() && targetFile.isFile()) {
            try {
                String localMD5 = MD5Util.getFileMD5String(targetFile);
                String severMD5 = downloadInfo.fileMD5;

                // The result is false only when the hashes differ and an expected MD5 is present.
                // An empty server MD5 passes here even if the local hash is empty, so the caller
                // decides what an empty MD5 means.
                if (TextUtils.isEmpty(localMD5) || !localMD5.equalsIgnoreCase(severMD5)) {

                    if (!TextUtils.isEmpty(severMD5)) {

                        LogUtil.d(TAG, String.format("checkFileMD5 failed: local MD5 is:%s" +
                                "but serverMD5 is:%s", localMD5, severMD5));
                        return false;
                    }
                }
                LogUtil.d(TAG, "checkFileMD5 success, both is:" + downloadInfo.fileMD5);
                return true;
            } catch (Exception e) {
                LogUtil.d(TAG, "checkFileMD5: exception trigger:" + e.getMessage());
            }
        } else {
            if (targetFile != null) {
                LogUtil.d(TAG, "targetFile is not existed:" + targetFile.getAbsolutePath());
            } else {
                LogUtil.d(TAG, "targetFile is not existed: targetFile is null");

            }
        }
        return false;
    }

    /**
     * 同步下载，或在线程池中异步下载
     */
    private synchronized DownloadInfo downloadFile(final DownloadInfo downloadInfo) {

        LogUtil.d(TAG, "downloadFile url:" + downloadInfo.downloadUrl);

        if (downloadInfo.isSync) {
            downloadAndCheckMd5(downloadInfo);
        } else {
            // The pool is created under this method's lock, so two async calls cannot each create
            // one.
            if (mFixedThreadPool == null) {
                mFixedThreadPool = Executors.newFixedThreadPool(2);

            }
            // The async branch returns at once, and its result arrives only through the listener
            // on a pool thread.
            mFixedThreadPool.execute(() -> downloadAndCheckMd5(downloadInfo));
        }
        return downloadInfo;
    }

    /**
     * 从服务器下载并校验 MD5，失败时删除文件，最后回调下载状态
     */
    private void downloadAndCheckMd5(DownloadInfo downloadInfo) {
        boolean downloadFlag = downloadFileFromServer(downloadInfo);
        // The status stays ON_ERROR unless both the transfer and the MD5 check succeed, and the
        // listener is always told the outcome.
        DownloadStatus downloadStatus = DownloadStatus.ON_ERROR;
        if (downloadFlag) {
            LogUtil.d(TAG, "downloadFile original file download successfully");
            if (checkFileMD5(downloadInfo)) {
                LogUtil.d(TAG, "downloadFile: file MD5 is matched");
                downloadInfo.downloadSuccessFlag = true;
                downloadStatus = DownloadStatus.ON_SUCCESS;
            } else {
                // A failed or mismatching file is deleted so that the next attempt does not resume
                // from it.
                FileUtils.deleteFile(downloadInfo.absoluteFileName);
                LogUtil.d(TAG, "downloadFile: file MD5 is not matched");
            }
        } else {
            FileUtils.deleteFile(downloadInfo.absoluteFileName);
            LogUtil.d(TAG, "downloadFile downloadFlag: download failed");
        }
        if (downloadInfo.downloadListener != null) {
            downloadInfo.downloadListener.onDownloadStatus(downloadStatus, downloadInfo);
        }
    }

    /**
     * 真正下载文件，从服务器下载
     */
    private boolean downloadFileFromServer(DownloadInfo downloadInfo) {
        // Each stream is declared outside the try block so the finally block can close whichever
        // ones were opened.
        BufferedInputStream in = null;
        RandomAccessFile out = null;
        InputStream inputStream = null;
        try {
            if (TextUtils.isEmpty(downloadInfo.downloadUrl)) {
                return false;
            }

            URL url = new URL(downloadInfo.downloadUrl);
            File file = new File(downloadInfo.absoluteFileName);

            //已经下载的长度为 0
            long downloadLength = 0;
            //判断本地文件是否存在，及大小 如果存在
            if (file.exists() && file.isFile()) {
                // Bytes already on disk give the resume offset; on the synchronous path,
                // checkLocalCached has already asked for any failing copy to be deleted.
                downloadLength = file.length();
            }
            //创建 http 连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置断点续传
            connection.setRequestProperty("Range", "bytes=" + downloadLength + "-");
            // Connect and read each time out after 15 seconds, and a timeout ends up in the catch
            // block, which returns false.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.connect();
            //剩余部分的长度
            int contentLength = connection.getContentLength();

            // The reported length covers only the remaining range and is -1 when unknown. Example:
            // 1000 bytes on disk plus 4000 remaining gives a totalSize of 5000.
            downloadInfo.totalSize = downloadLength + contentLength;
            LogUtil.d(TAG, "downloadFileFromServer totalSize:" + downloadInfo.totalSize);


            inputStream = connection.getInputStream();
            //读取缓冲区
            in = new BufferedInputStream(inputStream);
            // "rw" creates the file if it is missing, and seek places new bytes after any resumed
            // part.
            out = new RandomAccessFile(file, "rw");
            //文件定位
            out.seek(downloadLength);
            //每次读取的长度
            byte[] buffer = new byte[1024];
            int length = -1;
            downloadInfo.currentSize = downloadLength;

            //读取inputStream 中的数据到buffer中，直到返回 -1，读取完成
            while ((length = in.read(buffer)) != -1) {
                //记录当前下载了多少
                downloadInfo.currentSize += length;
                // currentSize grows as each chunk is written, so progress ends at downloadLength
                // plus all bytes read.
                out.write(buffer, 0, length);
            }
            // True means the stream reached its end; whether the content is correct is checked
            // afterwards by checkFileMD5.
            return true;
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());

        } finally {
            try {
                // Closing happens in order from the file down to the raw stream, and a failure to
                // close is only logged.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtil.d(TAG, e.getMessage());
            }
        }
        return false;
    }

}
