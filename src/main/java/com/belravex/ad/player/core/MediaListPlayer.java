/*
 * Wraps one underlying player and intercepts every event it reports before passing events on to
 * the caller's callback. A plain URL plays as-is, while a MediaList plays as one continuous
 * timeline. Positions, lengths and seeks are mapped across items through playIndex and
 * playeditemtime, the summed scaled durations of the items before the current one. Inner events
 * for item switches are swallowed or replaced with synthetic buffering events, so the caller sees
 * a single stream. Size-change and simulated events go through a Handler, which re-lays out the
 * video with changeVideoSize or forwards the event to the outer callback.
 */
package com.belravex.ad.player.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.belravex.ad.log.PlayerLog;
import com.belravex.ad.player.MoreTvPlayer;
import com.belravex.ad.player.utils.WeakHandler;

class MediaListPlayer implements MediaListPlayerInterface {
    private static final String TAG = "MediaListPlayer";
    private MediaPlayerInterface mPlayer = null;

    private MediaList curList = null;
    private int playIndex = 0;
    /**
     * Scaled duration of all items before playIndex, added to the inner player's position in
     * single-file mode.
     */
    private long playeditemtime = 0;

    private boolean playlistAsSingleFile = false;

    private FrameLayout mViewHolder = null;
    private Context mContext = null;
    private MediaEventCallback wapperMediaEventCallback = null;
    private MediaEventCallback wapperedMediaEventCallback = null;
    private VideoPlayerEvnetHandler videoEventHandler = null;

    private Rect videoRect = null;
    private int mCurrentSize = 0;
    private String lastPlayURl = null;
    private boolean isdetectOpenGLES20 = true;
    /**
     * Set by setTime when a seek moves to another item while paused, and consumed on the next
     * EVENT_MEDIA_STARTPLAY so the new item is paused again.
     */
    private boolean mIsPaused = false;
    private boolean allowSeek = true;
    private boolean allowPause = true;

    private MediaEventCallback adMediaEventCallback = null;

    //just for log calculate how long time once start play
    private long temp_playtime = 0;

    /**
     * The inner player reports to the wrapper callback, not straight to the caller, so every event
     * passes through the list logic first.
     */
    MediaListPlayer(MediaPlayerType type, Context context, FrameLayout viewHolder, MediaEventCallback mediaEventCallback, Rect videoRegion) {
        mContext = context;
        mViewHolder = viewHolder;
        wapperedMediaEventCallback = mediaEventCallback;
        wapperMediaEventCallback = new WrapperMediaEventCallback();
        videoEventHandler = new VideoPlayerEvnetHandler(this);

        isdetectOpenGLES20 = detectOpenGLES20(context);
        if (!isdetectOpenGLES20) {
            PlayerLog.e(TAG, "MediaListPlayer", "this device do not support opengl es 2.0");
        }

        mPlayer = createPlayer(type, context, mViewHolder, wapperMediaEventCallback, videoRegion);
    }

    /**
     * The type argument is not consulted; the code always builds a SysMediaPlayer on the
     * mViewHolder field.
     */
    private MediaPlayerInterface createPlayer(MediaPlayerType type, Context context, FrameLayout viewHolder, MediaEventCallback mediaEventCallback, Rect videoRegion) {

        return new SysMediaPlayer(context, mViewHolder, mediaEventCallback, videoRegion);
    }

    private class WrapperMediaEventCallback implements MediaEventCallback {

