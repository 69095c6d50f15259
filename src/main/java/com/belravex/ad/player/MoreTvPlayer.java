/*
 * Sets the contract for player implementations. It covers URL playback from a start time, time
 * queries and seeking, and pause, resume, stop and destroy. It also covers ad handling, display
 * mode, on-screen bounds and network speed statistics. PlayerTypes lists the backends that a
 * caller can request.
 */
package com.belravex.ad.player;

import android.app.Activity;
import android.view.KeyEvent;

import com.belravex.ad.agent.MoreTvAgent;

public interface MoreTvPlayer {
	/**
	 * Interface fields are implicitly static and final, so these mode values are shared constants.
	 */
	public static int SURFACE_BEST_FIT = 0;
	public static int SURFACE_FILL = 1;
	public static int SURFACE_16_9 = 2;
	public static int SURFACE_4_3 = 3;
	public static int SURFACE_ORIGINAL = 4;
	public static int SURFACE_235_100 = 5;	
	/**
	 * SURFACE_ASPECT_MIN and SURFACE_ASPECT_MAX equal the first and last mode values, 0 and 5. A
	 * mode can therefore be range-checked or cycled between them.
	 */
	public static int SURFACE_ASPECT_MIN = 0;
	public static int SURFACE_ASPECT_MAX = 5;

	public enum PlayerTypes {
		NATIVE_PLAYER,
		TENCENT_PLAYER,
		SOHU_PLAYER,
		PPTV_PLAYER
	}
	
	public void startPlayByUrl(String url, long startTime);
	
	public long getTotalTime();
	
	public long getCurrentTime();
	
	public void seekTo(long time);
	
	public void pause();
	
	public void resume();
	
	public void stop();
	
	public void destroy();
	
	public void setPlayTimeout(long connectTimeout, long readTimeout);
	
	public void pauseWithoutAD();
	
	/**
	 * The listener receives download events from MoreTvAgent for this play request. adUrl is
	 * passed alongside the main url.
	 */
	public void playAndDownload(String url, MoreTvAgent.OnDownloadListener listener,
			String adUrl);
	
	public boolean isPlaying();
	
	public void playVideoSource(String playUrl,
			long startPos, boolean bFullScreen);
	
	public void setDisplayMode(int displayMode, boolean performLayout);
	
	public int getDisplayMode();
	
	public boolean onAdKeyEvent(int keyCode, KeyEvent event);
	
	public void skipAd();
	
	public void enableSkipTitleTail(boolean enable);
	
	public void setBoundary(int x, int y, int w, int h);
	
	public double getSpeedJitter();
	
	public long getAverageSpeed();
	
	public long getSpeed();
	
	public void setCurrentActivity(Activity activity);
	
	public void setPlayButtferLimit(int buffer);
	
}
