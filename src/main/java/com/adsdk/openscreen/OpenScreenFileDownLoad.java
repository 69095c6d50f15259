/*
 * Keeps open-screen ad materials on local storage. downLoadByte turns fetched bytes into a Bitmap
 * for its callback, then queues a file write and a record update. syncOpenScreenAdList, through
 * SyncAdListTask and downLoadFile, downloads each listed ad whose creative id has no local file.
 * Both paths end in updateFileRecord, which keeps a capped list per type in preferences and
 * deletes files that fall off it. Files are named creativeId.format, placed under an image or
 * video directory and checked to stay directly inside it.
 */
package com.adsdk.openscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.LogUtil;
import com.adsdk.download.lib.DownloadInfo;
import com.adsdk.download.lib.FileDownloadManager;
import com.adsdk.openscreen.dao.OpenScreenAdEntity;
import com.adsdk.util.CommonUtil;
import com.adsdk.util.FileTaskData;
import com.adsdk.util.FileUtils;
import com.adsdk.util.FileWriteTask;
import com.adsdk.util.LoadBytesTask;
import com.adsdk.util.PreferencesManager;
import com.adsdk.util.Worker;
import com.adsdk.util.task.BaseRequest;
import com.adsdk.util.task.EventParams;
import com.adsdk.util.task.LinkedBaseTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OpenScreenFileDownLoad {

    private static OpenScreenFileDownLoad mOpenScreenFileDownload;
    private static final String TAG = "OpenScreenFileDownLoad";

    public interface AdDownloadCallback {
        void onBitMap(Bitmap bitmap);
    }

    /**
     * Set by each downLoadByte call; its download's feedback keeps its own ad and callback.
     */
    private AdDownloadCallback mAdDownloadCallback = null;
    private OpenScreenAdEntity.AdInfo mInfo;

    /**
     * Filled by getAdDirFile with base name to absolute path; entries are added or overwritten but
     * not removed here.
     */
    private Map<String, String> mAdFiles = new HashMap<>();  // 本地存在的广告文件

    private OpenScreenFileDownLoad() {}

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static OpenScreenFileDownLoad getInstance() {
        if(mOpenScreenFileDownload == null){
            mOpenScreenFileDownload = new OpenScreenFileDownLoad();
        }
        return mOpenScreenFileDownload;
    }

    /**
     * Runs synchronously: it downloads under the temp name and renames the file to
     * creativeId.format. The path is recorded only after both the download and the rename succeed;
     * a failed rename leaves the temp file and no record.
     */
    public void downLoadFile(OpenScreenAdEntity.AdInfo adInfo) {

        if (adInfo == null || TextUtils.isEmpty(adInfo.getAdMaterialUrl())) {
            return;
        }
        Log.d(TAG, "downLoadFile : url = " + adInfo.getAdMaterialUrl());
        String dirPath = getFileDirPath(adInfo.getAdType());
        String finalName = adInfo.getCreativeId() + "." + adInfo.getFormat();
        // Both the final and the temp name must resolve directly inside the directory. A creative
        // id such as ../x would make ../x.png resolve to the parent directory, so nothing is
        // downloaded.
        if (!isDirectChild(dirPath, finalName) || !isDirectChild(dirPath, finalName + AdDefine.AD_TEMP_SUFFIX)) {
            Log.d(TAG, "downLoadFile : invalid file name " + finalName);
            return;
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.fileName = finalName + AdDefine.AD_TEMP_SUFFIX;
        downloadInfo.filePath = dirPath;
        downloadInfo.downloadUrl = adInfo.getAdMaterialUrl();
        downloadInfo.fileMD5 = adInfo.getMd5();

        DownloadInfo result = FileDownloadManager.getInstance().startDownLoadSync(downloadInfo);
        if (result.downloadSuccessFlag) {
            File file = new File(result.absoluteFileName);
            // The final name is built from result.filePath, the directory the download result
            // reports, not from dirPath.
            String tempFileName = result.filePath + File.separator + adInfo.getCreativeId() + "." + adInfo.getFormat();
            File newFile = new File(tempFileName);
            if (file.renameTo(newFile)) {
                updateFileRecord(adInfo.isPic(), tempFileName);
            }
        }
    }

    /**
     * Null info or an empty URL reports a null bitmap at once. Otherwise the bytes are loaded with
     * a size check against adInfo.getSize, and the result arrives through downloadFeedback.
     */
    public void downLoadByte(OpenScreenAdEntity.AdInfo adInfo, AdDownloadCallback callback) {

        mAdDownloadCallback = callback;
        mInfo = adInfo;
        if (adInfo == null || TextUtils.isEmpty(adInfo.getAdMaterialUrl())) {
            if (mAdDownloadCallback != null) {
                mAdDownloadCallback.onBitMap(null);
            }
            return;
        }
        Log.d(TAG, "downLoadByte : url = " + adInfo.getAdMaterialUrl());
        FileTaskData fileTaskData = new FileTaskData();
        fileTaskData.urlString = adInfo.getAdMaterialUrl();
        fileTaskData.byteSize = adInfo.getSize();
        fileTaskData.needSizeCheck = true;

        BaseRequest.execute(fileTaskData, downloadFeedback(adInfo, callback), new LoadBytesTask());

    }

    /**
     * Returns the empty string when adInfo is null or the name would leave the directory;
     * downloadFeedback treats that as no path and skips writing. Calling it also creates the
     * directory if it is missing, through getFileDirPath.
     */
    public String getAdFilePath(OpenScreenAdEntity.AdInfo adInfo) {
        String result = "";
        if (adInfo != null) {
            String dirPath = getFileDirPath(adInfo.getAdType());
            String fileName = adInfo.getCreativeId() + "." + adInfo.getFormat();
            if (isDirectChild(dirPath, fileName)) {
                result = dirPath + File.separator + fileName;
            }
        }
        return result;
    }

    /**
     * Canonicalizes both paths, which resolves .. segments and symbolic links, then requires the
     * target's parent to be exactly the directory. A name with a separator such as a/b.png fails
     * because its parent is dir/a. An IOException counts as not a child.
     */
    private static boolean isDirectChild(String dirPath, String fileName) {
        try {
            File dir = new File(dirPath).getCanonicalFile();
            File target = new File(dir, fileName).getCanonicalFile();
            return dir.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    // Each download gets its own feedback holding its own ad and callback, so a second call
    // made before the first one's result does not take that result over.
    private EventParams.IFeedback downloadFeedback(final OpenScreenAdEntity.AdInfo mInfo, final AdDownloadCallback mAdDownloadCallback) {
        return new EventParams.IFeedback() {
            @Override
            public <T> void processFeedback(int msgType, String msg, boolean result, T downloadData) {
                if (result && downloadData instanceof FileTaskData) {
                    FileTaskData fileTaskData = (FileTaskData)downloadData;

                    byte[] data = fileTaskData.bytes;
                    if (data != null && data.length > 0) {
                        // decodeByteArray returns null for bytes it cannot decode. That null goes
                        // to the callback like a failure, yet the bytes are still written below.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (mAdDownloadCallback != null) {
                            mAdDownloadCallback.onBitMap(bitmap);
                        }

                        if (mInfo != null) {
                            fileTaskData.mFilePath = getAdFilePath(mInfo);
                            fileTaskData.mFileMD5 = mInfo.getMd5();
                            if (!TextUtils.isEmpty(fileTaskData.mFilePath)) {
                                // The bytes are written to the path from getAdFilePath, and the
                                // path is recorded on an io worker, which may evict older files of
                                // the same type.
                                BaseRequest.execute(fileTaskData, null, new FileWriteTask());
                                Worker.io(() -> {
                                    updateFileRecord(mInfo.isPic(), fileTaskData.mFilePath);
                                });
                            }
                        }
                    } else {
                        // Missing or empty bytes give the callback a null bitmap, and nothing is
                        // written.
                        if (mAdDownloadCallback != null) {
                            mAdDownloadCallback.onBitMap(null);
                        }
                    }

                } else {
                    // A failed load, or a result that is not a FileTaskData, also ends in a null
                    // bitmap.
                    if (mAdDownloadCallback != null) {
                        mAdDownloadCallback.onBitMap(null);
                    }
                }
            }
        };
    }

    /**
     * Videos go under the directory picked by chooseFileDirPath, and everything else under
     * files/image. A missing directory is created with mkdir, which makes only the last level, and
     * is then given mode 755 through ExecTask.
     */
    private String getFileDirPath(String adType){

        String result = "";

        try {
            if (AdDefine.VIDEO.equals(adType)) {
                result = chooseFileDirPath();
            } else {
                result = CommonUtil.getContext().getFilesDir().getAbsolutePath() + "/image";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File fileDirPath = new File(result);
        if (!fileDirPath.exists()) {
            fileDirPath.mkdir();
            try {
                exec("chmod 755 " + fileDirPath);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "file Permission: " + e.toString());
            }
        }
        return result;
    }

    private String chooseFileDirPath () {
        // The preference defaults to false, and a stored value that is not a Boolean also selects
        // internal storage.
        Object isSdcardObj = PreferencesManager.getInstance().getData(AdDefine.OPEN_SCREEN_AD_IS_SDCARD, false);
        boolean isSdcard = false;
        if (isSdcardObj instanceof Boolean) {
            isSdcard = (boolean) isSdcardObj;
        }
        if (isSdcard) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/video";
        } else {
            return CommonUtil.getContext().getFilesDir().getAbsolutePath() + "/video";
        }
    }

    public void syncOpenScreenAdList(){
        // CommonUtil.saveAdDomainList runs once BaseRequest.execute has returned.
        BaseRequest.execute( null, null, new SyncAdListTask());
        CommonUtil.saveAdDomainList();
    }



    public class SyncAdListTask extends LinkedBaseTask {
        @Override
        public <Params> void inputs(Params params) {}

        @Override
        public <TResult> TResult outputs(){
            return null;
        }

        @Override
        public boolean doTask() {
            // Nothing happens for a null or empty list.
            List<OpenScreenAdEntity.AdInfo> adList = OpenScreenRepository.getInstance().getAdList();

            if (adList != null && adList.size() > 0) {
                // Local files are matched by base name across both directories, so an id counts as
                // present whatever its type or extension. For ids 10 and 11 with only 10.jpg
                // stored, only 11 is downloaded. The downloads run one after another because
                // downLoadFile is synchronous.
                List<String> localAdFiles = getLocalAdFiles();
                List<String> netCreatId = new ArrayList<>();
                for (OpenScreenAdEntity.AdInfo info : adList) {
                    netCreatId.add(info.getCreativeId() + "");
                    if (!localAdFiles.contains(info.getCreativeId() + "")) {
                        OpenScreenFileDownLoad.this.downLoadFile(info);
                    }
                }
            }

            return false;
        }
    }

    /**
     * Scanning also refreshes mAdFiles and creates either directory if it is missing.
     */
    private ArrayList<String> getLocalAdFiles () {
        ArrayList<String> localAdFiles = new ArrayList<>();
        // 获取文件夹中存在的文件
        List<String> storedAdFiles = getAdDirFile(getFileDirPath(AdDefine.PICTURE));
        List<String> storedAdVideoFiles = getAdDirFile(getFileDirPath(AdDefine.VIDEO));

        localAdFiles.addAll(storedAdFiles);
        localAdFiles.addAll(storedAdVideoFiles);
        return localAdFiles;
    }

    /**
     * A null listing, as for a missing or unreadable path, gives an empty list.
     */
    private List<String> getAdDirFile (String filePath) {
        List<String> ads = new ArrayList<>();
        File file = new File(filePath);
        File[] tempLists = file.listFiles();
        if(tempLists == null) {
            return ads;
        }
        for (File temp : tempLists) {
            if (temp.isDirectory()) {
                continue;
            }
            String fileFullname = temp.getName();

            // Names that contain the temp suffix anywhere are skipped, so unfinished downloads
            // never count as present. Names without a dot are skipped too.
            if (fileFullname.contains(AdDefine.AD_TEMP_SUFFIX)) {
                continue;
            }
            if (fileFullname.lastIndexOf(".") < 0) {
                continue;
            }
            // 获取文件的文件名，不包括后缀
            String fileName = temp.getName().substring(0, fileFullname.lastIndexOf("."));
            // The base name is everything before the last dot, so a.b.png maps to a.b. A file with
            // the same base name in the second directory overwrites the entry from the first.
            mAdFiles.put(fileName, temp.getAbsolutePath());
            ads.add(fileName);
        }
        return ads;
    }

    /**
     * Runs the command as a task through BaseRequest; callers get no output or exit status.
     */
    public void exec(String cmd) {

        BaseRequest.execute(null, null, new ExecTask(cmd));

    }

    public class ExecTask extends LinkedBaseTask {
        private String mCmd;

        public ExecTask(String cmd) {
            super();
            mCmd = cmd;
        }

        @Override
        public <Params> void inputs(Params params) {

        }

        @Override
        public <TResult> TResult outputs() {
            return null;
        }

        @Override
        public boolean doTask() {

            Process process;
            BufferedReader bufferedReader;
            String content = "";
            try {
                Log.d(TAG, "cmd:" + mCmd);
                // Runtime.exec splits the string on whitespace and runs it without a shell. Only
                // standard output is read, and it is logged line by line; any exception is printed
                // and dropped.
                process = Runtime.getRuntime().exec(mCmd);
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while ((content = bufferedReader.readLine()) != null) {
                    Log.d(TAG, "burrerfer:  " + content);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

    }


    /**
     * needUpdate picks the list: true means pictures, capped at 5, and false means videos, capped
     * at 3. The stored JSON array is read, the new path is put first with any older copy of it
     * removed, and the first maxSize entries are saved back. A stored value that is not a JSON
     * array string is logged, and the record stays as it was.
     */
    private void updateFileRecord(boolean needUpdate, String filePath) {
        LogUtil.d(TAG, "updateFileRecord:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        String spfKey;
        int maxSize;
        if (needUpdate) {
            spfKey = AdDefine.SPF_KEY_PIC_LIST;
            maxSize = 5;
        } else {
            spfKey = AdDefine.SPF_KEY_VIDEO_LIST;
            maxSize = 3;
        }

        try {
            String adVideosStringList = (String) PreferencesManager.getInstance().getData(spfKey, "");
            JSONArray adArray;
            if (adVideosStringList.isEmpty()) {
                adArray = new JSONArray();
            } else {
                adArray = new JSONArray(adVideosStringList);
            }

            LogUtil.d(TAG, "updateFileRecord spf adArray:" + adArray);

            List<String> adVideosList = new ArrayList<>();
            // The new path goes first, so it is the last to be evicted. An older record of the same
            // path is dropped, so a file never evicts itself.
            adVideosList.add(filePath);

            for (int i = 0; i < adArray.length(); i++) {
                if (!filePath.equals(adArray.getString(i))) {
                    adVideosList.add(adArray.getString(i));
                }
            }

            // Entries past maxSize are deleted from disk. For videos stored as [a,b,c], a new d
            // gives [d,a,b,c], so d, a and b are kept and c is deleted. Re-adding b gives [b,a,c]
            // and deletes nothing.
            JSONArray needSaveVideosArray = new JSONArray();
            for (int i = 0; i < adVideosList.size(); i++) {
                String videoPath = adVideosList.get(i);
                if (i < maxSize) {
                    needSaveVideosArray.put(videoPath);
                } else {
                    LogUtil.d(TAG, "updateFileRecord delete:" + videoPath);
                    FileUtils.deleteFile(videoPath);
                }
            }

            LogUtil.d(TAG, "updateFileRecord saved:" + needSaveVideosArray.toString());
            PreferencesManager.getInstance().saveData(spfKey, needSaveVideosArray.toString());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "updateFileRecord:" + e.getMessage());
        }
    }


}
