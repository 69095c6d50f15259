/*
 * Each getPlayer call creates a new MoreTvPlayerImpl, and the store keeps no reference to it. The
 * state receiver is a single static slot that the latest setter call overwrites, and null is
 * accepted.
 */
package com.belravex.ad.player;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.belravex.ad.player.core.MediaEventCallback;
import com.belravex.ad.player.core.MoreTvPlayerImpl;

/**
 * Static entry point. It builds players and keeps the module-wide context and state receiver.
 */
public class MoreTvPlayerStore {
	public static final String TAG = "MoreTvPlayerStore";
	private static PlayerStateListener stateSyncReciver;
    private static Context mContext ;
    private static boolean isPPTVInited = false;
    private static boolean pptvNorbeNexSuccess = false;
    private static boolean isPlayerInited = false;
	public static MoreTvPlayer getPlayer(Context cxt, FrameLayout fl, MediaEventCallback listener, Rect boundary, MoreTvPlayer.PlayerTypes playerType){
		// A null context returns null instead of a player. The other arguments go unchecked to
		// MoreTvPlayerImpl.
		if(cxt == null){
			return null;
		}
		return new MoreTvPlayerImpl(cxt, fl, listener, boundary, playerType);
	}
	
	public static void setPlayerStateReciver(PlayerStateListener stateSyncReciver)
	{
		MoreTvPlayerStore.stateSyncReciver = stateSyncReciver;
	}
	
	public static PlayerStateListener getPlayerStateReciver()
	{
		return stateSyncReciver;
	}
	
	public static Context getContext() {
		return mContext;
	}
}
