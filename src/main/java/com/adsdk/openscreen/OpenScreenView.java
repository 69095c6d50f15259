/*
 * Shows one full-screen open-screen ad, either a video played through a MoreTvPlayer or a still
 * bitmap timed by a CountDownTimer, with a countdown badge, a skip hint and a logo drawn on top.
 * setDataInfo must run first because it stores the ad entity, the listener and the derived
 * duration and skip rules that later calls read. Countdown seconds come from the player's position
 * events or from the timer ticks, and both paths end in refreshTime, which keeps mRemainDuration
 * and the skip state. Key presses and playback outcomes are reported through OpenScreenAdListener
 * until release clears it.
 */
package com.adsdk.openscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.openscreen.dao.OpenScreenAdEntity;
import com.adsdk.util.FileTaskData;
import com.adsdk.util.LPUtils;
import com.adsdk.util.LoadBytesTask;
import com.adsdk.util.Res;
import com.adsdk.util.task.BaseRequest;
import com.adsdk.util.task.EventParams;
import com.belravex.ad.player.MoreTvPlayer;
import com.belravex.ad.player.MoreTvPlayerStore;
import com.belravex.ad.player.core.MediaEventCallback;

/**
 * desc: 开屏广告展示View
 */

public class OpenScreenView extends RelativeLayout {

    private static final String TAG = "OpenScreenView";
    private OpenScreenManager.OpenScreenAdListener mAdListener;
    private OpenScreenAdEntity.AdInfo mAdInfo;
    private FrameLayout mVideoAdLayout;
    private ImageView mPictureAdView;

    private TextView mTimeCountView;
    private RelativeLayout mSkipLayout;
    private TextView mSkipTimeView;
    private ImageView mLogoView;
    private RelativeLayout mTimeLayout;
    private CountDownTimer mCountDownTimer;

    /**
     * Ad length in whole seconds, taken from adDuration; the picture path raises it to 3 when it
     * is zero or negative.
     */
    private int mAdPlayDuration;
    /**
     * Seconds the viewer must watch before skipping; stays 0 when minDuration is not in the range
     * 1..mAdPlayDuration.
     */
    private int mSkipDuration = 0;
    /**
     * Last remaining-seconds value passed to refreshTime; position events compare against it so
     * the shown countdown never goes up.
     */
    private int mRemainDuration = 0; // 广告剩余时长
    private boolean mIsSkip = false;
    private boolean mIsLink = false;
    private boolean mIsInternal; // 是否SDK程序内部自定义广告

    /**
     * Once set by a play error, every later player event is ignored.
     */
    private boolean mIsVideoError = false;
    private boolean mVideoPlayStart;
    private boolean mIsVideoPlayComplete = false;
    /**
     * Stays true until setSkipTime gets a non-positive value; isCanSkip is its negation, so when
     * skipping is disabled the right key never triggers a skip.
     */
    private boolean mIsNeedRefreshSkipTime = true;
    private boolean mIsSkipTime = false;