        /**
         * Events after destroy are dropped because mPlayer is then null.
         */
        @Override
        public void onPlayEvent(int eventType, Bundle bundle) {
			if (mPlayer == null) return;

			// Size changes are handled on the Handler by changeVideoSize and are never forwarded
			// to the caller.
			if (eventType == MediaEventCallback.EVENT_MEDIA_SIZE_CHANGED) {
				Message msg = Message.obtain();
				msg.what = eventType;
				msg.setData(bundle);
				if (videoEventHandler != null) {
					videoEventHandler.sendMessage(msg);
				}
				return;
			}
            else if (eventType == MediaEventCallback.EVENT_MEDIA_BUFFERING_START) {
                PlayerLog.i(TAG, "buffering");
            }
            else if (eventType == MediaEventCallback.EVENT_MEDIA_STARTPLAY) {
                PlayerLog.i(TAG, "MediaEventCallback", "EVENT_MEDIA_STARTPLAY");
                // temp_playtime was stamped in playUrlInternal, so this leaves the startup time in
                // milliseconds.
                temp_playtime = System.currentTimeMillis() - temp_playtime;
                PlayerLog.i(TAG, "起播耗时  " + temp_playtime + "毫秒");


                // Re-pauses an item that setTime started while the previous one was paused.
                if (mIsPaused) {

                    PlayerLog.i(TAG, "MediaEventCallback", "pause player in EVENT_MEDIA_STARTPLAY");
                    mIsPaused = false;
                    pause();
                }
            }
            else if (eventType == MediaEventCallback.EVENT_MEDIA_PLAY_ERROR) {
                PlayerLog.i(TAG, "MediaEventCallback", "EVENT_MEDIA_PLAY_ERROR");
            }

            // A true return from either list helper means the event was consumed here and the
            // caller never receives it.
            if (curList != null) {
                if (playlistAsSingleFile) {
                    if (processMultiItemAsSingfile(eventType)) {
                        PlayerLog.i(TAG, "MediaEventCallback", "ignore eventType " + eventType);
                        return;
                    }
                } else {
                    if (processMultiItem(eventType, bundle)) {
                        PlayerLog.i(TAG, "MediaEventCallback", "ignore eventType " + eventType);
                        return;
                    }
                }
            }

            wapperedMediaEventCallback.onPlayEvent(eventType, bundle);
        }
    }

    static class VideoPlayerEvnetHandler extends WeakHandler<MediaListPlayer> {

        public VideoPlayerEvnetHandler(MediaListPlayer owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaListPlayer player = getOwner();
            if (player == null) return;
            switch (msg.what) {
                case MediaEventCallback.EVENT_MEDIA_SIZE_CHANGED:
                    if (player.mPlayer == null) {
                        return;
                    }
                    player.changeVideoSize();
                    break;

                case MediaEventCallback.EVENT_MEDIA_PLAYER_START:
                    if (player.mPlayer == null) {
                        return;
                    }
                    player.resume();
                    break;

                default:
                    // Synthetic events such as the buffering start and end posted by the list
                    // logic reach the caller here.
                    player.wapperedMediaEventCallback.onPlayEvent(msg.what, msg.getData());
            }
        }
    }

