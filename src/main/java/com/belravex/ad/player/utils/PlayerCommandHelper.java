/*
 * Moves player commands onto a dedicated daemon HandlerThread. The public methods post messages,
 * and EventHandler calls the matching do* method of WappedPlayerCommand on that thread, in the
 * order posted. setDataSourceAndPlay, stop and destroy first remove queued commands that the new
 * request makes stale. After doDestroy the looper quits, so messages queued or posted later are
 * not handled.
 */
package com.belravex.ad.player.utils;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belravex.ad.log.PlayerLog;

public class PlayerCommandHelper {
    private static final String TAG = "PlayerCommandHelper";
    private static final String KEY_URL = "key-url";
    private static final String KEY_OFFSET = "key-offset";

    static final int EVENT_SETDATASOURCE = 0;
    static final int EVENT_RESUME        = 1;
    static final int EVENT_PAUSE         = 2;
    static final int EVENT_SEEK          = 3;
    static final int EVENT_STOP          = 4;
    static final int EVENT_DESTROY       = 5;
    /**
     * No case in handleMessage handles this code, so getTime messages reach the default branch and
     * do nothing.
     */
    static final int EVENT_GETTIME		 = 6;
    
    private HandlerThread       mHandlerThread;
    private EventHandler        mEventHandler;
    /**
     * Read on the handler thread and replaceable from another thread through setRealCommand. While
     * it is null, every message is logged and dropped.
     */
    private WappedPlayerCommand realCommand;

    private static class EventHandler extends WeakHandler<PlayerCommandHelper> {

        public EventHandler(PlayerCommandHelper helper, Looper mainLooper) {
            super(helper, mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {

            // If getOwner returns null, the message is dropped.
            PlayerCommandHelper owner = getOwner();
            if (owner == null) {
                PlayerLog.e(TAG, "owner is null");
                return;
            }

            if(owner.realCommand == null) {
                PlayerLog.e(TAG, "owner.realCommand is null");
                return;
            }

            switch (msg.what) {
                case EVENT_SETDATASOURCE:
                    owner.realCommand.doSetDataSourceAndPlay(msg.getData().getString(KEY_URL), msg.getData().getLong(KEY_OFFSET));
                    break;

                case EVENT_SEEK:
                    owner.realCommand.doSetTime(msg.getData().getLong(KEY_OFFSET));
                    break;

                case EVENT_RESUME:
                    owner.realCommand.doResume();
                    break;

                case EVENT_PAUSE:
                    owner.realCommand.doPause();
                    break;

                case EVENT_STOP:
                    owner.realCommand.doStop();
                    break;

                case EVENT_DESTROY:
                    owner.realCommand.doDestroy();
                    // Quitting after doDestroy discards any messages still queued, so commands
                    // posted after destroy never reach realCommand.
                    owner.mHandlerThread.getLooper().quit();
                    break;

                default:
                    break;
            }

        }

    }

    public PlayerCommandHelper(String threadName, WappedPlayerCommand cmd) {
        realCommand = cmd;

        mHandlerThread = new HandlerThread(threadName);
        // As a daemon thread it does not keep the process alive on its own.
        mHandlerThread.setDaemon(true);
        mHandlerThread.start();

        // HandlerThread.getLooper waits until the thread's looper is ready, so the handler is
        // always bound to the new thread and not to the caller's.
        mEventHandler = new EventHandler(this, mHandlerThread.getLooper());
    }

    public void setRealCommand(WappedPlayerCommand cmd) {
        realCommand = cmd;
    }

    public void setDataSourceAndPlay(String url, long startPos) {
        // Pending resume, pause and seek commands for the old source are dropped. A queued
        // EVENT_STOP is kept, so an earlier stop still runs before the new source is set.
        if (mEventHandler.hasMessages(EVENT_SETDATASOURCE)) {
            mEventHandler.removeMessages(EVENT_SETDATASOURCE);
        }

        if (mEventHandler.hasMessages(EVENT_RESUME)) {
            mEventHandler.removeMessages(EVENT_RESUME);
        }

        if (mEventHandler.hasMessages(EVENT_PAUSE)) {
            mEventHandler.removeMessages(EVENT_PAUSE);
        }

        if (mEventHandler.hasMessages(EVENT_SEEK)) {
            mEventHandler.removeMessages(EVENT_SEEK);
        }

        Bundle b = new Bundle();
        b.putString(KEY_URL, url);
        b.putLong(KEY_OFFSET, startPos);
        Message msg = Message.obtain();
        msg.what    = EVENT_SETDATASOURCE;
        msg.setData(b);
        mEventHandler.sendMessage(msg);
    }
    
    public void getTime() {
		mEventHandler.sendEmptyMessage(EVENT_GETTIME);
    }

    public void stop() {
        if (mEventHandler.hasMessages(EVENT_SETDATASOURCE)) {
            mEventHandler.removeMessages(EVENT_SETDATASOURCE);
        }

        if (mEventHandler.hasMessages(EVENT_RESUME)) {
            mEventHandler.removeMessages(EVENT_RESUME);
        }

        if (mEventHandler.hasMessages(EVENT_PAUSE)) {
            mEventHandler.removeMessages(EVENT_PAUSE);
        }

        if (mEventHandler.hasMessages(EVENT_SEEK)) {
            mEventHandler.removeMessages(EVENT_SEEK);
        }

        if (mEventHandler.hasMessages(EVENT_STOP)) {
            mEventHandler.removeMessages(EVENT_STOP);
        }

        // Earlier queued stops are removed first, so repeated calls collapse into a single doStop.
        mEventHandler.sendEmptyMessage(EVENT_STOP);
    }

    public void resume() {
        // Resume and pause are appended without clearing anything, so they run after whatever is
        // already queued.
        mEventHandler.sendEmptyMessage(EVENT_RESUME);

    }

    public void pause() {
        mEventHandler.sendEmptyMessage(EVENT_PAUSE);
    }

    public void setTime(long time) {
        // A request of 0 is posted as 1000, so a seek to the start lands at that offset instead.
        // Every other value is passed through unchanged.
        if (time == 0) {
            time = 1000;
        }
        Bundle b = new Bundle();
        b.putLong(KEY_OFFSET, time);
        Message msg = Message.obtain();
        msg.what    = EVENT_SEEK;
        msg.setData(b);
        mEventHandler.sendMessage(msg);
    }

    public void destroy() {
        if (mEventHandler.hasMessages(EVENT_SETDATASOURCE)) {
            mEventHandler.removeMessages(EVENT_SETDATASOURCE);
        }

        if (mEventHandler.hasMessages(EVENT_RESUME)) {
            mEventHandler.removeMessages(EVENT_RESUME);
        }

        if (mEventHandler.hasMessages(EVENT_PAUSE)) {
            mEventHandler.removeMessages(EVENT_PAUSE);
        }

        if (mEventHandler.hasMessages(EVENT_SEEK)) {
            mEventHandler.removeMessages(EVENT_SEEK);
        }

        // A queued EVENT_STOP is not removed, so a pending stop still runs before doDestroy.
        mEventHandler.sendEmptyMessage(EVENT_DESTROY);

    }

    /**
     * Every method is called on the helper's handler thread, one at a time, in the order the
     * commands were posted.
     */
    public interface WappedPlayerCommand {

    	public void doSetDataSourceAndPlay(String url, long startPos);

    	public void doResume();
    	public void doPause();
        public void doStop();
        
        public void doSetTime(long time);

        public void doDestroy();
    }
}
