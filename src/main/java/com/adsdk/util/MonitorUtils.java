/*
 * Fires ad tracking requests for one ad. Each entry in the ad's monitor list supplies either its
 * exposure code or its click code, and the two public entry points differ only in which field they
 * read. Each non-empty code goes to the shared private monitor method, which passes it through
 * HQCaesar.decrypt and requests the resulting URL through MonitorRepository. The outcome of each
 * request is only logged.
 */
package com.adsdk.util;

import android.text.TextUtils;

import com.adsdk.LogUtil;
import com.adsdk.count.MonitorRepository;
import com.adsdk.openscreen.dao.OpenScreenAdEntity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

/**
 * 广告监测
 *
 */

public class MonitorUtils {
    private static final String TAG = "MonitorUtils";

    public static void monitorExposure(OpenScreenAdEntity.AdInfo mAdInfo) {
        if (mAdInfo != null && mAdInfo.monitorList != null) {
            for (OpenScreenAdEntity.AdMonitor mAdMonitor : mAdInfo.monitorList) {
                if (mAdMonitor != null) {
                    if (!TextUtils.isEmpty(mAdMonitor.monitorCode)) {
                        monitor(mAdMonitor.monitorCode);
                    }
                }
            }
        }
    }

    public static void monitorClick(OpenScreenAdEntity.AdInfo mAdInfo) {
        if (mAdInfo != null && mAdInfo.monitorList != null) {
            for (OpenScreenAdEntity.AdMonitor mAdMonitor : mAdInfo.monitorList) {
                if (mAdMonitor != null) {
                    if (!TextUtils.isEmpty(mAdMonitor.monitorCodeClick)) {
                        monitor(mAdMonitor.monitorCodeClick);
                    }
                }
            }
        }
    }

    /**
     * A code whose decrypted result is empty is skipped without a request. Success or failure is
     * logged with the still-encoded value and is not retried or reported to the caller.
     */
    private static void monitor(final String encryptUrl) {
        String url = HQCaesar.decrypt(encryptUrl);
        if (!TextUtils.isEmpty(url)) {
            // The Disposable handed to onSubscribe is not kept, so a request started here cannot
            // be cancelled from this class.
            MonitorRepository.getInstance().monitor(url).subscribe(new SingleObserver<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(ResponseBody responseBody) {
                    LogUtil.d(TAG, "onSuccess:" + encryptUrl);
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.d(TAG, "onError:" + encryptUrl);
                }
            });
        }
    }
}
