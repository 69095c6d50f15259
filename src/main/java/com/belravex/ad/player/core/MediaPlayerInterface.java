/*
 * A control contract for a single player: playback commands, state and time queries, and video
 * region and display-mode setters. MoreTvPlayerImpl drives it through MediaListPlayer and passes
 * most calls straight through.
 */
package com.belravex.ad.player.core;

import android.view.KeyEvent;

/**
 * Commands of one media player; times and lengths are in milliseconds.
 */
public interface MediaPlayerInterface {
    /**
     * MoreTvPlayerImpl always passes false here when it is destroyed.
     */
    public void destroy(boolean cacheFlag);
    public void setDataSourceAndPlay(String url, long startPosition);
    public void resume();
    public void pause();
    public void pauseWithoutAD();
    public void stop();
    public boolean onAdKeyEvent(int keyCode, KeyEvent event);

    public boolean isPlaying();
    public boolean isPaused();
    public boolean isSeekable();
    public long getTime();
    /**
     * A seek target in the same millisecond scale as getTime and getLength.
     */
    public void setTime(long msec);
    public long getLength();

    public void setVideoRegion(int x, int y, int width, int height);
    public void setDisplayMode(int mode, boolean immediately);
    public int getDisplayMode();
    public int getVideoWidth();
    public int getVideoHeight();
    public void setPlayerOnActionADScene(boolean onAdScene);
}
