/*
 * In-memory VideoCache whose cache() does nothing and returns false.
 */
package com.belravex.ad.agent.preload.cache;

public class VideoMemeryCache extends VideoCache{

	@Override
	public boolean cache() {
		return false;
	}

}
