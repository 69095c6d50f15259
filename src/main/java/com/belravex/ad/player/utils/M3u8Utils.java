/*
 * Builds the text of a finished HLS media playlist from a list of segments. A discontinuity tag is
 * placed between each pair of segments, an end-list tag closes it, and the target duration is the
 * longest segment duration rounded up.
 */
package com.belravex.ad.player.utils;

import com.belravex.ad.log.PlayerLog;

import java.util.List;

public class M3u8Utils {
	
	private static final String M3U8_VERSION = "3";
	private static final String TAG = "M3u8Utils";
	
	/**
	 * For example, durations 4.2 and 9.5 give two EXTINF entries separated by a discontinuity tag
	 * and a target duration of 10. An empty list gives a target duration of 0 and only the
	 * end-list tag.
	 */
	public static String getM3u8Content(List<M3u8TsItem> mList){
		String urlpre = "";
		boolean isfirst = true;
		float maxDuration = 0.0f;
		for(M3u8TsItem item : mList){
			String ts = item.url;
			float duration = item.duration;
			maxDuration = (maxDuration > duration) ? maxDuration : duration;
			if(isfirst){
				isfirst = false;
			}else{
				urlpre += "#EXT-X-DISCONTINUITY\n";
			}
			urlpre += "#EXTINF:" + duration + ",\n" + ts + "\n";
		}
		urlpre += "#EXT-X-ENDLIST\n";
		// Prepended after the loop, because the maximum duration is known only once every segment
		// has been seen.
		urlpre = "#EXT-X-TARGETDURATION:" + (int)Math.ceil(maxDuration) + "\n" + urlpre;
		String m3u8Head = "#EXTM3U\n" +
				"#EXT-X-VERSION:" + M3U8_VERSION + "\n" + 
				"#EXT-X-MEDIA-SEQUENCE:0\n" +
				"#EXT-X-ALLOW-CACHE:YES\n";
		
		String m3u8Content = m3u8Head + urlpre;
		PlayerLog.i(TAG,"getM3u8Content", "m3u8Content = " + m3u8Content);
		return m3u8Content;
	}

}
