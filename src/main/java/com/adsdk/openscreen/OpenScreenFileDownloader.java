/*
 * Downloads open-screen ad creatives into per-type cache directories, or fetches them as bytes for
 * immediate display, and keeps a capped, newest-first record of cached file paths in shared
 * preferences. downloadFile writes to a temporary name, renames it on success and then calls
 * recordCachedFile, which evicts the oldest files beyond the cap. loadAdBitmap submits a byte
 * download whose callback decodes a Bitmap, passes it to the caller and then saves the same bytes
 * to disk. The singleton holds the last callback, the current ad and a creative-id-to-path map, so
 * a newer loadAdBitmap call replaces what an earlier pending download reports to.
 */
package com.adsdk.openscreen;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.LogUtil;
import com.adsdk.download.DownloadTask;
import com.adsdk.download.FileDownloadManager;
import com.adsdk.openscreen.dao.OpenScreenAdEntity.AdInfo;
import com.adsdk.task.Task;
import com.adsdk.task.TaskRequest;
import com.adsdk.task.TaskSubmitter;
import com.adsdk.util.CacheFileEntry;
import com.adsdk.util.FileUtils;
import com.adsdk.util.FileWriteTask;
import com.adsdk.util.SdkCommonUtil;
import com.adsdk.util.SharedPrefsHelper;
import com.adsdk.util.ThreadUtils;
import com.adsdk.util.UrlDownloadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OpenScreenFileDownloader {
    private static OpenScreenFileDownloader instance = null;
    private static final String TAG = "OpenScreenFileDownLoad";
    private BitmapCallback bitmapCallback = null;
    private AdInfo currentAd;
    private Map<String, String> cachedFilePaths = new HashMap<>();

    private OpenScreenFileDownloader() {

    }

    /**
     * Lazily creates the single shared instance on first call; every caller afterwards shares the
     * callback, current ad and path map fields.
     */
    public static OpenScreenFileDownloader getInstance() {
        if (instance == null) {
            instance = new OpenScreenFileDownloader();
        }

        return instance;
    }

    /**
     * Downloads synchronously through FileDownloadManager, so the caller's thread blocks until the
     * transfer ends; ads without a material URL are ignored.
     */
    public void downloadFile(AdInfo adInfo) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.getAdMaterialUrl())) {
            return;
        }

        Log.d(TAG, "downLoadFile : url = " + adInfo.getAdMaterialUrl());

        String saveDir = getCacheDirectory(adInfo.getAdType());
        String targetName = adInfo.getCreativeId() + "." + adInfo.getFormat();
        // Both the final name and the temporary name must resolve directly inside saveDir; if
        // either escapes it, for example a creative id containing "../", nothing is downloaded.
        if (TextUtils.isEmpty(resolveInCacheDir(saveDir, targetName))
                || TextUtils.isEmpty(resolveInCacheDir(saveDir, targetName + AdConstants.DOWNLOAD_TEMP_SUFFIX))) {
            return;
        }

        DownloadTask task = new DownloadTask();
        // The temporary suffix marks the file as unfinished, so scanDirectory does not count it as
        // cached until the rename below succeeds.
        task.fileName = targetName + AdConstants.DOWNLOAD_TEMP_SUFFIX;
        task.saveDir = saveDir;
        task.url = adInfo.getAdMaterialUrl();
        task.md5 = adInfo.getMd5();

        task = FileDownloadManager.getInstance().download(task);

        if (task.success) {
            File fileName = new File(task.filePath);
            String newPath = task.saveDir + File.separator + adInfo.getCreativeId() + "." + adInfo.getFormat();
            // Only a successful rename records the file, so a failed rename leaves the temporary
            // file unrecorded and uncounted.
            if (fileName.renameTo(new File(newPath))) {
                recordCachedFile(adInfo.isPic(), newPath);
            }
        }
    }

    /**
     * Runs when a loadAdBitmap byte download finishes; every failure path, including empty data,
     * reports a null bitmap so the caller is always answered.
     */
    private TaskRequest.TaskCallback downloadCallback = new TaskRequest.TaskCallback() {
        @Override
        public <T> void onResult(int taskId, String summary, boolean success, T t) {
            if (success && t instanceof CacheFileEntry) {
                CacheFileEntry entry = (CacheFileEntry) t;
                if (entry.data != null && entry.data.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);

                    if (bitmapCallback != null) {
                        bitmapCallback.onBitmapLoaded(bitmap);
                    }

                    // Reads currentAd when the download completes, so it is whichever ad the most
                    // recent loadAdBitmap call set, and copies it to a final local for the lambda
                    // below.
                    final AdInfo ad = currentAd;
                    if (ad != null) {
                        String adFilePath = getAdFilePath(ad);
                        if (!TextUtils.isEmpty(adFilePath)) {
                            entry.fileName = adFilePath;
                            entry.key = ad.getMd5();
                            // The bytes already shown are also written to the ad's cache path,
                            // keyed by its MD5, so a later display can use the disk copy without
                            // another download.
                            TaskSubmitter.submit(entry, null, new FileWriteTask());

                            // Recording is posted to the primary thread, so the preference
                            // read-modify-write in recordCachedFile runs there rather than on the
                            // download thread.
                            ThreadUtils.executeOnPrimary(() -> recordCachedFile(ad.isPic(), entry.fileName));
                        }
                    }
                } else {
                    if (bitmapCallback != null) {
                        bitmapCallback.onBitmapLoaded(null);
                    }
                }
            } else {
                if (bitmapCallback != null) {
                    bitmapCallback.onBitmapLoaded(null);
                }
            }
        }
    };

    /**
     * Stores the callback and ad before validating, so an invalid ad still replaces any earlier
     * pending request's callback and is answered with null at once.
     */
    public void loadAdBitmap(AdInfo adInfo, BitmapCallback callback) {
        this.bitmapCallback = callback;
        currentAd = adInfo;
        if (adInfo == null || TextUtils.isEmpty(adInfo.getAdMaterialUrl())) {
            if (bitmapCallback != null) {
                bitmapCallback.onBitmapLoaded(null);
            }
            return;
        }

        Log.d(TAG, "downLoadByte : url = " + adInfo.getAdMaterialUrl());

        CacheFileEntry fileEntry = new CacheFileEntry();
        fileEntry.remoteUrl = adInfo.getAdMaterialUrl();
        fileEntry.totalLength = adInfo.getSize();
        fileEntry.complete = true;
        TaskSubmitter.submit(fileEntry, downloadCallback, new UrlDownloadTask());
    }

    public interface BitmapCallback {
        public void onBitmapLoaded(Bitmap bitmap);
    }

    public String getAdFilePath(AdInfo adInfo) {
        if (adInfo == null) {
            return "";
        }
        // Returns the path only when it stays inside the type's cache directory; a null ad yields
        // an empty string.
        return resolveInCacheDir(getCacheDirectory(adInfo.getAdType()), adInfo.getCreativeId() + "." + adInfo.getFormat());
    }

    /**
     * Canonicalising both paths resolves ".." and symbolic links, and the target's parent must
     * equal the cache directory itself, so names such as "a/b.jpg" or "../b.jpg" are rejected; an
     * IOException also yields an empty string.
     */
    private String resolveInCacheDir(String cacheDir, String fileName) {
        String path = cacheDir + File.separator + fileName;
        try {
            File base = new File(cacheDir + File.separator).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            if (base.equals(target.getParentFile())) {
                return path;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    /**
     * Video ads use getVideoDirectory; every other type, pictures included, shares the adsdk_image
     * folder under the app files directory.
     */
    private String getCacheDirectory(String adType) {
        String cacheDir = "";
        try {
            cacheDir = AdConstants.VIDEO_TYPE.equals(adType) ? getVideoDirectory() : SdkCommonUtil.getAppContext().getFilesDir().getAbsolutePath() + "/adsdk_image";
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        File dir = new File(cacheDir);
        // Only one level is created with mkdir, and the chmod is submitted as a background task,
        // so it may finish after this method returns the path.
        if (!dir.exists()) {
            dir.mkdir();
            try {
                runShellCommand("chmod 755 " + dir);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                Log.d(TAG, "file Permission: " + e.toString());
            }
        }

        return cacheDir;
    }

    private String getVideoDirectory() {
        // A stored value that is not a Boolean is treated as false, which keeps videos in internal
        // storage.
        Object isSdCard = SharedPrefsHelper.getInstance().get("open_screen_ad_is_sdcard", false);
        boolean isUseSdCard = false;
        if (isSdCard instanceof Boolean) {
            isUseSdCard = (boolean) isSdCard;
        }

        if (isUseSdCard) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/adsdk_video";
        } else {
            return SdkCommonUtil.getAppContext().getFilesDir().getAbsolutePath() + "/adsdk_video";
        }
    }

    /**
     * Submits a task that downloads any listed ad whose creative is not yet cached, then saves the
     * ad domain list.
     */
    public void cleanExpiredFiles() {
        TaskSubmitter.submit(null, null, new DownloadAdsTask());
        SdkCommonUtil.saveAdDomainList();
    }

    /**
     * All the work happens in isSuccess, while process is empty; isSuccess always returns false.
     */
    public class DownloadAdsTask extends Task {

        @Override
        public <Params> void process(Params params) {

        }

        @Override
        public boolean isSuccess() {
            List<AdInfo> adInfos = OpenScreenRepository.getInstance().getAdList();
            if (adInfos != null && adInfos.size() > 0) {


                // Scanning both cache directories also refills cachedFilePaths; ids are compared
                // as strings, so creative id 42 matches the file "42.jpg".
                List<String> fileIdsExist = listCachedCreativeIds();
                List<String> fileIdsTotal = new ArrayList<>();
                for (AdInfo adInfo : adInfos) {
                    fileIdsTotal.add("" + adInfo.getCreativeId());
                    if (!fileIdsExist.contains("" + adInfo.getCreativeId())) {
                        // Each missing creative is downloaded synchronously on this task's thread,
                        // one after another.
                        downloadFile(adInfo);
                    }
                }
            }

            return false;
        }

        @Override
        public <TResult> TResult getResult() {
            return null;
        }
    }

    /**
     * Picture ids come first, then video ids; the same id in both folders appears twice.
     */
    private ArrayList<String> listCachedCreativeIds() {
        ArrayList<String> creativeIds = new ArrayList<>();
        creativeIds.addAll(scanDirectory(getCacheDirectory(AdConstants.PICTURE_TYPE)));
        creativeIds.addAll(scanDirectory(getCacheDirectory(AdConstants.VIDEO_TYPE)));
        return creativeIds;
    }

    private List<String> scanDirectory(String cacheDir) {
        List<String> creativeIds = new ArrayList<>();
        File cacheDirFile = new File(cacheDir);
        File[] files = cacheDirFile.listFiles();
        if (files == null) {
            return creativeIds;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                String fileName = file.getName();
                // 跳过尚未重命名的下载文件
                if (fileName.contains(AdConstants.DOWNLOAD_TEMP_SUFFIX)) {
                    continue;
                }
                // Cuts at the last dot, so "123.mp4" gives "123" and "a.b.jpg" gives "a.b"; files
                // without a dot are ignored.
                int index = fileName.lastIndexOf(".");
                if (index >= 0) {
                    String creativeId = file.getName().substring(0, index);
                    // A later file with the same creative id overwrites the stored path.
                    cachedFilePaths.put(creativeId, file.getAbsolutePath());
                    creativeIds.add(creativeId);
                }
            }
        }
        return creativeIds;
    }

    /**
     * The command string runs asynchronously inside a submitted task, so callers get no result or
     * exit status.
     */
    public void runShellCommand(String cmd) {
        TaskSubmitter.submit(null, null, new ShellCommandTask(cmd));
    }

    public class ShellCommandTask extends Task {
        private String command;

        public ShellCommandTask(String cmd) {
            command = cmd;
        }

        @Override
        public <Params> void process(Params params) {

        }

        @Override
        public boolean isSuccess() {
            Log.d(TAG, "cmd:" + command);
            Runtime run = Runtime.getRuntime();
            try {
                Process p = run.exec(command);
                // Each line of the process's standard output is logged until it ends; error output
                // is not read.
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String lineStr;
                while ((lineStr = in.readLine()) != null) {
                    Log.d(TAG, "burrerfer:  " + lineStr);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            return false;
        }

        @Override
        public <TResult> TResult getResult() {
            return null;
        }
    }

    /**
     * Keeps at most 5 picture paths or 3 video paths, newest first, deleting files that fall past
     * the cap. With videos ["a","b","c"] stored and "d" added, the list becomes ["d","a","b","c"],
     * "c" is deleted and ["d","a","b"] is saved.
     */
    private void recordCachedFile(boolean isPic, String newFilePath) {
        LogUtil.d(TAG, "updateFileRecord:" + newFilePath);
        if (TextUtils.isEmpty(newFilePath)) {
            return;
        }
        String spfKey;
        int imageCacheCount;
        if (isPic) {
            spfKey = AdConstants.PIC_FILE_RECORD_KEY;
            imageCacheCount = 5;
        } else {
            spfKey = AdConstants.VIDEO_FILE_RECORD_KEY;
            imageCacheCount = 3;
        }
        try {
            final String spfValue = (String) SharedPrefsHelper.getInstance().get(spfKey, "");
            JSONArray adArray;
            if (spfValue.isEmpty()) {
                adArray = new JSONArray();
            } else {
                adArray = new JSONArray(spfValue);
            }
            LogUtil.d(TAG, "updateFileRecord spf adArray:" + adArray);

            List<String> filePaths = new ArrayList<>();
            filePaths.add(newFilePath);
            for (int i = 0; i < adArray.length(); i++) {
                String filePath = adArray.getString(i);
                // A path already recorded, compared case-insensitively, is dropped from its old
                // place so it appears only once, at the front.
                if (!newFilePath.equalsIgnoreCase(filePath)) {
                    filePaths.add(filePath);
                } else {
                    LogUtil.d(TAG, "updateFileRecord file is already cached");
                }
            }
            JSONArray spfArray = new JSONArray();
            for (int i = 0; i < filePaths.size(); i++) {
                String filePath = filePaths.get(i);
                if (i < imageCacheCount) {
                    spfArray.put(filePath);
                } else {
                    LogUtil.d(TAG, "updateFileRecord delete:" + filePath);
                    // Eviction deletes the file on disk as well as dropping it from the saved
                    // list.
                    FileUtils.deleteFile(filePath);
                }
            }
            LogUtil.d(TAG, "updateFileRecord saved:" + spfArray.toString());
            SharedPrefsHelper.getInstance().put(spfKey, spfArray.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtil.d(TAG, "updateFileRecord:" + e.getMessage());
        }
    }
}
