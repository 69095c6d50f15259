/*
 * Pulls numbers out of mixed text, hands out cycling integer IDs, and converts between maps and
 * URL query strings. The three StringTo methods share one scan: skip leading non-digits, collect
 * the first digit run, stop at the next other character, and return -1 if nothing parses.
 * newUniqueId keeps its counter in static state shared by all callers.
 */
package com.belravex.ad.player.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {
	private static int MAX_UNIQ_VALUE = 262831852;
	private static int BORN_UNIQ_VALUE = 131415926;
	private static int cur_uniq = BORN_UNIQ_VALUE;

	public StringUtils() {
	}

	/**
	 * Signs are ignored, so "abc-12x34" gives 12; a digit run too long for int fails to parse and
	 * gives -1.
	 */
	public static int StringToInt(String strFilter) {
		int iValue = -1;
		boolean bHasNumber = false;
		StringBuffer sbBuffer = new StringBuffer();
		int iNumberLength = strFilter.length();
		
		for (int i=0; i<iNumberLength; i++) {
			char c = strFilter.charAt(i);
			if (c>='0' && c<='9') {
				bHasNumber = true;
				sbBuffer.append(c);
			} else {
				if (bHasNumber) {
					break;
				}
			}
		}
		
		if (sbBuffer.length()>0) {
			try {
				iValue = Integer.parseInt(sbBuffer.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return iValue;
	}

	public static long StringToLong(String strFilter) {
		long iValue = -1;
		
		boolean bHasNumber = false;
		StringBuffer sbBuffer = new StringBuffer();
		int iNumberLength = strFilter.length();
		
		for (int i=0; i<iNumberLength; i++) {
			char c = strFilter.charAt(i);
			if (c>='0' && c<='9') {
				bHasNumber = true;
				sbBuffer.append(c);
			} else {
				if (bHasNumber) {
					break;
				}
			}
		}
		
		if (sbBuffer.length()>0) {
			try {
				iValue = Long.parseLong(sbBuffer.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return iValue;
	}

	/**
	 * A dot is kept only after a digit, so "v.1.5kg" gives 1.5 and "3." gives 3.0; "1.2.3" fails
	 * to parse and gives -1.
	 */
	public static double StringToDouble(String strFilter) {
		double fValue = -1;
		boolean bHasNumber = false;
		StringBuffer sbBuffer = new StringBuffer();
		int iNumberLength = strFilter.length();
		
		for (int i=0; i<iNumberLength; i++) {
			char c = strFilter.charAt(i);
			if ((c>='0' && c<='9')) {
				bHasNumber = true;
				sbBuffer.append(c);
			} else if (c=='.') {
				if (bHasNumber) {
					sbBuffer.append(c);
				}
			} else {
				if (bHasNumber) {
					break;
				}
			}
		}
  
		if (sbBuffer.length()>0) {
			String str = sbBuffer.toString();
			try {
				if (!str.endsWith(".")) {
					fValue = Double.parseDouble(str);
				} else {
					fValue = Double.parseDouble(str.substring(0, str.length()-1));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return fValue;
	}
	
	public static int newUniqueId() {
		// The first call returns 131415927; once the counter passes MAX_UNIQ_VALUE it resets and
		// BORN_UNIQ_VALUE itself is returned, so IDs repeat after each cycle.
		cur_uniq ++;
		if (cur_uniq > MAX_UNIQ_VALUE) {
			cur_uniq = BORN_UNIQ_VALUE;
		}
		return cur_uniq;
	}
    
	public static String mapToString(Map<String,String> map) {
		StringBuffer sb = new StringBuffer("?");
		if(map != null) {
			for(String key : map.keySet()) {
				String value = map.get(key);
				// Keys are written raw and values URL-encoded as UTF-8; a null value gives "key=".
				sb.append(key).append("=");
				if(value != null) {
					try {
						sb.append(URLEncoder.encode(value,"utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				sb.append("&");
			}
		}
		// Drops the trailing "&", or the lone "?" when the map is null or empty, giving "".
		sb.deleteCharAt(sb.length()-1);
		
		return sb.toString();
	}
    
	public static Map<String,String> stringToMap(String s) {
		Map<String,String> map = new HashMap<String,String>();
		
		String[] vals = s.split("&");
		for(String v : vals) {
			// Only the first two pieces are used, so "a=b=c" maps a to b; a pair without "=" maps
			// to "", and a repeated key keeps its last value.
			String[] items = v.split("=");
			try {
				map.put(URLDecoder.decode(items[0], "UTF-8"), (items.length > 1 ? URLDecoder.decode(items[1], "UTF-8") : ""));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