    /**
     * Returns true to swallow an event. On error or completion, the next item starts at offset 0,
     * a synthetic BUFFERING_START is posted, and the finished item's scaled duration is added to
     * playeditemtime. After the last item, playIndex still advances past the end, and the event is
     * passed on as the list's own completion or error. For items after the first, PREPARED becomes
     * BUFFERING_END and STARTPLAY is hidden, so the caller sees a single start.
     */
    private boolean processMultiItemAsSingfile(int eventType) {
        if (eventType == MediaEventCallback.EVENT_MEDIA_PLAY_ERROR || eventType == MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE) {
            playIndex++;
            if (curList != null && curList.size() > playIndex) {
                PlayerLog.i(TAG, "processMultiFileAsSingfile", "play next item: " + playIndex);
                playUrlInternal(curList.get(playIndex).url, 0);

                PlayerLog.i(TAG, "processMultiFileAsSingfile", "simulate EVENT_MEDIA_BUFFERING_START");
                videoEventHandler.sendEmptyMessage(MediaEventCallback.EVENT_MEDIA_BUFFERING_START);
                // count played item time
                playeditemtime += curList.get(playIndex - 1).duration * 1000L;
                return true;
            }
        } else if (eventType == MediaEventCallback.EVENT_MEDIA_PREPARED) {
            if (playIndex > 0) {
                PlayerLog.i(TAG, "processMultiFileAsSingfile", "simulate EVENT_MEDIA_BUFFERING_END");
                videoEventHandler.sendEmptyMessage(MediaEventCallback.EVENT_MEDIA_BUFFERING_END);
                return true;
            }
        } else if (eventType == MediaEventCallback.EVENT_MEDIA_STARTPLAY) {
            if (playIndex > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances to the next item on error or completion, starting it at its own seekTime, but never
     * swallows the event.
     */
    private boolean processMultiItem(int eventType, Bundle bundle) {
        if (eventType == MediaEventCallback.EVENT_MEDIA_PLAY_ERROR || eventType == MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE) {
            playIndex++;
            if (curList.size() > playIndex) {
                playUrlInternal(curList.get(playIndex).url, curList.get(playIndex).seekTime);
            }
        }
        PlayerLog.i(TAG, "processMultiItem", "uiMediaEventCallback handle eventType:" + eventType);
        return false;
    }

    @Override
    public void destroy(boolean futureUsed) {
        // Pending messages are removed first so the Handler does not run against the player after
        // it is cleared below.
        if (videoEventHandler != null)
            videoEventHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.destroy(futureUsed);
            mPlayer = null;
        }
        wapperMediaEventCallback = null;
        videoEventHandler = null;
        mViewHolder = null;
        lastPlayURl = null;
        mContext = null;
    }

    @Override
    public void setDataSourceAndPlay(String url, long startPTS) {
        // Leaving list mode resets the flags that getTime, setTime and getLength check, so they
        // act on the single URL.
        playlistAsSingleFile = false;
        curList = null;
        playUrlInternal(url, startPTS);
    }

    @Override
    public void playMediaList(MediaList mediaList) {
        if (mediaList == null) {
            // A null list posts event 109 through the Handler instead of playing anything.
            simulateMessage(109, null);
            return;
        }
        playeditemtime = 0L;
        curList = mediaList;
        playIndex = 0;
        // Playback always begins at the first item, at that item's seekTime.
        MediaItem item = curList.get(playIndex);
        playlistAsSingleFile = true;
        playUrlInternal(item.url, item.seekTime);
    }

    @Override
    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        if (mPlayer != null) {
            return mPlayer.isPaused();
        }
        return false;
    }

    @Override
    public boolean isSeekable() {
        if (mPlayer != null) {
            return mPlayer.isSeekable();
        }

        return false;
    }

    @Override
    public void resume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    @Override
    public void pause() {
        // While disableSeekAndPause is in effect, pause does nothing.
        if (!allowPause) return;

        if (mPlayer == null) {
            return;
        }

        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void stop() {

        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    private class SeekInfo {
        public int index;
        public long seektime;

        SeekInfo(int index, long seektime) {
            this.index = index;
            this.seektime = seektime;
        }

        @Override
        public String toString() {
            return "SeekInfo index " + index + "seektime " + seektime;
        }
    }

    /**
     * Walks items, adding each scaled duration to itemStart until the current item's end reaches
     * the target. For durations 10 and 20, a target of 15000 passes item 0 (end 10000) and gives
     * item 1 at offset 5000. Because the check uses >=, a target of exactly 10000 stays on item 0
     * at offset 10000. A target past the total returns null.
     */
    private SeekInfo getSeekInfo(long seektime) {
        PlayerLog.i(TAG, "getSeekInfo", "seekto : " + seektime);

        long itemStart = 0;
        for (int i = 0; i < curList.size(); i++) {
            if (itemStart + curList.get(i).duration * 1000 >= seektime) {
                long seek_time = seektime - itemStart;
                PlayerLog.i(TAG, "getSeekInfo", "item:" + i + ",itemtime:" + itemStart + ", seektime:" + seek_time);
                return new SeekInfo(i, seek_time);
            } else {
                itemStart += curList.get(i).duration * 1000;
            }
        }

        return null;
    }

    @Override
    public long getTime() {
        if (mPlayer == null) {
            return 0;
        }

        if (curList != null) {
            if (!playlistAsSingleFile) {
                return mPlayer.getTime();
            } else {
                // Adds earlier items' time, so 5000 into the second of items 10 and 20 reports
                // 15000.
                return playeditemtime + mPlayer.getTime();
            }
        } else {
            return mPlayer.getTime();
        }

    }

    @Override
    public void setTime(long time) {
        if (mPlayer == null || !allowSeek)
            return;

        PlayerLog.i(TAG, "setTime", "time : " + time);

        if (curList != null) {
            if (!playlistAsSingleFile) {
                mPlayer.setTime(time);
            } else {
                // Targets beyond the list total are ignored.
                if (time <= curList.getDuration()) {
                    SeekInfo seekInfo = getSeekInfo(time);
                    if (seekInfo != null) {

                        // Within the current item a plain seek is enough; otherwise the target
                        // item is started at the offset.
                        if (playIndex == seekInfo.index) {
                            mPlayer.setTime(seekInfo.seektime);
                        } else {
                            playIndex = seekInfo.index;
                            //count played item time
                            playeditemtime = time - seekInfo.seektime;
                            //update pause state when change media
                            mIsPaused = mPlayer.isPaused();

                            PlayerLog.i(TAG, "setTime", "mIsPaused:" + mIsPaused);
                            PlayerLog.i(TAG, "setTime", "index:" + seekInfo.index + " time:" + seekInfo.seektime);

                            playUrlInternal(curList.get(playIndex).url, seekInfo.seektime);
                        }
                    }
                }
            }
        } else {
            mPlayer.setTime(time);
        }
    }

    @Override
    public long getLength() {
        if (mPlayer == null) {
            return -1;
        }

        if (curList != null) {
            if (!playlistAsSingleFile) {
                // Outside single-file mode, an item's own positive duration is returned unscaled
                // before asking the inner player.
                if (playIndex < curList.size() && curList.get(playIndex).duration > 0) {
                    return curList.get(playIndex).duration;
                }
                return mPlayer.getLength();
            } else {
                return curList.getDuration();
            }
        } else {
            return mPlayer.getLength();
        }
    }

    @Override
    public void setDisplayMode(int displayMode, boolean immediately) {
        if (mPlayer == null) {
            PlayerLog.e(TAG, "setDisplayMode", "invalid setDisplayMode: mPlayer null");
            return;
        }

        // Only modes 0 to 5 are accepted; anything else leaves the current mode unchanged.
        if (displayMode < 0 || displayMode > 5) {
            PlayerLog.e(TAG, "setDisplayMode", "invalid setDisplayMode: " + displayMode);
            return;
        }

        mCurrentSize = displayMode;
        PlayerLog.i(TAG, "setDisplayMode", "mode : " + displayMode);

        mPlayer.setDisplayMode(displayMode, false);

        // When not immediate, the new mode takes effect at the next size-changed event, when the
        // Handler calls changeVideoSize.
        if (immediately) {
            changeVideoSize();
        }
    }

    @Override
    public int getDisplayMode() {
        return mCurrentSize;
    }

    @Override
    public void setVideoRegion(int x, int y, int width, int height) {
        if (x >= 0 && y >= 0 && width >= 0 && height >= 0) {
            // Right and bottom are stored inclusive, hence the minus one; changeVideoSize adds the
            // one back.
            videoRect = new Rect(x, y, x + width - 1, y + height - 1);
        } else {
            videoRect = null;
        }

        if (mPlayer == null) {
            return;
        }
        mPlayer.setVideoRegion(x, y, width, height);
    }

    /**
     * Fits the video into the region, or into the whole holder when no region is set, by the
     * current mode, then centres it. For a 1920x1080 area in 4:3 mode, the area ratio 1.78 is not
     * below 1.33, so the width becomes 1080 times 4/3, which is 1440. The offset is (1920-1440)/2,
     * which is 240, plus left.
     */
    private void changeVideoSize() {

        if (mPlayer == null) {
            return;
        }

        int dw;
        int dh;

        int left;
        int top;

        if (videoRect != null) {
            left = videoRect.left;
            top = videoRect.top;
            dw = videoRect.right - videoRect.left + 1;
            dh = videoRect.bottom - videoRect.top + 1;
        } else {
            left = 0;
            top = 0;
            dw = mViewHolder.getWidth();
            dh = mViewHolder.getHeight();
        }

        int videoWidth = mPlayer.getVideoWidth();
        int videoHeight = mPlayer.getVideoHeight();

        int sw = dw, sh = dh;
        double dar = (double) sw / (double) sh;

        PlayerLog.i(TAG, "changeVideoSize", "dw " + dw + " dh " + dh + " mode=" + mCurrentSize
                + " videoWidth " + videoWidth + ", videoHeight " + videoHeight);

        // A zero width or height would make the aspect ratio meaningless, so no layout is applied.
        if (dw * dh == 0) {
            PlayerLog.e(TAG, "changeVideoSize", "Invalid surface size");
            return;
        }

        double ar;
        switch (mCurrentSize) {
            case MoreTvPlayer.SURFACE_BEST_FIT:
                if (videoWidth > 0 && videoHeight > 0) {
                    ar = (double) videoWidth / (double) videoHeight;
                    // An area narrower than the target ratio keeps its full width and shrinks the
                    // height; otherwise it keeps its full height and shrinks the width.
                    if (dar < ar)
                        dh = (int) (dw / ar);
                    else
                        dw = (int) (dh * ar);
                } else {
                    dw = sw;
                    dh = sh;
                }
                break;

            case MoreTvPlayer.SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;

            case MoreTvPlayer.SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            case MoreTvPlayer.SURFACE_ORIGINAL:
                // keep the video's own size
                if (videoWidth > 0 && videoHeight > 0) {
                    // Original size can be larger than the area, which then gives negative
                    // margins.
                    dw = videoWidth;
                    dh = videoHeight;
                } else {
                    dw = sw;
                    dh = sh;
                }
                break;
            case MoreTvPlayer.SURFACE_235_100:
                ar = 2.35;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            default:
                dw = sw;
                dh = sh;
                break;
        }

        int margin_x = (sw - dw) / 2;
        margin_x += left;
        int margin_y = (sh - dh) / 2;
        margin_y += top;

        PlayerLog.i(TAG, "changeVideoSize",
                "changeSurfaceSizeInternal final width/height=" + dw + "/" + dh + "margin_x/margin_y=" + margin_x + "/" + margin_y);

        mPlayer.setDisplayMode(mCurrentSize, false);
        mPlayer.setVideoRegion(margin_x, margin_y, dw, dh);
    }

    @Override
    public int getVideoWidth() {
        if (mPlayer == null) {
            return -1;
        }
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        if (mPlayer == null) {
            return -1;
        }
        return mPlayer.getVideoHeight();
    }

    @Override
    public void simulateMessage(int what, Bundle bundle) {
        if (videoEventHandler != null) {
            if (bundle == null) {
                videoEventHandler.sendEmptyMessage(what);
            } else {
                Message msg = Message.obtain();
                msg.what = what;
                msg.setData(bundle);
                videoEventHandler.sendMessage(msg);
            }
        }
    }

    private boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0 or later.
        return (info.reqGlEsVersion >= 0x20000);
    }

    private void playUrlInternal(String url, long startPTS) {
        if (mPlayer == null) {
            return;
        }
        PlayerLog.i(TAG, "playUrlInternal", "url : " + url + " offset is " + startPTS);
        lastPlayURl = url;
        //just for log calculate time_cost
        temp_playtime = System.currentTimeMillis();
        mPlayer.setDataSourceAndPlay(url, startPTS);
    }

    @Override
    public boolean onAdKeyEvent(int keycode, KeyEvent event) {
        if (mPlayer == null) {
            return false;
        }
        return mPlayer.onAdKeyEvent(keycode, event);
    }

    @Override
    public void pauseWithoutAD() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.pauseWithoutAD();
    }

    @Override
    public MediaList getPlayList() {
        return curList;
    }

    @Override
    public int getCurrentIndex() {
        return playIndex;
    }

    @Override
    public MediaItem getCurrentItem() {
        if (curList != null && playIndex < curList.size()) {
            return curList.get(playIndex);
        }
        return null;
    }

    @Override
    public void playPrevious() {
        if (curList != null) {
            playIndex--;
            if (playIndex < 0) {
                playIndex = 0;
            }
            playIndex(playIndex);
        }
    }

    @Override
    public void playNext() {
        if (curList != null) {
            playIndex++;
            // The index is clamped to the last item rather than wrapping, and playPrevious
            // likewise clamps at 0.
            if (playIndex >= curList.size()) {
                playIndex = curList.size() - 1;
            }
            playIndex(playIndex);
        }
    }

    @Override
    public void playLastIndex() {
        if (curList != null) {
            playIndex(curList.size() - 1);
        }
    }

    @Override
    public void playFirstIndex() {
        playIndex(0);
    }

    /**
     * Out-of-range indexes are only logged. In single-file mode, a synthetic BUFFERING_START is
     * posted, and playeditemtime is rebuilt from scratch, so durations 10, 20 and 30 at index 2
     * give 30000.
     */
    public void playIndex(int index) {
        if (curList != null) {
            if (index >= 0 && index < curList.size()) {
                playIndex = index;
                stop();
                playUrlInternal(curList.get(playIndex).url, curList.get(playIndex).seekTime);

                if (playlistAsSingleFile) {
                    if (videoEventHandler != null) {
                        videoEventHandler.sendEmptyMessage(MediaEventCallback.EVENT_MEDIA_BUFFERING_START);
                    }
                    // The list time before this item is the sum of the items before it.
                    playeditemtime = 0L;
                    for (int i = 0; i < playIndex; i++) {
                        playeditemtime += curList.get(i).duration * 1000L;
                    }
                }
            } else {
                PlayerLog.e(TAG, "playIndex", "invalid index: " + index);
            }
        }
    }

    @Override
    public void disableSeekAndPause() {
        // Blocks both setTime and pause until enableSeekAndPause is called.
        allowSeek = false;
        allowPause = false;
    }

    @Override
    public void enableSeekAndPause() {
        allowSeek = true;
        allowPause = true;
    }

    @Override
    public void setAdMediaEventCallback(MediaEventCallback adMediaEventCallback) {
        this.adMediaEventCallback = adMediaEventCallback;
    }

    @Override
    public void setPlayerOnActionADScene(boolean onAdScene) {
        if (mPlayer != null)
            mPlayer.setPlayerOnActionADScene(onAdScene);
    }

}
