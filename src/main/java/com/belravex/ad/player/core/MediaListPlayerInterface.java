/*
 * Extends the single-media player contract with list playback: a MediaList is handed over,
 * navigation methods step through its items, and index and item getters report the position.
 */
package com.belravex.ad.player.core;

import android.os.Bundle;

public interface MediaListPlayerInterface extends MediaPlayerInterface {
    public void playMediaList(MediaList list);
    public MediaList getPlayList(); 
    public int getCurrentIndex(); 
    public MediaItem getCurrentItem();  
    public void playPrevious(); 
    public void playNext(); 
    public void playFirstIndex(); 
    public void playLastIndex();
    
    public void enableSeekAndPause();
    public void disableSeekAndPause();
    
    public void setAdMediaEventCallback(MediaEventCallback callback);
    
    /**
     * Takes the same event type and Bundle pair that MediaEventCallback.onPlayEvent receives.
     */
    public void simulateMessage(int eventtype, Bundle bundle);
}
