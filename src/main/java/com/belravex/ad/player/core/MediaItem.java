package com.belravex.ad.player.core;

import java.util.HashMap;

/**
 * One playable entry. duration is in seconds; MediaList and MediaListPlayer multiply it by 1000.
 */
public class MediaItem {
	
    public String url = "";
    public String urlExt = "";    
    public int duration = 0;
    public boolean bUseAgent = false;
    /*** start offset passed on to the player ***/
    public long seekTime = 0;
    
    public HashMap<String, String> headers =null;	

}
