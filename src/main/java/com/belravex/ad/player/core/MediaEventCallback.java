package com.belravex.ad.player.core;

import android.os.Bundle;

/**
 * Event and error codes delivered through onPlayEvent. The values are not grouped by range
 * (buffering is 103 to 105, ad URL empty is 202), so always compare against the named constants.
 */
public interface MediaEventCallback{
    /**
     * EVENT_SKIP_TITLE
     * This event was sent when player skip title and jump to next position.
     */
    public static final int EVENT_SKIP_TITLE = 300;
    
    /**
     * EVENT_SKIP_TAIL
     * This event was sent when player skip tail and jump to next position.
     */
    public static final int EVENT_SKIP_TAIL = 301;    
    
    /**
     * EVENT_PRE_LOADING
     */
    public static final int EVENT_PRE_LOADING = 400;
    
    /**
     * EVENT_ADURL_EMPTY
     */	
    public static final int EVENT_ADURL_EMPTY = 202;
    
    /**
     * EVENT_MEDIA_SIZE_CHANGED
     * This event was sent when video's size has changed
     */
    public static final int EVENT_MEDIA_SIZE_CHANGED = 500;
    
    /**
     * EVENT_MEDIA_PLAYER_START
     * Resumes the player when handled by the list player.
     */
    public static final int EVENT_MEDIA_PLAYER_START = 506;
    
    /**
     * EVENT_MEDIA_POSITION_CHANGED
     */
    public static final int EVENT_MEDIA_POSITION_CHANGED = 600;        
    
    /**
     * EVENT_MEDIA_DEFINATION
     */
    public static final int EVENT_MEDIA_DEFINATION = 700;

    /**
     * EVENT_MEDIA_BUFFERING
     */        
    public static final int EVENT_MEDIA_BUFFERING = 104; 
    
    /**
     * EVENT_MEDIA_BUFFERING_START
     */            
    public static final int EVENT_MEDIA_BUFFERING_START = 103;     
    
    /**
     * EVENT_MEDIA_BUFFERING_END
     */            
    public static final int EVENT_MEDIA_BUFFERING_END = 105;

    /**
     * EVENT_MEDIA_STARTPLAY
     */            
    public static final int EVENT_MEDIA_STARTPLAY = 106;
    
    /**
     * EVENT_MEDIA_PLAY_PAUSED
     */            
    public static final int EVENT_MEDIA_PLAY_PAUSED = 107;
    
    /**
     * EVENT_MEDIA_PLAY_STOP
     */            
    public static final int EVENT_MEDIA_PLAY_STOP = 108;    
    
    /**
     * EVENT_MEDIA_PLAY_ERROR
     */            
    public static final int EVENT_MEDIA_PLAY_ERROR = 109;    
    
    /**
     * EVENT_MEDIA_PLAY_COMPLETE
     */                
    public static final int EVENT_MEDIA_PLAY_COMPLETE = 110;
    
    /**
     * EVENT_MEDIA_NOT_SEEKABLE
     */                    
    public static final int EVENT_MEDIA_NOT_SEEKABLE = 111;
    
    /**
     * EVENT_MEDIA_PREPARED
     */    
    public static final int EVENT_MEDIA_PREPARED = 112;

    /**
     * EVENT_MEDIA_SEEK_COMPLETE
     */        
    public static final int EVENT_MEDIA_SEEK_COMPLETE = 113;

    /*******************************动态插入广告时的回调定义*************************************/
    /**
     *  pre ad state for tencent pre_action             
     */       
    public static final int EVENT_MEDIA_TENCENT_AD_STATUS = 602;

    /**
     *  pre ad state for sohu pre_action             
     */           	    
    public static final int EVENT_MEDIA_SOHU_AD_STATUS = 603;

    /**
     *  start play for pre action             
     */
    public static final int EVENT_MEDIA_PREAD_STARTPLAY = 604;

