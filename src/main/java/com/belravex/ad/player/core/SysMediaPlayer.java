/*
 * Plays video through Android's MediaPlayer behind MediaPlayerInterface, drawing on a SurfaceView
 * it adds to a caller's FrameLayout and reporting progress as MediaEventCallback events. Play,
 * pause, resume, stop, seek and destroy requests go to a PlayerCommandHelper built with the inner
 * SysWappedPlayerCommand, whose do* methods drive the MediaPlayer. mPlayerState,
 * mStartWhenPrepared and mSeekWhenPrepared record what was asked for, so the asynchronous
 * MediaPlayer listeners and the surface callbacks can finish the request later. For example,
 * onPrepared starts playback only once a surface exists, and surfaceCreated replays url_to_play
 * when the surface arrives after the request. SYNC_OBJECT guards mSurfaceHolder between surface
 * teardown and data-source setup.
 */
package com.belravex.ad.player.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.belravex.ad.log.PlayerLog;
import com.belravex.ad.player.MoreTvPlayer;
import com.belravex.ad.player.utils.PlayerCommandHelper;
import com.belravex.ad.player.utils.PlayerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class SysMediaPlayer implements MediaPlayerInterface {
	private static final String TAG = "SysMediaPlayer";
	/**
	 * Holds one of the PlayerState_Value_* codes. It is volatile, so a write made on one thread is
	 * seen by reads on any other.
	 */
	private volatile int mPlayerState;

    /** player state is PlayerState_Value_Idle */
    private static final int PlayerState_Value_Idle = 0;
    /**
     * Set right after prepareAsync and replaced by Prepared in onPrepared. doStop does not call
     * MediaPlayer.stop in this state.
     */
    private static final int PlayerState_Value_Preparing = 1;
    private static final int PlayerState_Value_Prepared = 2;
    /** player state is PlayerState_Value_Playing */
    private static final int PlayerState_Value_Playing = 3;
    /** player state is PlayerState_Value_Paused */
    private static final int PlayerState_Value_Paused = 4;
    /** player state is PlayerState_Value_Error */
    private static final int PlayerState_Value_Error = -1;
    /** player state is PlayerState_Value_Stopping */
    private static final int PlayerState_Value_Stopping = 6;
    private static final int PlayerState_Value_PlaybackCompleted = 5;
    /**
     * Only doDestroy sets this state.
     */
    private static final int PlayerState_Value_Destroyed = 7;

	private Context mContext;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer = null;

    private FrameLayout mViewHolder = null;
    /**
     * The last region applied: x and y become margins, and a width or height of -1 means no bounds
     * were given, so the surface is laid out MATCH_PARENT. setVideoRegion compares against these
     * values to skip repeated calls, and they keep the requested size even when the layout turns
     * it into match_parent.
     */
    private int region_x = 0;
    private int region_y = 0;
    private int region_w = -1;
    private int region_h = -1;

    /**
     * Video size in pixels, 0 while unknown. stop and doSetDataSourceAndPlay clear it. onPrepared
     * and onVideoSizeChanged fill it only when both dimensions are positive.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * 0 means no seek. doSetDataSourceAndPlay, doSetTime (outside the loaded states) and
     * surfaceDestroyed set it, and onPrepared consumes it and puts it back to 0.
     */
    private int mSeekWhenPrepared;  // recording the seek position while preparing
    /**
     * Tells onPrepared and onSeekComplete whether they may start playback. doPause clears it when
     * there is nothing to pause yet, and doResume and doSetDataSourceAndPlay set it again.
     * isPaused treats false as paused.
     */
    private boolean mStartWhenPrepared;
    /**
     * The display mode stored by setDisplayMode; only setVideoRegion reads it, to pass it to
     * setVideoRatioForHisi.
     */
    private int mCurrentSize = 0;
    private PlayerCommandHelper mPlayerCommandHelper;
    private MediaEventCallback mediaEventCallback = null;
    /**
     * True from MEDIA_INFO_BUFFERING_START until MEDIA_INFO_BUFFERING_END. It gates
     * buffering-percent events and the deferral of prepare events.
     */
    private boolean isBuffering = false;
    /**
     * Set when onPrepared arrives during buffering. The PREPARED and STARTPLAY events are then
     * held back and sent at BUFFERING_END.
     */
    private boolean skipOnprepareNotifyWhileBuffering = false;
    private SurfaceView mSurfaceView = null;

    /**
     * Static, so one lock is shared by every instance of this class.
     */
    private static final Object SYNC_OBJECT = new Object();

    /**
     * URL of the latest request, kept so surfaceCreated can start it when the surface appears
     * after the request. doStop clears it, except on one product model, and doDestroy clears it.
     */
    private String url_to_play = null;
    /**
     * These listener objects are created once in the constructor and attached again by
     * renewMediaplayer, so a replacement MediaPlayer reports to the same handlers.
     */
    private MyOnBufferingUpdateListener mMyOnBufferingUpdateListener;
    private MyOnCompletionListener mMyOnCompletionListener;
    private MyOnErrorListener mMyOnErrorListener;
    private MyOnInfoListener mMyOnInfoListener;
    private MyOnPreparedListener mMyOnPreparedListener;
    private MyOnSeekCompleteListener mMyOnSeekCompleteListener;
    private MyOnVideoSizeChangedListener mMyOnVideoSizeChangedListener;

	/**
	 * Set by doStop while a stream is loaded, so late completion and error callbacks from that
	 * stream are not reported. It is cleared only after the next prepareAsync.
	 */
	private boolean skip_complete_message = false;
    /**
     * Position in ms captured by onError if the player was still playing. getTime reports it while
     * in Error, and each new data source resets it to 0.
     */
    private int timeWhenErrorOccer = 0;
    /**
     * Ratio codes written into the parcel by setVideoRatioForHisi. Display modes without a mapping
     * use FULLSCREEN.
     */
    private static final int HI_ASPECT_RATIO_FULLSCREEN = 0;
    private static final int HI_ASPECT_RATIO_4TO3 = 1;
    private static final int HI_ASPECT_RATIO_16TO9 = 2;
    private static final int HI_ASPECT_RATIO_SQUARE = 3;

    /**
     * Builds one MediaPlayer wired to all seven listeners and adds a SurfaceView to viewHolder.
     * Bounds are treated as inclusive: left 0 and right 1279 give a width of 1280, and top 0 and
     * bottom 719 a height of 720. With null bounds the surface fills the holder.
     */
    public SysMediaPlayer(Context context, FrameLayout viewHolder, MediaEventCallback cb, Rect playerBounds) {
		PlayerLog.i(TAG, "SysMediaPlayer", "create");
		PlayerLog.i(TAG, "Callback:" + cb);
		mContext = context;
        mediaEventCallback = cb;
        mViewHolder = viewHolder;
        // Configure the player

        // Listen for buffering events
        mMyOnBufferingUpdateListener = new MyOnBufferingUpdateListener();
        mMyOnCompletionListener = new MyOnCompletionListener();
        mMyOnErrorListener = new MyOnErrorListener();
        mMyOnInfoListener = new MyOnInfoListener();
        mMyOnPreparedListener = new MyOnPreparedListener();
        mMyOnSeekCompleteListener = new  MyOnSeekCompleteListener();
        mMyOnVideoSizeChangedListener = new MyOnVideoSizeChangedListener();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(mMyOnBufferingUpdateListener);
        // Listen for playback completion
        mMediaPlayer.setOnCompletionListener(mMyOnCompletionListener);
        // Listen for playback errors
        mMediaPlayer.setOnErrorListener(mMyOnErrorListener);
        // Listen for info callback
        mMediaPlayer.setOnInfoListener(mMyOnInfoListener);
        mMediaPlayer.setOnPreparedListener(mMyOnPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mMyOnSeekCompleteListener);

        mMediaPlayer.setOnVideoSizeChangedListener(mMyOnVideoSizeChangedListener);


        mSurfaceView = new SurfaceView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if(playerBounds!=null){
        	region_x = playerBounds.left;
            region_y = playerBounds.top;
            region_w = playerBounds.right - playerBounds.left+1;
            region_h = playerBounds.bottom - playerBounds.top+1;
            layoutParams.leftMargin = region_x;
            layoutParams.topMargin = region_y;
            layoutParams.rightMargin =0;
            layoutParams.bottomMargin =0;
            layoutParams.width = region_w;
            layoutParams.height = region_h;
        }
        mViewHolder.addView(mSurfaceView, layoutParams);

        mSurfaceView.getHolder().addCallback(mSurfaceHolderCallback);
        // Before API 11 a SurfaceView used for video must be of push-buffer type. Later versions
        // set this automatically.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
        }
		mSurfaceView.getHolder().setFormat(PixelFormat.RGBX_8888);
        // By default the player starts as soon as it is prepared, from position 0.
        mStartWhenPrepared=true;
        mSeekWhenPrepared=0;

        setPlayerState(PlayerState_Value_Idle);

        // Every later play, pause, resume, stop, seek and destroy request goes through this
        // helper.
        mPlayerCommandHelper = new PlayerCommandHelper("sysmediaPlayer helper", new SysWappedPlayerCommand());
	}

	@Override
	public void destroy( boolean cacheFlag ) {
        if (mMediaPlayer == null) {
            return;
        }
		mMediaPlayer.setOnBufferingUpdateListener(null);
        // Listen for playback completion
        mMediaPlayer.setOnCompletionListener(null);
        // Listen for playback errors
        mMediaPlayer.setOnErrorListener(null);
        // Listen for info callback
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);

        mViewHolder.removeView(mSurfaceView);
        mViewHolder = null;
        mContext = null;
        mPlayerCommandHelper.destroy();
	}

    @Override
	public void setDataSourceAndPlay(String real_url, long start_postion) {
    	// A null or empty URL is ignored without any event.
    	if(real_url==null || real_url.length()==0 ) return;
        mPlayerCommandHelper.setDataSourceAndPlay(real_url, start_postion);
	}

    @Override
    public void resume() {
    	mPlayerCommandHelper.resume();
    }

	@Override
    public void pause() {
    	mPlayerCommandHelper.pause();
    }

	@Override
    public void pauseWithoutAD() {
    }

	@Override
    public void stop() {
        // The size is cleared here straight away, before the helper runs doStop.
        mVideoWidth = 0;
        mVideoHeight = 0;
		mPlayerCommandHelper.stop();
    }

    @Override
	public boolean onAdKeyEvent(int customAdaction, KeyEvent event)
	{
		return false;
	}

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mPlayerState == PlayerState_Value_Prepared ||
        		mPlayerState == PlayerState_Value_Playing || mPlayerState == PlayerState_Value_Paused;
    }

    @Override
    public boolean isPaused() {
        // Also true while a pause is pending before prepare, when doPause cleared
        // mStartWhenPrepared, for example during Preparing.
        return mMediaPlayer != null && (mPlayerState == PlayerState_Value_Paused || !mStartWhenPrepared);
    }

    @Override
    public boolean isSeekable() {
        return  false;
    }

	@Override
	public long getTime() {
		if (mMediaPlayer == null) {
			return -1;
		}
		if( mPlayerState == PlayerState_Value_Prepared ||
				mPlayerState == PlayerState_Value_Playing || mPlayerState == PlayerState_Value_Paused){
	        long time = -1;
	        try {
	            time = mMediaPlayer.getCurrentPosition();
	        } catch (IllegalStateException e) {
	        	e.printStackTrace();
	        }
	        return time;
		}else if (mPlayerState == PlayerState_Value_Error && timeWhenErrorOccer > 0) {
			return timeWhenErrorOccer;
		}
        return -1;
	}

    @Override
    public void setTime(long msec) {
        mPlayerCommandHelper.setTime(msec);
    }

    @Override
	public long getLength() {
		if (mMediaPlayer == null) {
			return -1;
		}
		if( mPlayerState == PlayerState_Value_Prepared ||
				mPlayerState == PlayerState_Value_Playing || mPlayerState == PlayerState_Value_Paused){
			int duration = 0;
	        try {
	        	duration = mMediaPlayer.getDuration();
	        } catch ( IllegalStateException e ) {
	        	PlayerLog.e(TAG, "getLength","IllegalStateException");
	        	return -1;
	        }
	        return duration;
		}
		return -1;
	}

    @Override
    public void setVideoRegion(int x, int y, int w, int h) {
        if (region_x == x && region_y == y && region_w == w && region_h == h) {
            PlayerLog.i(TAG, "setVideoRegion same return");
            return;
        } else {
            region_x = x;
            region_y = y;
            region_w = w;
            region_h = h;
        }
        PlayerLog.i(TAG, "setVideoRegion x" + x + " y " + y + " w " + w + " h " + h);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mSurfaceView.getLayoutParams();
        // a region as large as the holder is shown as match_parent
        if( w == mViewHolder.getWidth() && h == mViewHolder.getHeight() ) {
        	w = -1;
        	h = -1;
        }
        layoutParams.width =w;
        layoutParams.height = h;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        mSurfaceView.setLayoutParams(layoutParams);

        // The aspect ratio is applied again only when /proc/cpuinfo contains this feature string;
        // the file is read on every call.
        if (isPlatformContainFeature("godbox")) {
            PlayerLog.d(TAG, "set aspectratio for godbox platform");
            setVideoRatioForHisi(mCurrentSize);
            mSurfaceView.invalidate();
        }
    }

    /**
     * Only records the mode; antiFlicker is not used.
     */
    @Override
    public void setDisplayMode(int mode, boolean antiFlicker) {
        // The stored mode takes effect only at the next setVideoRegion call that changes the
        // region on a matching platform.
        PlayerLog.i(TAG, "setDisplayMode","setDisplayMode "+mode);
        mCurrentSize = mode;
    }

    @Override
    public int getDisplayMode() {
        // Does not return the stored mode. It reports EVENT_MEDIA_PLAY_ERROR with an exception
        // text and returns 0, so mediaEventCallback must be non-null here.
        PlayerLog.i(TAG, "getDisplayMode", "UnsupportedOperationException");
        Bundle bundle = new Bundle();
        bundle.putString("exception", "UnsupportedOperationException-getDisplayMode");
        mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
        return 0;
    }

    /**
     * Lines are joined without separators, so the text "a\nb" comes back as "ab", and an empty
     * file gives an empty string.
     */
    public static String getStringFromFile (File file) throws FileNotFoundException, IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = "";
        StringBuilder stringBuilder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
        }
        reader.close();
        return stringBuilder.toString();
    }

    /**
     * Searches the whole cpuinfo text for the feature. Any failure while reading counts as the
     * feature being absent.
     */
    private static boolean isPlatformContainFeature(String feature) {
        boolean result = false;
        try {
            String cpuInfoString = getStringFromFile(new File("/proc/cpuinfo"));
            if (cpuInfoString != null && cpuInfoString.contains(feature)) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    // sets the aspect ratio on HiSilicon platforms through MediaPlayer.invoke
    private void setVideoRatioForHisi(int mode) {
        // MoreTvPlayer surface modes map to ratio codes, for example SURFACE_16_9 to 2. Any other
        // mode stays FULLSCREEN.
        int videoRatio = HI_ASPECT_RATIO_FULLSCREEN;

        switch (mode) {
            case MoreTvPlayer.SURFACE_4_3:
                videoRatio = HI_ASPECT_RATIO_4TO3;
                break;
            case MoreTvPlayer.SURFACE_16_9:
                videoRatio = HI_ASPECT_RATIO_16TO9;
                break;
            case MoreTvPlayer.SURFACE_BEST_FIT:
                videoRatio = HI_ASPECT_RATIO_SQUARE;
                break;
        }

        try {
            // The request carries the interface token, then the command code, then the ratio. The
            // reply and the invoke result are not read.
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.media.IMediaPlayer");
            data.writeInt(26);
            data.writeInt(videoRatio);

            Parcel reply = Parcel.obtain();
            invoke(data, reply);
            data.recycle();
            reply.recycle();
        } catch (Error error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up MediaPlayer.invoke(Parcel, Parcel) by reflection on every call and runs it on the
     * current player, returning its int result. Returns -1 when there is no player or when the
     * lookup or the call throws.
     */
    public int invoke(Parcel request, Parcel reply) {
        try {
            Class<?> cls = MediaPlayer.class;
            Method method = cls.getMethod("invoke", new Class[]{Parcel.class, Parcel.class});
            if (mMediaPlayer != null) {
                int iInvoke = ((Integer)method.invoke(mMediaPlayer, new Object[]{request, reply})).intValue();
                PlayerLog.d(TAG, "invoke " + iInvoke);
                return iInvoke;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getVideoWidth() {
    	return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
    	return mVideoHeight;
    }

    /**
     * Replaces the player after a server-died error. It releases the old one, builds a new one
     * with the same listener objects, restores start-when-prepared with no seek, and sets the
     * state to Idle. No data source or display is set, so playback needs a new
     * setDataSourceAndPlay, which also attaches the display.
     */
    public void renewMediaplayer() {
        if (mMediaPlayer == null) return;
        PlayerLog.i(TAG,"renewMediaplayer", " in");
        mMediaPlayer.release();
        mMediaPlayer = null;
        // hide the surface while the player is recreated
        mSurfaceView.setVisibility(View.GONE);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(mMyOnBufferingUpdateListener);
        // Listen for playback completion
        mMediaPlayer.setOnCompletionListener(mMyOnCompletionListener);
        // Listen for playback errors
        mMediaPlayer.setOnErrorListener(mMyOnErrorListener);
        // Listen for info callback
        mMediaPlayer.setOnInfoListener(mMyOnInfoListener);

        mMediaPlayer.setOnPreparedListener(mMyOnPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mMyOnSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mMyOnVideoSizeChangedListener);
        mSurfaceView.setVisibility(View.VISIBLE);
        mStartWhenPrepared=true;
        mSeekWhenPrepared=0;
        mMediaPlayer.reset();
        setPlayerState(PlayerState_Value_Idle);
    }

    /**
     * Does nothing when the state is unchanged, so a log line appears only on a real transition.
     * onCompletion writes the field directly and skips this log.
     */
    private void setPlayerState(int state){
    	if(mPlayerState != state){
			mPlayerState = state;
			switch( mPlayerState ) {
			case PlayerState_Value_Idle:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_Idle");
				break;
			case PlayerState_Value_Prepared:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_Prepared");
				break;
			case PlayerState_Value_Playing:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_Playing");
				break;
			case PlayerState_Value_Paused:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_Paused");
				break;
			case PlayerState_Value_Error:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_Error");
				break;
			case PlayerState_Value_Stopping:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_Stopping");
				break;
			case PlayerState_Value_PlaybackCompleted:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_PlaybackCompleted");
				break;
			case PlayerState_Value_Preparing:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_Preparing");
				break;
			case PlayerState_Value_Destroyed:
				PlayerLog.i(TAG, "update mPlayerState to PlayerStates_Destroyed");
				break;
			default:
				PlayerLog.i(TAG, "update mPlayerState to "+mPlayerState);
				break;
			}
		}
    }

    /**
     * Ignores sizes that have not changed and any zero or negative dimension. On a change it sizes
     * the surface buffer to the video unless the action-AD scene is on, then emits SIZE_CHANGED
     * with an empty bundle.
     */
    private class MyOnVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
		@Override
		public
		void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			PlayerLog.i(TAG, "OnVideoSizeChangedListener "+width+" "+height);
			if(mVideoWidth != width || mVideoHeight != height){
				if(height > 0 && width > 0){
					mVideoWidth = width;
					mVideoHeight = height;
					if(!mIsActionADScene) {
						SurfaceHolder holder = mSurfaceView.getHolder();
						holder.setFixedSize(mVideoWidth,mVideoHeight);
                    	// request layout again
                    	mSurfaceView.requestLayout();
                	}
					mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_SIZE_CHANGED, new Bundle());
				}
			}
		}
	}

	/**
	 * Reports the seek, then starts playback if a start is wanted, a surface exists and the state
	 * is Prepared or Playing. This covers a seek issued from onPrepared, and start is called again
	 * even when already Playing.
	 */
	private class MyOnSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			PlayerLog.i(TAG, "OnSeekCompleteListener", "mPlayerState = "+mPlayerState);
			if(mediaEventCallback != null) {
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_SEEK_COMPLETE, null);
			}
            if (mStartWhenPrepared && mSurfaceHolder!= null &&
                    (mPlayerState == PlayerState_Value_Prepared ||
                            mPlayerState == PlayerState_Value_Playing)) {
                PlayerLog.i(TAG, "OnSeekCompleteListener","start MediaPlay");
                mMediaPlayer.start();
                setPlayerState(PlayerState_Value_Playing);
            }
		}
	}

	/**
	 * For example, with mSeekWhenPrepared at 30000, it reports prepared (unless buffering), seeks
	 * to 30000 and resets the field to 0, so a later prepare does not seek again. It then starts
	 * if a surface exists.
	 */
	private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			PlayerLog.i(TAG, "OnPreparedListener", "mSeekWhenPrepared "+mSeekWhenPrepared+" mStartWhenPrepared "+mStartWhenPrepared);
            setPlayerState(PlayerState_Value_Prepared);
			// Buffering began before prepare finished, so the PREPARED event waits for
			// BUFFERING_END.
			if(isBuffering) {
				skipOnprepareNotifyWhileBuffering = true;
			} else {
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PREPARED, new Bundle());
            }

            if (mSeekWhenPrepared != 0) {
            	PlayerLog.i(TAG, "OnPreparedListener","seekTo "+mSeekWhenPrepared);
            	mMediaPlayer.seekTo(mSeekWhenPrepared);
            	mSeekWhenPrepared = 0;
            }
            // The size is taken from the prepared player only when both values are positive.
            // SIZE_CHANGED is emitted either way, with a null bundle.
            if( mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0 ) {
            	mVideoWidth = mp.getVideoWidth();
            	mVideoHeight = mp.getVideoHeight();
				if(!mIsActionADScene) {
					mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				}
            }
           	mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_SIZE_CHANGED, null);
           	PlayerLog.i(TAG, "OnPreparedListener","onPrepared video size: " + mVideoWidth + "/" + mVideoHeight);
           	try{
	            // Without a surface, or once doPause has withdrawn the start, the player stays
	            // Prepared. surfaceCreated or doResume starts it later.
	            if (mStartWhenPrepared && mSurfaceHolder!= null) {
	                PlayerLog.i(TAG, "OnPreparedListener","start MediaPlay");
	                mMediaPlayer.start();
                    setPlayerState(PlayerState_Value_Playing);
	                // While prepare events are deferred, STARTPLAY is also withheld; BUFFERING_END
	                // sends both.
	                if(!skipOnprepareNotifyWhileBuffering){
	                	mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_STARTPLAY, new Bundle());
	                }
	            }
           	}catch(Exception e){
           		// A failed start puts the state back to Prepared, so surfaceCreated or doResume
           		// can try again.
           		PlayerLog.e(TAG, "OnPreparedListener","Exception-mPlayerState"+mPlayerState);
           		setPlayerState(PlayerState_Value_Prepared);
           	}
		}
	}

	private class MyOnInfoListener implements MediaPlayer.OnInfoListener {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Bundle bundle = new Bundle();
			switch (what) {
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			   {
				PlayerLog.i(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
				bundle.putInt("type", MediaEventCallback.ERROR_PLAYER_SYS);
				bundle.putInt("what", what);
				bundle.putInt("extra", extra);
				String event = String.valueOf(MediaEventCallback.ERROR_PLAYER_SYS) +"_"+ what +"_"+ extra;
				bundle.putString("BIString", event);
				PlayerLog.i(TAG, "OnInfoListener", "simulate EVENT_MEDIA_PLAY_ERROR when MEDIA_INFO_VIDEO_TRACK_LAGGING");
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
			}
	                break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// Starts gating onBufferingUpdate and the deferral of prepare events in
				// onPrepared.
				isBuffering = true;
				PlayerLog.i(TAG, "OnInfoListener", "emit MEDIA_INFO_BUFFERING_START");
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_BUFFERING_START, bundle);
				break;

			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				isBuffering = false;
				PlayerLog.i(TAG, "OnInfoListener", "emit MEDIA_INFO_BUFFERING_END");
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_BUFFERING_END, bundle);
				// send the prepared and start events that were held back while buffering
				if (skipOnprepareNotifyWhileBuffering) {
                    PlayerLog.i(TAG, "OnInfoListener", "simtlate EVENT_MEDIA_PREPARED EVENT_MEDIA_STARTPLAY when MEDIA_INFO_BUFFERING_END");
                    // The same bundle object is passed with all three events.
                    mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PREPARED, bundle);
                    mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_STARTPLAY, bundle);
                    skipOnprepareNotifyWhileBuffering = false;
                }
				break;
			 /**Bad Interleaving Means that a media has been improperly interleaved or not interleaved at all,
			  * e.g has all the video samples first then all the audio ones. Video is playing but a lot of time
			  * there is buffering. 
			  */
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				PlayerLog.d(TAG,"MEDIA_INFO_BAD_INTERLEAVING");
				bundle.putInt("type", MediaEventCallback.ERROR_PLAYER_SYS);
                bundle.putInt("what", what);
                bundle.putInt("extra", extra);
                String event2 = String.valueOf(MediaEventCallback.ERROR_PLAYER_SYS) +"_"+ what +"_"+ extra;
                bundle.putString("BIString",event2);
                PlayerLog.i(TAG, "OnInfoListener", "simulate EVENT_MEDIA_PLAY_ERROR when MEDIA_INFO_BAD_INTERLEAVING");
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
				
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				/*"MEDIA_INFO_NOT_SEEKABLE" means that streaming server does not support the random access operation.
				 * Possibly because the server does not have the seeking information, or
				 * the cost for seeking is too high
				 */
				PlayerLog.i(TAG, "OnInfoListener", "MEDIA_INFO_NOT_SEEKABLE");
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_NOT_SEEKABLE, bundle);
				break;
			default:
				PlayerLog.d(TAG, "default what "+what+" "+extra);
				break;
			}
            return false;
		}
	}

	private class MyOnErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if(mPlayerState == PlayerState_Value_Error ) {return true;}

			PlayerLog.i(TAG, "OnErrorListener", "what="+what+" extra="+extra);
            setPlayerState(PlayerState_Value_Error);

            // The position is captured only if the player still reports playing; otherwise
            // timeWhenErrorOccer keeps the 0 set at the last data source.
            if(mp.isPlaying()) {
    			try{
    				timeWhenErrorOccer = mp.getCurrentPosition();
    			} catch ( IllegalStateException e ) {
    				e.printStackTrace();
    				PlayerLog.e(TAG, "OnErrorListener","timeWhenErrorOccert="+timeWhenErrorOccer);
    			}
    			PlayerLog.i(TAG, "OnErrorListener","timeWhenErrorOccert="+timeWhenErrorOccer);
            }

            // After doStop, errors leave the state at Error but are not reported.
            if(skip_complete_message) {
            	return true;
            }

            Bundle data = new Bundle();
            data.putInt("type", MediaEventCallback.ERROR_PLAYER_SYS);
            data.putInt("what", what);
            data.putInt("extra", extra);
            String event = String.valueOf(MediaEventCallback.ERROR_PLAYER_SYS) +"_"+ what +"_"+ extra;
            data.putString("BIString",event);
            // The player is then replaced rather than reset.
            if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
                data.putInt("media_error_server_idle", what);
                renewMediaplayer();
            } else if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what && extra ==Integer.MIN_VALUE){
                mMediaPlayer.reset();
                setPlayerState(PlayerState_Value_Idle);
            } else if (MediaPlayer.MEDIA_ERROR_IO == extra) {
                mMediaPlayer.reset();
                setPlayerState(PlayerState_Value_Idle);
            }
            /** -38 errors are not reported
            */
            if (-38 == what) {
            } else {
            	// Every other what code is reported, including those for which the player was just
            	// reset or renewed.
            	PlayerLog.i(TAG, "OnErrorListener", "emit EVENT_MEDIA_PLAY_ERROR what="+what+" extra="+extra);
            	mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, data);
            }

            return true;
		}
	}

	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if((mPlayerState != PlayerState_Value_Error) && (!skip_complete_message)) {
				mPlayerState = PlayerState_Value_PlaybackCompleted;
				PlayerLog.i(TAG, "OnCompletionListener", "emit EVENT_MEDIA_PLAY_COMPLETE");
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE, new Bundle());
			}else{
				PlayerLog.i(TAG, "OnCompletionListener","skip EVENT_MEDIA_PLAY_COMPLETE");
			}
		}
	}

    private class MyOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
           // updates are only forwarded while buffering
           if(isBuffering){
             Bundle bundle = new Bundle();
             bundle.putInt("percent", percent);
             mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_BUFFERING, bundle);
          }
        }
    }

    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		PlayerLog.i(TAG, "surfaceChanged" + width + " " + height);
		// use the video size while playing, else the surface size
		if (mMediaPlayer != null && holder != null && isPlaying()
			&& mMediaPlayer.getVideoHeight()>0 && mMediaPlayer.getVideoWidth()>0) {
			holder.setFixedSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
		} else {
		    holder.setFixedSize(width,height);
		}
	    }

	    @Override
	    public void surfaceCreated(SurfaceHolder holder) {
		PlayerLog.i(TAG, "surfaceCreate");
		if(mMediaPlayer == null) return;

		synchronized (SYNC_OBJECT) {
			PlayerLog.d(TAG, "surfaceCreated SYNC_OBJECT");
			mSurfaceHolder = holder;
			if(url_to_play == null) {
				PlayerLog.d(TAG, "surfaceCreated url_to_play == null");
				return;
			}
		}
		PlayerLog.d(TAG, "surfaceCreated SYNC_OBJECT end");

		if (!isPlaying()) {
		    PlayerLog.i(TAG,"surfaceCreate", "setDataSourceAndPlay");

		    setDataSourceAndPlay(url_to_play,mSeekWhenPrepared);
		} else if (isPaused()) {
		    mMediaPlayer.setDisplay(mSurfaceHolder);
		    resume();
		} else if (mPlayerState == PlayerState_Value_Prepared) {
		    try {
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.start();
                        setPlayerState(PlayerState_Value_Playing);
			if(!skipOnprepareNotifyWhileBuffering){
			    mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_STARTPLAY, new Bundle());
			}
		    }
		    catch (IllegalStateException e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("exception", "IllegalStateException-surfaceCreated");
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);    
		    }
		}
	    }

	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder) {
		PlayerLog.d(TAG, "surfaceDestroyed");

		try {
		    if (mMediaPlayer != null && isPlaying()){
			mSeekWhenPrepared = (int)getTime();
			PlayerLog.i(TAG,"surfaceDestroyed at " +mSeekWhenPrepared);
			if (!PlayerUtil.getProductModel().equals("MagicBox_beta")) {
			    pause();
			} else {
			    /*
			     *  stop instead of pause on MagicBox_beta
			     */
			    stop();
			}
		    }

		    /**
		     * we need lock SYNC_OBJECT against setDataSourceAndPlay
		     */
		    synchronized (SYNC_OBJECT) {
			PlayerLog.d(TAG,"surfaceDestroyed SYNC_OBJECT");
			mSurfaceHolder = null;
		    }

		    if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		    }

		} catch ( Exception e ) {
		    e.printStackTrace();
		    setPlayerState(PlayerState_Value_Error);
		    Bundle bundle = new Bundle();
		    bundle.putString("exception", e.getMessage());
		    if(mediaEventCallback != null) {
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
		    }
		}

		PlayerLog.d(TAG,"surfaceDestroyed SYNC_OBJECT end");
	    }
    };

    /**
     * Carries out the commands passed on by the helper. It is the only code that calls
     * prepareAsync, stop, pause and release on the player.
     */
    private class SysWappedPlayerCommand implements PlayerCommandHelper.WappedPlayerCommand {
	@Override
	public void doSetDataSourceAndPlay(String real_url, long start_postion) {
            /**
             * stop the previous playback first
             */
	    doStop();
	    try {
		mSeekWhenPrepared = (int)start_postion;
		url_to_play = real_url;
		mStartWhenPrepared = true;
		isBuffering = false;
		skipOnprepareNotifyWhileBuffering = false;
		timeWhenErrorOccer = 0;

		mVideoWidth = 0;
		mVideoHeight = 0;
		/**
		 * reset before setDataSource
		 */
		if (mMediaPlayer != null) {
		    mMediaPlayer.reset();
		    setPlayerState(PlayerState_Value_Idle);
		    // A null or empty URL stops here, with the player reset and Idle.
		    if(real_url==null || "".equals(real_url)) {
			return;
		    }

		    /**
		     * we need lock SYNC_OBJECT against surfaceDestroyed
		     */
		    synchronized (SYNC_OBJECT) {
			PlayerLog.d(TAG,"doSetDataSourceAndPlay SYNC_OBJECT");
			if(mSurfaceHolder == null) {
			    PlayerLog.d(TAG, "doSetDataSourceAndPlay SYNC_OBJECT return");
			    return;
			}

			PlayerLog.i(TAG,"doSetDataSourceAndPlay",  "real_url : " + real_url+ " offset:" + start_postion);
			PlayerLog.i(TAG,"doSetDataSourceAndPlay", "setDataSource");

			mMediaPlayer.setDataSource(mContext, Uri.parse(real_url));
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mSurfaceHolder.setKeepScreenOn(true);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
                    }

		    PlayerLog.d(TAG, "doSetDataSourceAndPlay SYNC_OBJECT end");
		    mMediaPlayer.prepareAsync();

		    // Preparing holds until onPrepared moves the state to Prepared, or onError moves it to
		    // Error.
		    setPlayerState(PlayerState_Value_Preparing);
		    // Cleared only once the new stream is queued, so callbacks from the stopped stream
		    // stay suppressed up to this point.
		    skip_complete_message = false;
		}

		PlayerLog.d(TAG, "doSetDataSourceAndPlay","play url end ");

	    } catch ( Exception e ) {
		e.printStackTrace();
		setPlayerState(PlayerState_Value_Error);
		Bundle bundle = new Bundle();
		bundle.putString("exception", e.getMessage());
		if(mediaEventCallback != null) {
		    mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
		}
	    }
	}

	@Override
	public void doStop() {
	    if (mMediaPlayer == null) {
		return;
	    }

	    try {
		if( mPlayerState == PlayerState_Value_Prepared ||
			mPlayerState == PlayerState_Value_Preparing ||
			mPlayerState == PlayerState_Value_Playing ||
			mPlayerState == PlayerState_Value_Paused ||
			mPlayerState == PlayerState_Value_PlaybackCompleted) {
				skip_complete_message = true;
				PlayerLog.i(TAG,"doStop", "stop called in state "+mPlayerState);

			/** stop is not called while preparing
			 */
				if(mPlayerState != PlayerState_Value_Preparing){
					mMediaPlayer.stop();
				}
				mMediaPlayer.reset();
                setPlayerState(PlayerState_Value_Idle);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		    setPlayerState(PlayerState_Value_Error);
		} finally {
		    /**
		     * url_to_play is kept on MagicBox_beta
		     */
		    if (!PlayerUtil.getProductModel().equals("MagicBox_beta")) {
			// On one product model the URL is kept, so surfaceCreated can replay it after
			// surfaceDestroyed stops playback.
			url_to_play = null;
		    }
		}
	    }

	    @Override
	    public void doResume() {
		if (mMediaPlayer == null) {
		    return;
		}

		if ((mPlayerState == PlayerState_Value_Prepared) || (mPlayerState == PlayerState_Value_Paused)||(mPlayerState == PlayerState_Value_PlaybackCompleted)) {
                    PlayerLog.i(TAG,"doResume", "play called in state "+mPlayerState);
		    mStartWhenPrepared = true;
		    mMediaPlayer.start();
			setPlayerState(PlayerState_Value_Playing);
		} else {
		    mStartWhenPrepared = true;
		}
	    }

	    @Override
	    public void doPause() {
		if (mMediaPlayer == null) {
		    return;
		}

		if (mPlayerState == PlayerState_Value_Paused) {
		    return;
		}

		if ((mPlayerState ==  PlayerState_Value_Playing) || (mPlayerState==PlayerState_Value_PlaybackCompleted)) {
                    PlayerLog.i(TAG,"doPause","pause called in state "+mPlayerState);
		    try {
			mMediaPlayer.pause();
			setPlayerState(PlayerState_Value_Paused);
		    } catch ( Exception e ) {
			e.printStackTrace();
			setPlayerState(PlayerState_Value_Error);
			Bundle bundle = new Bundle();
			bundle.putString("exception", e.getMessage());
			if(mediaEventCallback != null) {
			    mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
			}
		    }

		} else {
		    mStartWhenPrepared = false;
		}
	    }

	    @Override
	    public void doSetTime(long msec) {
		if (mMediaPlayer == null) {
		    return;
		}

		if (mPlayerState == PlayerState_Value_Prepared || mPlayerState == PlayerState_Value_Playing ||
			    mPlayerState == PlayerState_Value_Paused || mPlayerState==PlayerState_Value_PlaybackCompleted) {
		    PlayerLog.i(TAG, "doSetTime", "do seek to "+msec);
                    PlayerLog.i(TAG,"doSetTime","setTime called in state "+mPlayerState);
		    mMediaPlayer.seekTo((int)msec);
		} else {
		    mSeekWhenPrepared = (int) msec;
		}
	    }

	    @Override
	    public void doDestroy() {
		if (mMediaPlayer == null){
		    return;
		}

		try {
		    PlayerLog.i(TAG, "doDestroy", "destroyInternal");
	            mMediaPlayer.release();
		    setPlayerState(PlayerState_Value_Destroyed);
		} catch ( Exception e ) {
		    e.printStackTrace();
		} finally {
		    mMediaPlayer = null;
		    setPlayerState(PlayerState_Value_Destroyed);
		    url_to_play = null;
		}
		PlayerLog.i(TAG, "doDestroy","destroyInternal end");
	    }
	};

    /**
     * When true, onPrepared and onVideoSizeChanged leave the surface buffer size alone.
     * surfaceChanged still sets it.
     */
    private boolean mIsActionADScene = false;

    @Override
    public void setPlayerOnActionADScene(boolean bActionADScene) {
	PlayerLog.i(TAG, "setPlayerOnActionADScene", "bActionADScene "+bActionADScene);
	mIsActionADScene = bActionADScene;
    }
}
