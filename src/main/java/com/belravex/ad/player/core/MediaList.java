/*
 * Holds an ordered list of media items plus a running total duration used as the length of the
 * whole list. Items come in through the two addItem overloads, and size and get read them back.
 * Out-of-range reads are logged and return null rather than throwing.
 */
package com.belravex.ad.player.core;

import com.belravex.ad.log.PlayerLog;

import java.util.ArrayList;

public class MediaList {
    private static final String TAG = "MediaList";
    public boolean treateAsSingleFile = true;
    private long totalDuration = 0;
    /**
     * Insertion order is play order, because players look items up by position.
     */
    private ArrayList<MediaItem> list = new ArrayList<MediaItem>();

    public int size() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Any exception from the lookup, such as an out-of-range index, is logged and turned into a
     * null result, so callers must check for null.
     */
    public MediaItem get(int index) {
        try {
                if (list != null) {
                    return list.get(index);
                }
                return null;
        } catch (Exception e) {
            PlayerLog.e(TAG, "MediaItem get list :" + list + "---index:" + index +"**********************");
            e.printStackTrace();
            return null;
        }
    }

    public void setDuation(long duation) {
        this.totalDuration = duation;
    }

    public long getDuration() {
        return totalDuration;
    }

    /**
     * This overload leaves totalDuration unchanged; only addItem(MediaItem) adds to it.
     */
    public void addItem(String url, int duration) {
        MediaItem item = new MediaItem();
        item.url = url;
        item.duration = duration;
        list.add(item);
    }

    public void addItem(MediaItem item) {
        // Duration is scaled by 1000 into the total, so items of 10 and 20 give a total of 30000.
        list.add(item);
        totalDuration += item.duration * 1000;
    }
}