    /*******************************动态插入广告的回调定义*************************************/
    /**
     *  pre ad preparing             
     */        
    public static final int EVENT_MEDIA_PREAD_PREPARING = 901;
    
    /**
     *  pre ad prepared             
     */            
    public static final int EVENT_MEDIA_PREAD_PREPARED = 900;  

    /**
     *  pre ad completed             
     */            
    public static final int EVENT_MEDIA_PREAD_COMPLETED = 902;	

    /**
     *  pre ad error             
     */    
    public static final int EVENT_MEDIA_PREAD_ERROR = 903;  
    
    /*******************************watermark影藏或显示*************************************/
    /**
     *  water mark position             
     */            
    public static final int EVENT_MEDIA_WATER_POSTION = 800;
    
    /**
     *  water mark show or not             
     */    
    public static final int EVENT_MEDIA_WATER_SHOW = 801;
    
    /*******************************midad回调*************************************/
    /**
     * mid ad countdown start
     */    
    public static final int EVENT_MEDIA_MIDAD_START_COUNTDOWN = 608;
        
    /**
     * mid ad countdown end
     */        
    public static final int EVENT_MEDIA_MIDAD_END_COUNTDOWN = 609;
    
    /**
     * show countdown
     */        
    public static final int EVENT_MEDIA_MIDAD_COUNTDOWN = 610;
    
    /**
     * this event is sent when play completed for mid ad
     */            
    public static final int EVENT_MEDIA_MIDAD_PLAY_COMPLETED = 611;
    
    /*******************************广告预加载回调*************************************/
    /**
     * 广告预加载回调
     */        
    public static final int EVENT_MEDIA_PRE_AD_REQUEST = 1000;
    
    /**
     * 广告预加载回调
     */            
    public static final int EVENT_MEDIA_PRE_AD_CAST = 1001;
    
    /**
     * 广告预加载回调
     */                
    public static final int EVENT_MEDIA_PRE_AD_PLAYACTION = 1002;
    
    /**
     * 广告预加载回调
     */                
    public static final int EVENT_MEDIA_PRE_AD_MONITOR = 1003;
    
    /*******************************afterad预广告回调*************************************/  
    /* preparing event for postroll ad */
    public static final int EVENT_MEDIA_POSTROLLAD_PREPARING = 620;

    /* start play event for postroll ad */
    public static final int EVENT_MEDIA_POSTROLLAD_STARTPLAY = 621;
    
    /*******************************trailer回调*************************************/     
    public static final int EVENT_MEDIA_TRAILER_STATUS = 705;

    
    /*******************************错误码回调*************************************/ 
    public static final int ERROR_PLAYER_UNKOWN = 300201;
    public static final int ERROR_PLAYER_IO = 300202;
    public static final int ERROR_PLAYER_INTERNAL = 300203;
    public static final int ERROR_PLAYER_EGL_INIT_FAIL = 300204;
    
    /**
     * The custom error codes mix 3003xx and 3043xx values, and ERROR_PLAYER_SYS also sits among
     * them, so they cannot be told apart from player errors by prefix.
     */
    public static final int ERROR_CUSTOM_TIMEOUT_GENERAL = 304301;
    public static final int ERROR_CUSTOM_TIMEOUT_PREPARE = 300302;
    public static final int ERROR_CUSTOM_TIMEOUT_BUFFERING = 300303;
    public static final int ERROR_CUSTOM_INVALID_PLAY_URL = 304305;
    public static final int ERROR_CUSTOM_BUFFER_LIMIT_OVER = 304307;
    
    
    public static final int ERROR_PLAYER_SYS = 304302;
    
    /**
     * eventType is one of the constants above. bundle may be null when the event is passed
     * straight through, and may be empty when it comes from a simulated message, so read keys
     * defensively. MediaListPlayer may also deliver buffering events that it synthesizes itself.
     */
    void onPlayEvent(int eventType, Bundle bundle);        
}
