/*
 * Runs one open-screen ad cycle. requestOpenScreenAd starts a clamped timer and fetches an ad
 * list. handleAdResponse and dealAdInfo then choose an ad, downloading a picture first when no
 * local file matched. playAd shows the chosen ad in a caller-supplied container, and playAd can
 * only show something once dealAdInfo has set mAdInfo. The flags mIsTimeOut, mIsRequestDown and
 * mIsDealDown are shared by the timer callback, the response path and the download callback, and
 * decide which of them reports failure. Playback events come back through mOpenScreenAdListener,
 * which forwards them to the AdEventCallback, sends reports and calls release.
 */
package com.adsdk.openscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.LogUtil;
import com.adsdk.adInterface.AdEventCallback;
import com.adsdk.adInterface.RequestCallback;
import com.adsdk.entity.RequestInfo;
import com.adsdk.openscreen.dao.OpenScreenAdEntity;
import com.adsdk.openscreen.dao.OpenScreenAdRequestBuilder;
import com.adsdk.upload.UploadUtils;
import com.adsdk.util.BaseTimer;
import com.adsdk.util.MonitorUtils;
import com.adsdk.util.PreferencesManager;
import com.adsdk.util.Worker;
import com.google.gson.Gson;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OpenScreenManager {
    private static final String TAG = "OpenScreenManager";
    private static OpenScreenManager mInstance = null;

    public static OpenScreenManager getInstance() {
        if (mInstance == null) {
            mInstance = new OpenScreenManager();
        }
        return mInstance;
    }

    private RequestCallback mRequestCallback;
    private AdEventCallback mAdCallback;
    //请求超时
    private boolean mIsTimeOut = false;
    //是否请求到交易返回
    private boolean mIsRequestDown = false;
    //是否坐完处理（播放，失败）
    private boolean mIsDealDown = false;
    //请求及下载定时器
    private BaseTimer mRequestTimer = new BaseTimer();
    /**
     * Id set by the caller through setAdRequestId and passed back unchanged in every
     * RequestCallback and AdEventCallback call.
     */
    private int mAdRequestId;
    /**
     * Copied from the chosen ad's adPuttingId in matchLocalAd. It is not cleared by release, so
     * the skip and exposure-end reports can still use it.
     */
    private int mAdId;
    private List<OpenScreenAdEntity.AdInfo> mAdList;
    /**
     * Set only by the download callback. It stays null when the ad matched a local file, and in
     * that case showAd decodes the picture from disk instead.
     */
    private Bitmap mAdBitmap;
    /**
     * return : 匹配上素材和文件状态, 说明 true:有匹配素材 false:无匹配素材
     */
    private boolean mIsMatch;
    private OpenScreenView mAdView;
    private OpenScreenAdEntity.AdInfo mAdInfo;
    private WebPageView mWebView;
    /**
     * Container given to playAd. Exposure reports read its visibility, and release removes the ad
     * and web views from it.
     */
    private ViewGroup mParentView;

    public void setAdRequestId(int adRequestId) {
        this.mAdRequestId = adRequestId;
    }

    /**
     * Resets only mIsTimeOut. mIsRequestDown and mIsDealDown are reset by release, so release is
     * expected to run between cycles.
     */
    public void requestOpenScreenAd(int timeOut, RequestCallback requestCallback) {
        this.mRequestCallback = requestCallback;
        this.mIsTimeOut = false;
        Log.d(TAG, "requestOpenScreenAd : timeOut = " + timeOut);
        // Clamps the timeout to 3000..10000 ms. For example, 1500 becomes 3000, 15000 becomes
        // 10000, and 5000 is kept.
        if (timeOut < 3 * 1000) {
            timeOut = 3 * 1000;
        } else if (timeOut > 10 * 1000) {
            timeOut = 10 * 1000;
        }
        mRequestTimer.startTimer(timeOut, mRequestTimeOutCallBack);
        OpenScreenAdRequestBuilder builder = new OpenScreenAdRequestBuilder();
        RequestInfo requestInfo = builder.build();
        LogUtil.d("OpenScreenRepository", "init:" + new Gson().toJson(requestInfo));
        OpenScreenRepository.getInstance()
                .requestAd(requestInfo)
                .subscribe(new SingleObserver<OpenScreenAdEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(OpenScreenAdEntity result) {
                        LogUtil.d("OpenScreenRepository", "onSuccess" + new Gson().toJson(result));
                        // The repository list is replaced only when the response carries
                        // data.adSeq. dealAdInfo reads the list back from the repository, not from
                        // result.
                        if (result != null && result.data!=null && result.data.adSeq!=null){
                            OpenScreenRepository.getInstance().setAdList(result.data.adSeq);
                        }
                        if(result != null){
                            // The request report sends the server status together with a JSON
                            // array of the ad ids. A null result is reported as a failure with
                            // status "-1".
                            UploadUtils.uploadSdkAdRequest(true,String.valueOf(result.status),OpenScreenRepository.getInstance().getAdIdList());
                        }else{
                            UploadUtils.uploadSdkAdRequest(false,"-1","");
                        }
                        Worker.ui(() -> {
                            handleAdResponse(true);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("OpenScreenRepository", "onError" + e.getMessage());
                        Worker.ui(() -> {
                            handleAdResponse(false);
                        });
                        // Any transport or parse error is reported with the fixed status "404",
                        // whatever the actual cause.
                        UploadUtils.uploadSdkAdRequest(false,"404","");
                    }
                });
    }

    public void playAd(int timeOut, ViewGroup parentView, AdEventCallback adCallback) {
        this.mAdCallback = adCallback;
        // A GONE container is switched to INVISIBLE so it takes part in layout. checkNeedExpose
        // only accepts VISIBLE, so no exposure is reported until the caller makes the container
        // visible.
        if (parentView != null && View.GONE == parentView.getVisibility()) {
            parentView.setVisibility(View.INVISIBLE);
        }
        this.mParentView = parentView;
        showAd(mAdBitmap);
    }

    /**
     * The cleanup runs through Worker.ui. It resets every flag but mIsTimeOut, which the next
     * requestOpenScreenAd resets, so a response that arrives after a timeout is never shown.
     */
    public void release() {
        Worker.ui(() -> {
            if (mParentView != null) {
                if (mAdView != null) {
                    mParentView.removeView(mAdView);
                    mAdView.release();
                    mAdView = null;
                }
                if (mWebView != null) {
                    mParentView.removeView(mWebView);
                    mWebView = null;
                }
                mParentView.setOnKeyListener(null);
                mParentView = null;
            }
            this.mAdInfo = null;
            this.mAdList = null;
            this.mIsRequestDown = false;
            this.mIsDealDown = false;
            this.mIsMatch = false;
            this.mAdBitmap = null;
            OpenScreenFileDownLoad.getInstance().syncOpenScreenAdList();
        });
    }

    /**
     * Acts only on video ads. It reads the file path before and after saving the
     * "open_screen_ad_is_sdcard" preference, and copies the file only when the two paths differ.
     * Every exception is printed and swallowed.
     */
    public void copyFileToStorage() {
        if (mAdInfo != null) {
            String playAdType = mAdInfo.getAdType();
            Log.d(TAG, "copyFileToStorage : playAdType = " + playAdType);
            if (AdDefine.VIDEO.equals(playAdType)) {
                try {
                    String oktFilePath = OpenScreenFileDownLoad.getInstance().getAdFilePath(mAdInfo);
                    PreferencesManager.getInstance().saveData("open_screen_ad_is_sdcard", true);
                    String filePath = OpenScreenFileDownLoad.getInstance().getAdFilePath(mAdInfo);
                    if (!oktFilePath.equals(filePath)) {
                        copyFile(new File(oktFilePath), new File(filePath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Try-with-resources closes both streams,
     * and an existing dest file is overwritten.
     */
    private static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * 素材曝光上报
     */
    public void uploadExposeInfo() {
        LogUtil.d(TAG, "uploadExposeInfo start");
        // Reports are sent only while the container is VISIBLE. The call needs mAdInfo and
        // mParentView to be non-null.
        boolean needExpose = checkNeedExpose();
        if (!needExpose) {
            return;
        }
        LogUtil.d(TAG, "uploadExposeInfo successfully");
        List<Integer> adPuttingList = new ArrayList<>();
        // The exposure counter, the view report and the third-party monitor all receive the single
        // adPuttingId of the chosen ad.
        adPuttingList.add(mAdInfo.adPuttingId);
        AdHttpRequests.uploadExposeCount(adPuttingList, null);
        UploadUtils.uploadAdView(mAdInfo.adPuttingId, true, false, mIsMatch);
        MonitorUtils.monitorExposure(mAdInfo);
    }

    public void uploadExposeEnd(boolean isFinish) {
        LogUtil.d(TAG, "uploadExposeEnd start");
        boolean needExpose = checkNeedExpose();
        if (!needExpose) {
            return;
        }
        // Uses mAdId rather than mAdInfo because the listener calls this right after release,
        // which clears mAdInfo. isFinish is true only from onAdFinish.
        UploadUtils.uploadAdView(mAdId, false, isFinish, mIsMatch);
    }

    private void uploadClickInfo() {
        List<Integer> adPuttingList = new ArrayList<>();
        adPuttingList.add(mAdInfo.adPuttingId);
        MonitorUtils.monitorClick(mAdInfo);
    }

    private boolean checkNeedExpose() {
        // Only View.VISIBLE counts. INVISIBLE and GONE both suppress exposure reports.
        if (mParentView.getVisibility() != View.VISIBLE) {
            LogUtil.d(TAG, "checkNeedExpose failed for adContainer is not visible");
            return false;
        }
        return true;
    }

    private boolean isCover(View view) {
        Rect re = new Rect();
        boolean isVisible = view.getGlobalVisibleRect(re);
        if (isVisible && (re.width() > view.getMeasuredWidth() && re.height() > view.getMeasuredHeight())) {
            return !isVisible;
        }
        return false;
    }

    /**
     * This fires once the clamped timeout elapses. If no response has arrived, it reports a
     * request timeout. If a response arrived but showAd() has not run, it reports a show timeout.
     * After showAd() it does nothing. mIsTimeOut stays true until the next request.
     */
    private BaseTimer.TimerCallBack mRequestTimeOutCallBack = new BaseTimer.TimerCallBack() {
        @Override
        public void callback() {
            mIsTimeOut = true;
            if (mIsRequestDown) {
                if (!mIsDealDown) {
                    hasNoAd("show time out");
                }
            } else {
                hasNoAd("request time out");
            }
        }
    };
    private OpenScreenFileDownLoad.AdDownloadCallback mAdDownloadCallback = new OpenScreenFileDownLoad.AdDownloadCallback() {
        @Override
        public void onBitMap(Bitmap bitmap) {
            // A bitmap that arrives after the timer has fired is dropped, and the caller gets a
            // failure instead of a success.
            if (!mIsTimeOut) {
                if (bitmap != null) {
                    mAdBitmap = bitmap;
                    Log.d(TAG, "picture load success, show ad");
                    if (mRequestCallback != null) {
                        // For a downloaded picture, success is reported only here, once the bitmap
                        // exists. The matched-file path reports success in dealAdInfo.
                        mRequestCallback.onRequestSuccess(mAdRequestId);
                    }
                } else {
                    hasNoAd("picture load fail");
                }
            } else {
                hasNoAd("picture load timeout");
            }
        }
    };

    /**
     * 处理素材信息
     */
    private void dealAdInfo() {
        mAdList = OpenScreenRepository.getInstance().getAdList();
        if (mAdList == null || mAdList.size() <= 0) {
            hasNoAd("has no ad list");
            return;
        }
        matchLocalAd();
        if (mAdInfo == null) {
            hasNoAd("has no ad");
            return;
        }
        // Example: with list [video V without file], matchLocalAd picks V with mIsMatch false, so
        // the cycle fails here.
        if (!mIsMatch && mAdInfo.getAdType().equals(AdDefine.VIDEO)) {
            hasNoAd("has no match ad and pitcher ad");
            return;
        }
        if (mIsTimeOut) {
            hasNoAd("deal ad time out");
            return;
        }
        if (mIsMatch) {
            if (mRequestCallback != null) {
                mRequestCallback.onRequestSuccess(mAdRequestId);
            }
        } else {
            OpenScreenFileDownLoad.getInstance().downLoadByte(mAdInfo, mAdDownloadCallback);
        }
    }

    private Bitmap getLocalPicAD(String picPathFromSD) {
        Bitmap bitmap = null;
        try {
            // Returns null when the file is missing or BitmapFactory cannot decode it.
            bitmap = BitmapFactory.decodeStream(new FileInputStream(picPathFromSD));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void hasNoAd(String errorTip) {
        Log.d(TAG, "hasNoAd : " + errorTip);
        if (mRequestCallback != null) {
            // The caller always receives the fixed text "hasNoAd". errorTip only goes to the log.
            mRequestCallback.onRequestFailed("hasNoAd");
        }
        // Every failure also re-syncs the ad list with the download manager.
        OpenScreenFileDownLoad.getInstance().syncOpenScreenAdList();
    }

    private void showAd(Bitmap bitmap) {
        // Set before the null checks, so a later timer callback will not report a show timeout
        // even when nothing was added.
        mIsDealDown = true;
        if (mAdInfo == null || mParentView == null) {
            return;
        }
        mAdView = new OpenScreenView(mParentView.getContext());
        // Forwards the container's key events to the ad view, so key presses handled by the ad
        // view reach it while it covers the container.
        mParentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return mAdView.dispatchKeyEvent(keyEvent);
            }
        });
        mParentView.addView(mAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String filePath = OpenScreenFileDownLoad.getInstance().getAdFilePath(mAdInfo);
        if (AdDefine.VIDEO.equals(mAdInfo.getAdType())) {
            mAdView.setDataInfo(mAdInfo, mOpenScreenAdListener);
            mAdView.playVideoAd(filePath);
        } else {
            mAdView.setDataInfo(mAdInfo, mOpenScreenAdListener);
            // A null bitmap means the ad matched a local file, so the picture is decoded from the
            // same path used to check the match.
            if (bitmap == null) {
                mAdView.playPictureAd(getLocalPicAD(filePath));
            } else {
                mAdView.playPictureAd(bitmap);
            }
        }
    }

    private OpenScreenAdListener mOpenScreenAdListener = new OpenScreenAdListener() {
        @Override
        public void onAdSkip() {
            Log.d(TAG, "onAdSkip");
            // Skip releases the views first, then notifies the caller, reports a non-jump click
            // and ends the exposure with isFinish false.
            release();
            if (mAdCallback != null) {
                mAdCallback.onSkip(mAdRequestId);
            }
            //上报点击，标识为人为跳过标识
            UploadUtils.uploadAdClick(mAdId,false);
            //上报素材曝光结束
            uploadExposeEnd(false);
        }

        @Override
        public void onAdJump() {
            Log.d(TAG, "onAdJump");
            // jumpAd may cover the ad with a web page. The click is reported as a jump whether or
            // not that page opened.
            jumpAd();
            if (mAdCallback != null) {
                mAdCallback.onJump(mAdRequestId);
            }
            //上报点击
            UploadUtils.uploadAdClick(mAdId,true);
        }

        @Override
        public void onAdJumpBack() {
            Log.d(TAG, "onAdJumpBack");
            // Reached when the web page opened by jumpAd returns. release removes both the web
            // view and the ad view.
            release();
        }

        @Override
        public void onAdStart() {
            Log.d(TAG, "onAdStart");
            if (mAdCallback != null) {
                mAdCallback.onStart(mAdRequestId);
            }
            //素材曝光上报
            uploadExposeInfo();
        }

        @Override
        public void onAdError(String error) {
            Log.d(TAG, "onAdError : " + error);
            release();
            // For video ads, copyFileToStorage runs after release has been requested and reads
            // mAdInfo.
            copyFileToStorage();
            if (mAdCallback != null) {
                mAdCallback.onError(mAdRequestId, error);
            }
            //上报素材曝光结束
            uploadExposeEnd(false);
        }

        @Override
        public void onAdFinish() {
            Log.d(TAG, "onAdFinish");
            release();
            if (mAdCallback != null) {
                mAdCallback.onComplete(mAdRequestId);
            }
            //上报素材曝光结束
            uploadExposeEnd(true);
        }
    };

    /**
     * Events raised by OpenScreenView and WebPageView. mOpenScreenAdListener implements it and
     * turns each event into caller callbacks and reports.
     */
    public interface OpenScreenAdListener {
        /**
         * 点击跳过
         */
        void onAdSkip();

        /**
         * 跳转
         */
        void onAdJump();

        /**
         * 跳转返回
         */
        void onAdJumpBack();

        /**
         * 广告开始播放
         */
        void onAdStart();

        /**
         * 广告播放错误，播放中断
         */
        void onAdError(String error);

        /**
         * 广告播放结束
         */
        void onAdFinish();

    }

    /**
     * Expects mAdInfo to be null on entry, as release leaves it. The first ad whose file exists
     * wins with mIsMatch true, and ads with an empty path are skipped. Otherwise the first picture
     * ad without a file is used, or failing that the first list entry. Example: for [V1 video no
     * file, P1 picture no file, P2 picture with file], P2 is chosen and matched. Without P2's
     * file, P1 is chosen with mIsMatch false.
     */
    private void matchLocalAd() {
        if (mAdList != null && mAdList.size() > 0) {
            OpenScreenAdEntity.AdInfo pitcherPictureAd = null;
            for (OpenScreenAdEntity.AdInfo adInfo : mAdList) {
                String filePath = OpenScreenFileDownLoad.getInstance().getAdFilePath(adInfo);
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    mAdInfo = adInfo;
                    mIsMatch = true;
                    break;
                }
                if (adInfo.getAdType().equals(AdDefine.PICTURE) && pitcherPictureAd == null) {
                    Log.d(TAG, "has replace picture ad");
                    pitcherPictureAd = adInfo;
                }
            }
            if (mAdInfo == null) {
                mIsMatch = false;
                if (pitcherPictureAd == null) {
                    mAdInfo = mAdList.get(0);
                } else {
                    mAdInfo = pitcherPictureAd;
                }
            }
            Log.d(TAG,"mIsMatch = "+mIsMatch);
        }
        if (mAdInfo!=null){
            mAdId = mAdInfo.adPuttingId;
        }
    }

    private void jumpAd() {
        // Opens the page only when getJumpStatus() is 1. The web view is stacked over the ad view
        // and gets the same listener, so its back event arrives as onAdJumpBack.
        if (mAdInfo != null && mAdInfo.getJumpStatus() == 1 && mParentView != null) {
            mWebView = new WebPageView(mParentView.getContext());
            mParentView.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWebView.setLoadUrl(mAdInfo.getLinkValue(), mOpenScreenAdListener);
            // The ad view stays attached under the web page until release removes it.
            mAdView.release();
        }
    }

    private void handleAdResponse(boolean success) {
        //处理请求结果
        Log.d(TAG, "mRequestOpenScreenAdFeedback : mIsTimeOut = " + mIsTimeOut);
        // Marked before the timeout check so the timer callback can tell a late response from a
        // missing one.
        mIsRequestDown = true;
        if (mIsTimeOut) {
            //已超时，仅同步素材列表
            OpenScreenFileDownLoad.getInstance().syncOpenScreenAdList();
        } else {
            //清除定时器
            mRequestTimer.killTimer();
            if (success) {
                dealAdInfo();
            } else {
                hasNoAd("request error");
            }
        }
    }

}