    private MoreTvPlayer mPlayer;
    private MediaEventCallback mMediaEventCallback = new MediaEventCallback() {
        @Override
        public void onPlayEvent(int type, Bundle bundle) {
            // After an error no start, finish or countdown updates are sent, so the listener sees
            // onAdError as the last event.
            if (mIsVideoError) {
                Log.d(TAG, "mediaEventCallback video play error has occurred");
                return;
            }
            switch (type) {
                case MediaEventCallback.EVENT_MEDIA_STARTPLAY:
                    Log.d(TAG, "mediaEventCallback EVENT_MEDIA_STARTPLAY");
                    mVideoPlayStart = true;
                    if (mAdListener != null) {
                        mAdListener.onAdStart();
                    }
                    break;
                case MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE:
                    // Completion may already have been reported by the position check below; the
                    // flag makes onAdFinish fire at most once.
                    if (!mIsVideoPlayComplete) {
                        Log.d(TAG, "mediaEventCallback PLAY_COMPLETE");
                        mIsVideoPlayComplete = true;
                        if (mAdListener != null) {
                            mAdListener.onAdFinish();
                        }
                    }
                    break;
                case MediaEventCallback.EVENT_MEDIA_PREPARED:
                    Log.d(TAG, "mediaEventCallback EVENT_MEDIA_PREPARED");
                    // The video layout starts INVISIBLE and is shown only once the source is
                    // prepared, then the countdown starts at the full duration.
                    mVideoAdLayout.setVisibility(VISIBLE);
                    showAdInfo();
                    mRemainDuration = mAdPlayDuration;
                    refreshTime(mAdPlayDuration);
                    break;
                case MediaEventCallback.EVENT_MEDIA_PLAY_ERROR:
                    mIsVideoError = true;
                    String errMsg = "";
                    if (bundle != null) {
                        // String.valueOf turns a missing "BIString" entry into the text "null"
                        // rather than failing.
                        errMsg = String.valueOf(bundle.get("BIString"));
                    }
                    Log.d(TAG, "004-001-0015-" + errMsg);
                    if (mAdListener != null) {
                        mAdListener.onAdError(errMsg);
                    }
                    break;
                case MediaEventCallback.EVENT_MEDIA_POSITION_CHANGED: {
                    long currentTime = bundle.getLong("time");
                    Log.d(TAG, "mediaEventCallback EVENT_MEDIA_POSITION_CHANGED, currentTime = " + currentTime);
                    // Position is in milliseconds and is rounded to the nearest second, e.g. 4600
                    // ms gives 5.
                    int tmpTime = (int) Math.round(currentTime / 1000.0);
                    Log.d(TAG, "mediaEventCallback EVENT_MEDIA_POSITION_CHANGED, tmpTime = " + tmpTime);
                    // getPlayDuration is the elapsed second already displayed (duration minus
                    // remaining), so an event in the same second is dropped; with duration 15 and
                    // remaining 10, a position of 5200 ms rounds to 5 and returns.
                    if (tmpTime == getPlayDuration()) {
                        return;
                    }
                    // Example: duration 15, position 4600 ms gives tmpTime 5 and remainTime 10;
                    // since 10 is not above the stored 15, the badge is refreshed to 10.
                    int remainTime = (mAdPlayDuration - tmpTime);
                    if (mRemainDuration > 0) {
                        if (remainTime > mRemainDuration) {
                            return;
                        }
                    }
                    // Reaching the full ad length counts as completion even if the player never
                    // sends PLAY_COMPLETE.
                    if (currentTime >= mAdPlayDuration * 1000 && !mIsVideoPlayComplete) {
                        Log.d(TAG, "mediaEventCallback EVENT_MEDIA_POSITION_CHANGED time finish");
                        mIsVideoPlayComplete = true;
                        if (mAdListener != null) {
                            mAdListener.onAdFinish();
                        }
                        return;
                    }
                    // Player callbacks may arrive off the UI thread, so the text update is posted
                    // to this view's message queue.
                    post(new RefreshTime(remainTime));
                    break;
                }
                default:
                    break;
            }
        }
    };

    public OpenScreenView(Context context) {
        super(context);
        initView(context);
    }

    public OpenScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OpenScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must be called before either play method; a null adInfo only replaces the listener and
     * leaves the previous duration and flags untouched.
     */
    public void setDataInfo(OpenScreenAdEntity.AdInfo adInfo, OpenScreenManager.OpenScreenAdListener listener) {
        mAdListener = listener;
        mAdInfo = adInfo;
        if (mAdInfo != null) {
            mAdPlayDuration = mAdInfo.adDuration;
            Log.d(TAG, "mAdPlayDuration = " + mAdPlayDuration);
            mIsInternal = "internal".equals(mAdInfo.getCreativeType());
            mIsSkip = mAdInfo.supportSkip == 1;
            mIsLink = mAdInfo.getJumpStatus() == 1;
            // Example: duration 15 and minDuration 5 gives a 5-second skip delay; minDuration 20
            // turns skipping off; minDuration 0 keeps mSkipDuration 0, so skipping is allowed from
            // the first refresh.
            if (mAdInfo.minDuration > 0 && mAdInfo.minDuration <= mAdPlayDuration) {
                mSkipDuration = mAdInfo.minDuration;
            } else if (mAdPlayDuration < mAdInfo.minDuration) {
                mIsSkip = false;
            }
            // Takes focus so dispatchKeyEvent below receives the remote's key presses.
            requestFocus();
        }
    }

    public void playVideoAd(String videoUrl) {
        Log.d(TAG, "playVideoAd : videoUrl = " + videoUrl);
        // The player is built with the application context and renders into mVideoAdLayout; all
        // progress comes back through mMediaEventCallback.
        mPlayer = MoreTvPlayerStore.getPlayer(getContext().getApplicationContext(), mVideoAdLayout, mMediaEventCallback, null, MoreTvPlayer.PlayerTypes.NATIVE_PLAYER);
        mPlayer.setBoundary(0, 0, LPUtils.convertIn(1920), LPUtils.convertIn(1080));
        mPlayer.setPlayTimeout(3000L, 2000L);
        mPlayer.playVideoSource(videoUrl, 0L, false);
    }

