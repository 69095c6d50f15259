/*
 * Callback interface for changes in player time, duration and state; the states are stop, pause
 * and resume.
 */
package com.belravex.ad.player;

public interface PlayerStateListener {
    public static enum STATES  {
        STOP,
        PAUSE,
        RESUME
    }

    public void onTimeChanged(int time);
    public void onStateChanged(STATES ready_play);
    public void onDurationChanged(int duration);
}
