package com.belravex.ad.player.utils;

/**
 * One playlist entry. duration is a long, so fractional lengths cannot be stored.
 */
public class M3u8TsItem {
	public String url;   //ts url
	public long duration; //ts 时长
}
