/*
 * Implements the SDK's public ad interface: init runs a chain of network calls, and ad requests
 * and playback go to the open-screen manager. init stores the context, app credentials and
 * preferences, then starts location. A location success starts auth, and an auth success starts
 * requestConfig. Each step reports its own failure through the InitCallback and stops the chain
 * there. requestConfig can schedule itself to repeat, and releaseSdk disposes that periodic
 * subscription along with the managers.
 */
package com.adsdk.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.adsdk.LogUtil;
import com.adsdk.adInterface.AdEventCallback;
import com.adsdk.adInterface.IAdInterface;
import com.adsdk.adInterface.InitCallback;
import com.adsdk.adInterface.RequestCallback;
import com.adsdk.auth.AuthRepository;
import com.adsdk.auth.dao.AuthEntity;
import com.adsdk.config.ConfigRepository;
import com.adsdk.config.dao.ConfigEntity;
import com.adsdk.entity.RequestInfo;
import com.adsdk.location.LocationRepository;
import com.adsdk.location.dao.LocationEntity;
import com.adsdk.openscreen.OpenScreenManager;
import com.adsdk.riki.RikiManager;
import com.adsdk.update.UpdateManager;
import com.adsdk.upload.UploadUtils;
import com.adsdk.upload.scene.BIControl;
import com.adsdk.util.CommonUtil;
import com.adsdk.util.ConfigUtils;
import com.adsdk.util.DevUtils;
import com.adsdk.util.LPUtils;
import com.adsdk.util.PreferencesManager;
import com.adsdk.util.RequestBuilder;
import com.adsdk.util.Res;
import com.adsdk.util.Worker;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AdInterfaceImpl implements IAdInterface {

    private static final String TAG = "AdInterfaceImpl";

    /**
     * Counts accepted ad requests. Each request that passes both switches gets the next value,
     * starting at 1, before the request begins.
     */
    private int mAdRequestId = 0;
    /**
     * Holds the periodic config refresh started by requestConfig. It is replaced on each config
     * response with a positive interval and disposed by releaseSdk.
     */
    private Disposable mConfigLoopDisposable;

    /**
     * Only forwards the given asset manager to Res.
     */
    public void setPluginAssetManager(AssetManager am){
        Res.setPluginAssetManager(am);
    }

    @Override
    public void init(Context context, String appId, String appSecret, InitCallback initCallback) {

        LogUtil.d(TAG, "init sdkVersion:" + ConfigUtils.getSdkVersion());

        /**
         * statistics init
         */
        CommonUtil.setContext(context);
        // The context is stored before these setup calls and before the network chain, which later
        // reads it back through CommonUtil.getContext when starting Riki.
        BIControl.init(context);
        DevUtils.setAppId(appId);
        DevUtils.setAppSecret(appSecret);
        PreferencesManager.getInstance().init(context);
        CommonUtil.initAdDomainList();
        // A fixed 1920 by 1080 size is passed to LPUtils as the width and height, not a measured
        // screen size.
        double deviceWidth = 1920.0;
        double deviceHeight = 1080.0;
        LPUtils.init(context, deviceWidth, deviceHeight);

        // Starts the asynchronous chain location, auth, requestConfig. init returns before any of
        // them finishes, and the callback is invoked later from the observers below.
        location(initCallback);

    }

    @Override
    public void requestAd(String adPlace, int requestTimeout, RequestCallback requestCallback) {
        LogUtil.d(TAG, String.format("requestAd adPlace:%s, requestTimeout:%s", adPlace, requestTimeout));
        // A closed SDK switch or a closed ad place switch reports a failure.
        Worker.immediate(() -> {
            boolean sdkSwitch = ConfigUtils.getSdkSwitch();
            LogUtil.d(TAG, String.format("requestAd sdkSwitch:%s", sdkSwitch));
            if (sdkSwitch) {
                boolean adPlaceSwitch = ConfigUtils.getAdPlaceSwitch(adPlace);
                LogUtil.d(TAG, String.format("requestAd adPlaceSwitch:%s", adPlaceSwitch));
                if (adPlaceSwitch) {
                    // The counter is raised and set on the manager before requesting, so the
                    // request runs with the new id; the second accepted request uses id 2.
                    mAdRequestId++;
                    OpenScreenManager.getInstance().setAdRequestId(mAdRequestId);
                    OpenScreenManager.getInstance().requestOpenScreenAd(requestTimeout, requestCallback);
                } else if (requestCallback != null) {
                    requestCallback.onRequestFailed("requestAndPlayAd: ad place switch is close");
                }
            } else {
                if (requestCallback != null) {
                    requestCallback.onRequestFailed("requestAndPlayAd: ad switch is close");
                }
            }
        });
    }

    @Override
    public void playAd(int adId, ViewGroup viewGroup, AdEventCallback adEventCallback) {
        LogUtil.d(TAG, "playAd:" + adId);
        // Delegates straight to the manager without checking the SDK or ad place switches.
        OpenScreenManager.getInstance().playAd(adId, viewGroup, adEventCallback);
    }

    @Override
    public boolean handleKeyEvent(int adId, KeyEvent event) {
        LogUtil.d(TAG, String.format("handleKeyEvent adId:%s, event action:%s, keyCode:%s", adId, event.getAction(), event.getKeyCode()));
        boolean handleKeyEvent = false;

        return handleKeyEvent;
    }

    @Override
    public void cancelAd(int adId) {
        LogUtil.d(TAG, "cancelAd:" + adId);
    }

    @Override
    public void releaseAd(int adId) {
        LogUtil.d(TAG, "releaseAd:" + adId);
    }

    @Override
    public void releaseSdk() {
        LogUtil.d(TAG, "releaseSdk");
        // Releases the open-screen, Riki and update managers, then stops the config timer so no
        // further requestConfig(null) calls are scheduled.
        OpenScreenManager.getInstance().release();
        RikiManager.getInstance().release();
        UpdateManager.getInstance().release();
        if (mConfigLoopDisposable != null && !mConfigLoopDisposable.isDisposed()) {
            mConfigLoopDisposable.dispose();
        }
    }

    private void location(InitCallback initCallback) {
        new LocationRepository().location().subscribe(new SingleObserver<LocationEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(LocationEntity locationEntity) {
                LogUtil.d(TAG, "location onSuccess:" + new Gson().toJson(locationEntity));
                // A response without data counts as a failure just like a network error: the
                // callback is told, a failed init is uploaded, and auth is not started.
                if (locationEntity == null || locationEntity.data == null) {
                    if (initCallback != null) {
                        initCallback.onInitFailed("location failed");
                    }
                    UploadUtils.uploadInit(false);
                    return;
                }

                // The location data is stored before auth starts, so the auth request built in
                // auth is created after it is set.
                DevUtils.setLocationInfo(locationEntity.data);
                auth(initCallback);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "location onError:" + e.getMessage());
                if (initCallback != null) {
                    initCallback.onInitFailed("location failed:" + e.getMessage());
                }
                UploadUtils.uploadInit(false);
            }
        });
    }

    private void auth(InitCallback initCallback) {
        AuthRepository authRepository = new AuthRepository();
        RequestInfo requestInfo = new RequestBuilder().build();
        LogUtil.d(TAG, "auth requestInfo:" + new Gson().toJson(requestInfo));
        authRepository.auth(requestInfo).subscribe(new SingleObserver<AuthEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AuthEntity authEntity) {
                // the token is left out of the log
                LogUtil.d(TAG, "auth onSuccess, suid:"
                        + (authEntity != null && authEntity.data != null ? authEntity.data.suid : null));
                if (authEntity == null || authEntity.data == null) {
                    if (initCallback != null) {
                        initCallback.onInitFailed("auth failed");
                    }
                } else {
                    // suid and token are stored before requestConfig is called, so the config
                    // request is built after both are set.
                    DevUtils.setSuid(authEntity.data.suid);
                    DevUtils.setToken(authEntity.data.token);
                    requestConfig(initCallback);
                }
                // Uploads the auth outcome, true only when data arrived. It runs before the config
                // result is known, so a later config failure does not change what was uploaded.
                UploadUtils.uploadInit(authEntity != null && authEntity.data != null);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "auth onError:" + e.getMessage());
                if (initCallback != null) {
                    initCallback.onInitFailed("auth failed:" + e.getMessage());
                }
                UploadUtils.uploadInit(false);
            }
        });
    }

    private void requestConfig(InitCallback initCallback) {
        ConfigRepository configRepository = new ConfigRepository();
        RequestInfo requestInfo = new RequestBuilder().build();
        LogUtil.d(TAG, "requestConfig requestInfo:" + new Gson().toJson(requestInfo));
        configRepository.config(requestInfo).subscribe(new SingleObserver<ConfigEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ConfigEntity configEntity) {
                LogUtil.d(TAG, "requestConfig onSuccess:" + new Gson().toJson(configEntity));
                // The response is handed to ConfigUtils before the null check, so a response
                // without data still reaches setConfigInfo.
                ConfigUtils.setConfigInfo(configEntity);
                if (configEntity == null || configEntity.data == null) {
                    if (initCallback != null) {
                        initCallback.onInitFailed("requestConfig failed");
                    }
                } else {
                    // Only the call from auth carries a callback. Periodic refreshes pass null, so
                    // their results reach no caller, and onInitSuccess fires at most once per init
                    // chain.
                    if (initCallback != null) {
                        initCallback.onInitSuccess();
                    }
                    // The update check starts on every config response with data, including each
                    // successful periodic refresh.
                    UpdateManager.getInstance().startCheck();
                }
                // The Riki switch is applied on every response, even one without data, using
                // whatever ConfigUtils reports after the store above.
                if (ConfigUtils.getRikiSwitch()) {
                    RikiManager.getInstance().start(CommonUtil.getContext(), ConfigUtils.getRikiDomain());
                } else {
                    RikiManager.getInstance().stop();
                }
                // With a positive interval the running timer is disposed and a new one is created,
                // so the next refresh comes a full interval after this response. For example, with
                // 30 requestConfig(null) runs 30 minutes later, and its own response restarts the
                // timer again. Zero or a negative value leaves any existing timer running.
                int configLoopInterval = ConfigUtils.getConfigLoopInterval();
                if (configLoopInterval > 0) {
                    if (mConfigLoopDisposable != null && !mConfigLoopDisposable.isDisposed()) {
                        mConfigLoopDisposable.dispose();
                    }
                    mConfigLoopDisposable = Observable.interval(configLoopInterval, TimeUnit.MINUTES)
                            .subscribe(aLong -> requestConfig(null));
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network error leaves the stored config, the Riki state and any running timer
                // unchanged, and nothing is uploaded here.
                LogUtil.d(TAG, "requestConfig onError:" + e.getMessage());
                if (initCallback != null) {
                    initCallback.onInitFailed("requestConfig failed:" + e.getMessage());
                }
            }
        });
    }

}
