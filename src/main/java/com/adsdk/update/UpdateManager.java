/*
 * Runs the plugin update check: startCheck fires one check at once and then repeats it every 24
 * hours. Each check sends device request info through UpdateRepository and, when the server
 * reports a newer version, hands a plugin download to a worker. The singleton holds the loop's
 * Disposable, so a second startCheck replaces the old loop instead of stacking another, and
 * release stops it. mUpdateInfo keeps the latest successful server answer, and the download task
 * reads it later.
 */
package com.adsdk.update;

import com.adsdk.LogUtil;
import com.adsdk.PluginManager;
import com.adsdk.download.lib.DownloadInfo;
import com.adsdk.download.lib.FileDownloadManager;
import com.adsdk.entity.RequestInfo;
import com.adsdk.update.dao.UpdateEntity;
import com.adsdk.util.CommonUtil;
import com.adsdk.util.ConfigUtils;
import com.adsdk.util.RequestBuilder;
import com.adsdk.util.Worker;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Describe: 更新检查
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    private static UpdateManager instance;

    private Disposable mUpdateLoopCheckDisposable;
    private UpdateEntity.UpdateInfo mUpdateInfo;

    /**
     * Double-checked lock: the outer test skips locking once the instance exists, and the inner
     * test stops two threads that both saw null from each building one.
     */
    public static UpdateManager getInstance(){
        if (instance == null){
            synchronized (UpdateManager.class){
                if (instance == null){
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    private UpdateManager(){
    }

    /* ***************************************** *
     *                 check update
     * ***************************************** */
    public void startCheck(){
        // Observable.interval first emits only after a full period, so without this direct call
        // the first check would wait 24 hours.
        checkUpgrade();

        // Disposing any earlier loop keeps repeated calls from running several timers at once.
        if (mUpdateLoopCheckDisposable != null && !mUpdateLoopCheckDisposable.isDisposed()){
            mUpdateLoopCheckDisposable.dispose();
        }
        //每隔24小时进行一次检查
        mUpdateLoopCheckDisposable =
                Observable.interval(24, TimeUnit.HOURS).subscribe(
                        il -> checkUpgrade()
                );
    }


    /**
     * Only stops the periodic timer; a check already in flight still completes, because its
     * Disposable is not kept.
     */
    public void release() {
        if (mUpdateLoopCheckDisposable != null && !mUpdateLoopCheckDisposable.isDisposed()){
            mUpdateLoopCheckDisposable.dispose();
        }
    }

    /**
     * 检查更新
     */
    private void checkUpgrade(){
        UpdateRepository updateRepository = new UpdateRepository();
        RequestInfo requestInfo = new RequestBuilder().build();
        LogUtil.d(TAG, "checkUpgrade requestInfo" + new Gson().toJson(requestInfo));
        updateRepository.checkUpgrade(requestInfo).subscribe(new SingleObserver<UpdateEntity>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(UpdateEntity updateEntity) {
                LogUtil.d(TAG, "checkUpgrade onSuccess" + new Gson().toJson(updateEntity));
                // A result counts only with a non-null body, status 200 and non-null data;
                // anything else is dropped without a log beyond the line above.
                if (updateEntity != null && 200 == updateEntity.status && updateEntity.data != null){
                    mUpdateInfo = updateEntity.data;
                    // Strictly greater: versionCode 12 against SDK version 11 starts a download,
                    // while 11 against 11 does nothing.
                    if (mUpdateInfo.versionCode > ConfigUtils.getSdkVersion()){
                        // The task reads mUpdateInfo when it runs, not when it was queued, so a
                        // later check can change the URL and MD5 it uses.
                        Worker.download(() -> {
                            DownloadInfo downloadInfo = new DownloadInfo();
                            downloadInfo.fileName = PluginManager.PLUGIN_NAME;
                            downloadInfo.filePath = CommonUtil.getContext().getFilesDir().getAbsolutePath() + File.separator + PluginManager.PLUGIN_UPDATE_DIR;
                            downloadInfo.downloadUrl = mUpdateInfo.sdkUrl;
                            downloadInfo.fileMD5 = mUpdateInfo.sdkMd5;
                            FileDownloadManager.getInstance().startDownLoadSync(downloadInfo);
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.d(TAG, "checkUpgrade onError" + throwable.getMessage());
            }
        });
    }

}
