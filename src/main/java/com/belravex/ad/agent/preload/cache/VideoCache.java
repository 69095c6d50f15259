/*
 * Abstract cache whose single operation, cache(), reports a boolean result.
 */
package com.belravex.ad.agent.preload.cache;

public abstract class VideoCache{

	public abstract boolean cache();
}
