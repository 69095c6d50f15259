package com.belravex.ad.player;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.belravex.ad.agent.HttpAgent;
import com.belravex.ad.agent.MoreTvAgent;
import com.belravex.ad.executor.BaseExecutorService;
import com.belravex.ad.log.AgentLog;
import com.belravex.ad.player.core.MediaEventCallback;
import com.belravex.ad.player.core.MoreTvPlayerImpl;

/**
 * Static entry point. It builds players and keeps the module-wide context, state receiver and
 * agent.
 */
public class MoreTvPlayerStore {
	public static final String TAG = "MoreTvPlayerStore";
	private static PlayerStateListener stateSyncReciver;
    private static Context mContext ;
    private static boolean isPPTVInited = false;
    private static boolean pptvNorbeNexSuccess = false;
    private static boolean isPlayerInited = false;
	/**
	 * Returns null when cxt is null. Otherwise every call builds a new player, with no reuse.
	 */
	public static MoreTvPlayer getPlayer(Context cxt, FrameLayout fl, MediaEventCallback listener, Rect boundary, MoreTvPlayer.PlayerTypes playerType){
		if(cxt == null){
			return null;
		}
		MoreTvPlayer player;
		player = new MoreTvPlayerImpl(cxt, fl, listener, boundary, playerType);

		return player;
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
	
	public static void initPlayerModule(final Context context, String config ) {

    	// Initialisation happens once per process. Later calls return here even with a different
    	// context or config.
    	if(isPlayerInited){
    		return;
    	}
    	
    	isPlayerInited = true;
    	// Kept for getContext(), which returns null until this method has run.
    	mContext = context;


    	// The Thread object serves only as a Runnable. run() executes on a pool worker, so the
    	// "Thread-agent" name is never applied.
    	BaseExecutorService.getMiniThreadPoolExecutor().execute(new Thread("Thread-agent") {
    		@Override
    		public void run() {
		        AgentLog.i(TAG, "server not start background & use local agent");
				// Starts the agent on the configured port only if it is not already open, so
				// repeated starts are skipped.
				if (!HttpAgent.getInstance().isOpen()) {
					AgentLog.i(TAG, "Agent start");
					HttpAgent.getInstance().start(PlayerConfigure.HTTPSERVER_PORT_AGENT);
				}
    		}
    	});
    }
    
	/**
	 * Always hands back the shared HttpAgent instance.
	 */
	public static MoreTvAgent getMoreTvAgent()
	{
		return HttpAgent.getInstance();
	}
}
