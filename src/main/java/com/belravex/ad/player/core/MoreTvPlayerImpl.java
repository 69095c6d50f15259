/*
 * Wraps a MediaListPlayer and relays its events to the caller's MediaEventCallback after updating
 * local state. Start and buffering events arm or stop a LoadAction watchdog, start and end events
 * switch position polling on or off, and a buffering count enforces the optional limit. Polling
 * and error reports run through a main-looper Handler, and the watchdog's own callback is moved
 * onto it before it touches the player. After destroy the player reference is null, so every
 * command becomes a no-op and queries return fixed defaults.
 */
package com.belravex.ad.player.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.belravex.ad.agent.MoreTvAgent;
import com.belravex.ad.log.PlayerLog;
import com.belravex.ad.player.MoreTvPlayer;
import com.belravex.ad.player.tools.LoadAction;
import com.belravex.ad.player.tools.SpeedCounter;

/**
 * MoreTvPlayer over a MediaListPlayer. While the video plays it reports its position as event 600
 * (long "time", ms) every POSITION_INTERVAL, and setPlayTimeout arms a watchdog that reports 109
 * when the start or a buffering takes longer than allowed.
 */
public class MoreTvPlayerImpl implements MoreTvPlayer {

    private static final String TAG = "MoreTvPlayerImpl";
    private static final long POSITION_INTERVAL = 500;

    /**
     * Null after destroy. Every method checks it, which turns calls made after destroy into
     * no-ops.
     */
    private MediaListPlayer mPlayer;
    private final MediaEventCallback mCallback;
    /**
     * Main-looper handler, so the position ticks and posted timeout errors run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LoadAction mLoadAction;
    /**
     * Created on the first play and kept for later plays until destroy, so its figures cover every
     * play of this instance.
     */
    private SpeedCounter mSpeedCounter;

    /**
     * Read only when a watchdog is armed, so setPlayTimeout affects only later plays or
     * bufferings.
     */
    private long mConnectTimeout;
    private long mReadTimeout;
    /** Error code that the armed watchdog reports: prepare or buffering timeout. */
    private int mTimeoutType;
    private int mBufferLimit;
    /**
     * Reset to zero by each playVideoSource, so the limit counts per play.
     */
    private int mBufferCount;
    /**
     * Checked by mPositionRunnable on every tick, so clearing it ends polling.
     */
    private boolean mReportPosition;

    /**
     * mEventCallback is a field initializer, so it is already set when this constructor body hands
     * it to MediaListPlayer, even though it appears further down. The playerType argument is not
     * read.
     */
    public MoreTvPlayerImpl(Context context, FrameLayout viewHolder, MediaEventCallback callback, Rect boundary, PlayerTypes playerType) {
        mCallback = callback;
        mPlayer = new MediaListPlayer(MediaPlayerType.SYSTEM_PLAYER, context, viewHolder, mEventCallback, boundary);
    }

    /**
     * Every event passes through this switch before reaching mCallback, including the synthetic
     * ones from reportError and the position poll.
     */
    private final MediaEventCallback mEventCallback = new MediaEventCallback() {
        @Override
        public void onPlayEvent(int eventType, Bundle bundle) {
            switch (eventType) {
                case EVENT_MEDIA_STARTPLAY:
                    // The first frame ends the prepare timeout and starts position reports.
                    stopWatchdog();
                    startPositionReport();
                    break;
                case EVENT_MEDIA_BUFFERING_START:
                    mBufferCount++;
                    // With a limit of 3, the fourth buffering start reports the error instead of
                    // arming the watchdog. The return means that buffering start itself is not
                    // forwarded; only the error is.
                    if (mBufferLimit > 0 && mBufferCount > mBufferLimit) {
                        reportError(ERROR_CUSTOM_BUFFER_LIMIT_OVER);
                        return;
                    }
                    // readTimeout applies to each buffering separately, and the end event below
                    // disarms it.
                    startWatchdog(mReadTimeout, ERROR_CUSTOM_TIMEOUT_BUFFERING);
                    break;
                case EVENT_MEDIA_BUFFERING_END:
                    stopWatchdog();
                    break;
                // An error raised by reportError also arrives here, so a timeout stops both timers
                // before the caller is told.
                case EVENT_MEDIA_PLAY_ERROR:
                case EVENT_MEDIA_PLAY_COMPLETE:
                case EVENT_MEDIA_PLAY_STOP:
                    stopWatchdog();
                    stopPositionReport();
                    break;
                default:
                    break;
            }
            // With no caller callback, events update local state and go no further.
            if (mCallback != null) {
                mCallback.onPlayEvent(eventType, bundle);
            }
        }
    };

