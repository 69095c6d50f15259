/*
 * Media type detector that reports every media item as not M3U8.
 */
package com.belravex.ad.media.cache;

public class DefaultMediaTypeDetector extends MediaTypeDetector{

	@Override
	public boolean isM3u8() {
		return false;
	}

}
