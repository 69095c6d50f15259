/*
 * Abstract check that subclasses implement to say whether the media is M3U8.
 */
package com.belravex.ad.media.cache;

public abstract class MediaTypeDetector {
	public abstract boolean isM3u8();
}
