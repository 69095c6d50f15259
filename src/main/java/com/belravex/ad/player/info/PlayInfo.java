/*
 * Mutable record of playback details whose string fields start empty, not null, and whose numeric
 * fields start at zero; toString prints every field in a single line.
 */
package com.belravex.ad.player.info;

public class PlayInfo {
    public String source = "";
    public String pageUrl = "";
    public long startPostionMilsec;
    public long endPostionMilsec;
    public long seekTime;
    public boolean isLive;

    @Override
    public String toString() {
        return "PlayInfo{" +
                "source='" + source + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", startPostionMilsec=" + startPostionMilsec +
                ", endPostionMilsec=" + endPostionMilsec +
                ", seekTime=" + seekTime +
                ", isLive=" + isLive +
                '}';
    }
}