    /**
     * The bitmap path reports onAdStart at once, since no player prepare step exists, and lets the
     * CountDownTimer drive the countdown and completion.
     */
    public void playPictureAd(Bitmap bitmap) {
        Log.d(TAG, "playPictureAd");
        mVideoAdLayout.setVisibility(GONE);
        mPictureAdView.setVisibility(VISIBLE);
        mPictureAdView.setImageBitmap(bitmap);
        if (mAdPlayDuration <= 0) {
            mAdPlayDuration = 3;
        }
        showAdInfo();
        if (mAdListener != null) {
            mAdListener.onAdStart();
        }

        // Ticks every 100 ms; convertTime rounds the remaining milliseconds up to seconds, so the
        // badge changes once per second.
        mCountDownTimer = new CountDownTimer(mAdPlayDuration * 1000, 100) {

            @Override
            public void onTick(long l) {
                Log.d(TAG, "onTick : l = " + l);
                refreshTime(convertTime(l));
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "ad play onFinish");
                if (mAdListener != null) {
                    mAdListener.onAdFinish();
                }
            }

        };
        mCountDownTimer.start();

    }

    /**
     * True only after the skip countdown has reached zero, which requires mIsSkip to have been set
     * in setDataInfo.
     */
    public boolean isCanSkip() {
        return !mIsNeedRefreshSkipTime;
    }

    public void pauseVideoAd() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Clears the listener last, so a pending timer finish or player event after this call no
     * longer reaches the caller.
     */
    public void release() {
        mTimeLayout.setVisibility(GONE);
        mSkipLayout.setVisibility(GONE);
        mLogoView.setVisibility(GONE);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
        mPictureAdView.setImageResource(android.R.color.transparent);
        mAdListener = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; key-up and other keys go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isCanSkip() && mAdListener != null) {
                        mAdListener.onAdSkip();
                    }
                    // The right key is consumed even when skipping is not yet allowed, so it never
                    // moves focus out of the ad.
                    return true;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Jumping is offered only for entries whose jump status is 1; the key is
                    // consumed in every case.
                    if (mAdInfo != null && mAdInfo.getJumpStatus() == 1 && mAdListener != null) {
                        mAdListener.onAdJump();
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void showAdInfo() {
        if (mAdInfo == null) {
            return;
        }
        // Internal ads show no countdown badge; the skip hint depends only on mIsSkip.
        if (!mIsInternal) {
            mTimeLayout.setVisibility(VISIBLE);
        }
        if (mIsSkip) {
            mSkipLayout.setVisibility(VISIBLE);
        }

        if (1 == mAdInfo.supportSdkLogo) { // 显示SDK内置logo
            mLogoView.setVisibility(VISIBLE);
            Res.setViewBitmap(mLogoView, "img_logo.png");
        } else if (2 == mAdInfo.supportSdkLogo && !TextUtils.isEmpty(mAdInfo.sdkLogoUrl)) { // 显示SDK外置logo
            FileTaskData taskData = new FileTaskData();
            taskData.urlString = mAdInfo.sdkLogoUrl;
            BaseRequest.execute(taskData, new EventParams.IFeedback() {
                @Override
                public <T> void processFeedback(int code, String msg, boolean success, T feedback) {
                    if (success && feedback instanceof FileTaskData) {
                        try {
                            FileTaskData fileTaskData = (FileTaskData) feedback;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(fileTaskData.bytes, 0, fileTaskData.bytes.length);
                            if (bitmap != null) {
                                mLogoView.setVisibility(VISIBLE);
                                mLogoView.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            // no impl
                        }
                    }
                }
            }, new LoadBytesTask());
        }
    }

    /**
     * Children are added in drawing order: picture, video, countdown badge, skip hint and logo, so
     * the overlays sit above both ad surfaces.
     */
    private void initView(Context context) {
        setFocusable(true);

        mPictureAdView = new ImageView(context);
        mPictureAdView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams pictureViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPictureAdView.setLayoutParams(pictureViewParams);
        mPictureAdView.setVisibility(GONE);
        addView(mPictureAdView);

        mVideoAdLayout = new FrameLayout(context);
        LayoutParams vParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoAdLayout.setLayoutParams(vParams);
        mVideoAdLayout.setVisibility(INVISIBLE);
        addView(mVideoAdLayout);

        mTimeLayout = new RelativeLayout(context);
        LayoutParams timeParams = new LayoutParams(LPUtils.convertIn(190), LPUtils.convertIn(80));
        timeParams.rightMargin = LPUtils.convertIn(60);
        timeParams.topMargin = LPUtils.convertIn(60);
        timeParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mTimeLayout.setLayoutParams(timeParams);
        mTimeLayout.setVisibility(GONE);
        int roundRadius = LPUtils.convertIn(40);
        // Eight values give an x and y radius for each of the four corners, so the badge is fully
        // rounded.
        float[] topRightLeftRadius = new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius}; // open_screen 四个圆角
        RoundRectShape topRightLeftRoundRectShape = new RoundRectShape(topRightLeftRadius, null, null);
        ShapeDrawable s = new ShapeDrawable(topRightLeftRoundRectShape);
        // Alpha B2 makes the badge background a semi-transparent black.
        s.getPaint().setColor(Color.parseColor("#B2000000"));
        s.getPaint().setAntiAlias(true);
        s.getPaint().setStyle(Paint.Style.FILL); //设置填充式样
        mTimeLayout.setBackgroundDrawable(s);
        addView(mTimeLayout);

        mTimeCountView = new TextView(context);
        LayoutParams timeCountParams = new LayoutParams(LayoutParams.MATCH_PARENT, LPUtils.convertIn(80));
        timeCountParams.addRule(CENTER_IN_PARENT);
        mTimeCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LPUtils.convertIn(36));
        mTimeCountView.setGravity(Gravity.CENTER);
        mTimeCountView.setTextColor(Color.WHITE);
        mTimeLayout.addView(mTimeCountView, timeCountParams);

        mSkipLayout = new RelativeLayout(context);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LPUtils.convertIn(80));
        // 286 equals the badge's 60 right margin plus its 190 width plus a 36 gap, placing the
        // skip hint just left of the countdown badge.
        skipParams.rightMargin = LPUtils.convertIn(286);
        skipParams.topMargin = LPUtils.convertIn(60);
        skipParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mSkipLayout.setLayoutParams(skipParams);
        mSkipLayout.setVisibility(GONE);
        addView(mSkipLayout);

        mSkipTimeView = new TextView(context);
        LayoutParams skipTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        skipTextParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        skipTextParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mSkipTimeView.setLayoutParams(skipTextParams);
        mSkipTimeView.setGravity(Gravity.CENTER_VERTICAL);
        mSkipTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LPUtils.convertIn(36));
        mSkipTimeView.setTextColor(Color.WHITE);
        mSkipTimeView.setShadowLayer(LPUtils.convertIn(3), 0, LPUtils.convertIn(2), Color.parseColor("#66FFFFFF"));
        mSkipTimeView.setText("按右键跳过广告");
        mSkipLayout.addView(mSkipTimeView);

        mLogoView = new ImageView(context);
        LayoutParams logoViewParams = new LayoutParams(LPUtils.convertIn(240), LPUtils.convertIn(80));
        logoViewParams.rightMargin = LPUtils.convertIn(50);
        logoViewParams.bottomMargin = LPUtils.convertIn(50);
        logoViewParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        logoViewParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mLogoView.setLayoutParams(logoViewParams);
        mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLogoView.setVisibility(VISIBLE);
        addView(mLogoView);
    }

    /**
     * Example: 2350 ms becomes 3 seconds; the result is capped at mAdPlayDuration so the first
     * tick never shows more than the ad length.
     */
    private int convertTime(long millis) {
        int time = (int) Math.ceil(millis * 0.001f);
        return time > mAdPlayDuration ? mAdPlayDuration : time;
    }

    /**
     * A positive value shows the seconds left before skipping; zero or less switches to the plain
     * hint and enables skipping for good.
     */
    private void setSkipTime(int time) {
        String text = "按右键跳过广告";
        if (time > 0) {
            text = time + " 秒后按右键跳过广告";
        } else {
            mIsNeedRefreshSkipTime = false;
        }
        mSkipTimeView.setText(text);
    }

    /**
     * The skip value is remaining time minus the watch-time limit: with duration 15 and skip delay
     * 5, remaining 15 shows 5 seconds, and remaining 10 reaches 0 and unlocks skipping.
     */
    private void refreshTime(int time) {
        Log.d(TAG, "refreshTime : time = " + time);
        if (mIsSkipTime && mIsNeedRefreshSkipTime) {
            setSkipTime(time);
        } else {
            if (!mIsInternal) {
                mTimeCountView.setText(String.format("广告 %s", time));
            }
            if (mIsSkip && mIsNeedRefreshSkipTime) {
                setSkipTime(time - mAdPlayDuration + mSkipDuration);
            }
        }
        mRemainDuration = time;
    }

    private int getPlayDuration() {
        // Elapsed seconds are the duration minus the last shown remaining time, clamped at 0; a
        // non-positive duration yields 0.
        int playDuration = mAdPlayDuration > 0 ? mAdPlayDuration - mRemainDuration : 0;
        return playDuration < 0 ? 0 : playDuration;
    }

    /**
     * Carries one remaining-seconds value to the UI thread; it does nothing once the video has
     * completed and never shows less than 1.
     */
    private class RefreshTime implements Runnable{
        private int mShowTime;

        private RefreshTime(int showTime) {
            mShowTime = showTime;
        }

        @Override
        public void run() {
            if (!mIsVideoPlayComplete) {
                if (mShowTime < 1) {
                    mShowTime = 1;
                }
                refreshTime(mShowTime);
            }
        }
    };
}