    private final Runnable mPositionRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the chain if stop or destroy ran after this tick was queued.
            if (!mReportPosition || mPlayer == null) {
                return;
            }
            // While paused nothing is reported, but polling continues, so reports resume when
            // playback does.
            if (mPlayer.isPlaying()) {
                Bundle bundle = new Bundle();
                bundle.putLong("time", mPlayer.getTime());
                mEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_POSITION_CHANGED, bundle);
            }
            // Checked again because the caller's callback above may have called stop, and a repost
            // would undo that.
            if (mReportPosition) {
                mHandler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    private void startPositionReport() {
        mReportPosition = true;
        // Removing first keeps a single polling chain even if the start event arrives twice.
        mHandler.removeCallbacks(mPositionRunnable);
        mHandler.postDelayed(mPositionRunnable, POSITION_INTERVAL);
    }

    private void stopPositionReport() {
        mReportPosition = false;
        mHandler.removeCallbacks(mPositionRunnable);
    }

    /**
     * A timeout of zero or less arms nothing.
     */
    private void startWatchdog(long timeout, int timeoutType) {
        if (timeout <= 0) {
            return;
        }
        // Built once and reused; each later arm only sets the type and calls startLoad.
        if (mLoadAction == null) {
            mLoadAction = new LoadAction(new LoadAction.TimeoutCallback() {
                @Override
                public void loadTimeoutCallback() {
                    // Called on the watchdog's worker; the error is reported on the main thread.
                    final int type = mTimeoutType;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Destroy may run between the post and this run; the check drops the
                            // error in that case.
                            if (mPlayer != null) {
                                reportError(type);
                            }
                        }
                    });
                }
            });
        }
        // Set before startLoad so that even a quick timeout reads the right type.
        mTimeoutType = timeoutType;
        mLoadAction.startLoad(timeout);
    }

    private void stopWatchdog() {
        if (mLoadAction != null) {
            mLoadAction.setActionStop();
        }
    }

    /**
     * Sends a synthetic EVENT_MEDIA_PLAY_ERROR through mEventCallback, so the local cleanup and
     * the caller's callback run as they would for a player error. The code goes out both as int
     * "type" and as string "BIString", so a code of 7 becomes "7".
     */
    private void reportError(int type) {
        PlayerLog.i(TAG, "reportError type:" + type);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("BIString", String.valueOf(type));
        mEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
    }

    @Override
    public void startPlayByUrl(String url, long startTime) {
        playVideoSource(url, startTime, false);
    }

    @Override
    public long getTotalTime() {
        // Returns -1 without a player, unlike getCurrentTime, which returns 0.
        return mPlayer == null ? -1 : mPlayer.getLength();
    }

    @Override
    public long getCurrentTime() {
        return mPlayer == null ? 0 : mPlayer.getTime();
    }

    @Override
    public void seekTo(long time) {
        if (mPlayer != null) {
            mPlayer.setTime(time);
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void resume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    @Override
    public void stop() {
        // Both timers are disarmed before the player stops, so no timeout or position event
        // follows this call.
        stopWatchdog();
        stopPositionReport();
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    public void destroy() {
        // Unlike stop, this does not call stopWatchdog; unInit and dropping the LoadAction take
        // its place.
        stopPositionReport();
        if (mLoadAction != null) {
            mLoadAction.unInit();
            mLoadAction = null;
        }
        if (mSpeedCounter != null) {
            mSpeedCounter.Stop();
            mSpeedCounter = null;
        }
        // The player is destroyed last and nulled, after which playVideoSource returns early, so
        // this instance cannot be reused.
        if (mPlayer != null) {
            mPlayer.destroy(false);
            mPlayer = null;
        }
    }

    /**
     * connectTimeout bounds the time from the start of a play to its first frame, readTimeout each
     * buffering; both in milliseconds.
     */
    @Override
    public void setPlayTimeout(long connectTimeout, long readTimeout) {
        // Only stored here; the next arm of the watchdog reads them.
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    @Override
    public void pauseWithoutAD() {
        if (mPlayer != null) {
            mPlayer.pauseWithoutAD();
        }
    }

    /**
     * The download through the local agent is not part of this player, so only the url is played.
     */
    @Override
    public void playAndDownload(String url, MoreTvAgent.OnDownloadListener listener, String adUrl) {
        playVideoSource(url, 0, false);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public void playVideoSource(String playUrl, long startPos, boolean bFullScreen) {
        // Does nothing after destroy.
        if (mPlayer == null) {
            return;
        }
        PlayerLog.i(TAG, "playVideoSource url:" + playUrl + " startPos:" + startPos);
        mBufferCount = 0;
        // Started only on the first play; later plays keep the same counter running.
        if (mSpeedCounter == null) {
            mSpeedCounter = new SpeedCounter();
            mSpeedCounter.Start();
        }
        // Armed before the play call, so a start event raised during setDataSourceAndPlay finds it
        // armed and stops it. A connectTimeout of zero arms nothing.
        startWatchdog(mConnectTimeout, MediaEventCallback.ERROR_CUSTOM_TIMEOUT_PREPARE);
        mPlayer.setDataSourceAndPlay(playUrl, startPos);
    }

    @Override
    public void setDisplayMode(int displayMode, boolean performLayout) {
        if (mPlayer != null) {
            mPlayer.setDisplayMode(displayMode, performLayout);
        }
    }

    @Override
    public int getDisplayMode() {
        // Falls back to SURFACE_BEST_FIT when there is no player.
        return mPlayer == null ? SURFACE_BEST_FIT : mPlayer.getDisplayMode();
    }

    @Override
    public boolean onAdKeyEvent(int keyCode, KeyEvent event) {
        // Returns false after destroy, so the key goes back to the host.
        return mPlayer != null && mPlayer.onAdKeyEvent(keyCode, event);
    }

    /**
     * The system player plays no ads of its own, so there is nothing to skip.
     */
    @Override
    public void skipAd() {
    }

    /**
     * The system player has no title or tail marks, so there is nothing to skip.
     */
    @Override
    public void enableSkipTitleTail(boolean enable) {
    }

    @Override
    public void setBoundary(int x, int y, int w, int h) {
        if (mPlayer != null) {
            mPlayer.setVideoRegion(x, y, w, h);
        }
    }

    @Override
    public double getSpeedJitter() {
        // These speed queries return 0 before the first play and after destroy.
        return mSpeedCounter == null ? 0 : mSpeedCounter.getJitter();
    }

    @Override
    public long getAverageSpeed() {
        return mSpeedCounter == null ? 0 : mSpeedCounter.getAverygeSpeed();
    }

    @Override
    public long getSpeed() {
        return mSpeedCounter == null ? 0 : mSpeedCounter.getSpeed();
    }

    /**
     * The system player draws into the view holder and needs no activity.
     */
    @Override
    public void setCurrentActivity(Activity activity) {
    }

    /**
     * More bufferings than this in one play end it with ERROR_CUSTOM_BUFFER_LIMIT_OVER; zero or
     * less sets no limit.
     */
    @Override
    public void setPlayButtferLimit(int buffer) {
        mBufferLimit = buffer;
    }
}
