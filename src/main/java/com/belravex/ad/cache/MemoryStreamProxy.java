/*
 * Serves a playlist held in memory instead of one fetched from a server. handleRequest answers
 * only m3u8 requests: it reads the text from AdM3u8Info and replies with a version whose absolute
 * URIs point back to the proxy address given to the constructor. Requests of any other type get no
 * response here.
 */
package com.belravex.ad.cache;

import android.util.Base64;

import com.belravex.ad.log.AgentLog;
import com.belravex.ad.player.info.AdM3u8Info;
import com.belravex.ad.player.m3u8.M3u8File;
import com.belravex.ad.player.utils.AgentHttpUtil;
import com.belravex.ad.player.utils.StringUtils;
import com.belravex.ad.proxy.http.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class MemoryStreamProxy {
    private String prefix = null;
    
    private static final String TAG = "MemoryStreamProxy";
    
    public MemoryStreamProxy(String formatUrl) {
    	prefix = formatUrl;
    }
    
    /**
     * Rewrites the in-memory m3u8 content so that its urls go through the proxy
     * @param m3u8String
     * @param baseUrl
     * @return
     * @throws IOException
     */
    private String rewriteLocalM3u8(String m3u8String, String baseUrl) throws IOException {
    	// Uses the same line-by-line rewrite as the remote proxy, but entries are not resolved.
    	// Only URIs starting with http are encoded into baseUrl&url=...; others are copied
    	// unchanged and logged as errors. There is no EXT-X-KEY handling, and #EXT-X-ENDLIST is
    	// copied without stopping the loop.
    	AgentLog.d(TAG, "prefix: " + baseUrl);
		double preLen = 0.0;
		boolean isVod = m3u8String.contains("#EXT-X-ENDLIST");
    	BufferedReader reader = new BufferedReader(new StringReader(m3u8String));
    	String line = "";
    	M3u8File m3u8 = new M3u8File();
    	
        while ((line = reader.readLine()) != null) {
        	 if (line.startsWith("#EXT-X-STREAM-INF")) {   // m3u8 index
        		 m3u8.setType(M3u8File.M3u8Type.Index);
        		 
        		 m3u8.addLine(line);
        		 line = reader.readLine();
        		 if (line != null && !line.equals("") && !line.startsWith("#")) {
        			 if (line.startsWith("http") || line.startsWith("https")) {
        				 AgentLog.d(TAG, "modifyLocalM3u8String: m3u8 url = " + line);
            			 String url = new String(Base64.encode(line.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            			 line = baseUrl + "&url=" + url + "&curExt=m3u8";
            			 m3u8.addLine(line);
					}else {
						AgentLog.e(TAG, "modifyLocalM3u8String: m3u8 url is not http(s) protocol= " + line);
						m3u8.addLine(line);
					}
    			} 
        	 }else if (line.startsWith("#EXTINF:")) { // url 
 				m3u8.addLine(line);
 				
 				String[] data = line.split(":");
 				double curLen = StringUtils.StringToDouble(data[1]);
 				
 				line = reader.readLine();
 				// Tags between the segment info and its URI, such as a byte range, are copied.
 				while (line != null && line.startsWith("#")) {
 					m3u8.addLine(line);
 					line = reader.readLine();
 				}
 				if (line != null && !line.equals("") && !line.startsWith("#")) {
 					// A segment URI not starting with http stays as it is, yet its duration still
 					// adds to preLen, so later preDur values count it.
 					if (line.startsWith("http")) {
 						String url = new String(Base64.encode(line.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
						 if (isVod) {
								line = baseUrl + "&url=" + url + "&preDur=" + preLen + "&duration=" + curLen + "&curExt=ts";
							}else {
								line = baseUrl + "&url=" + url + "&curExt=ts";
							}
					} else {
						AgentLog.e(TAG, "modifyLocalM3u8String: ts url is not http(s) protocol= " + line);
					}
					// next
					preLen += curLen;

 					m3u8.addLine(line);
 				}
 				
 			} else {
 				m3u8.addLine(line);
 			}
        }
    	
        return m3u8.toString();
    }
    
    private void handleM3u8Request(HttpRequest requestInfo) {
    	try {
			// The content comes from state held by AdM3u8Info; text that does not start with
			// #EXTM3U is answered with 404.
			String m3u8String = AdM3u8Info.getM3u8Content();
			AgentLog.d(TAG, "handleM3u8Request: memory m3u8 content = " + m3u8String);
			if (m3u8String.startsWith("#EXTM3U")) {
				HttpResponse httpResponse = AgentHttpUtil.EasyResponse(200, rewriteLocalM3u8(m3u8String, prefix));
				requestInfo.sendResponse(httpResponse);
			}else {
				HttpResponse httpResponse = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
				requestInfo.sendResponse(httpResponse);
			}
			
		} catch (IOException e) {
			HttpResponse httpResponse = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
			requestInfo.sendResponse(httpResponse);
		}
    }
    
    public void handleRequest(HttpRequest requestInfo) {
    	if (requestInfo.getType() == HttpRequest.RequestType.TYPE_M3U8) {
    		AgentLog.i(TAG, "handleM3u8Request " + requestInfo.getUrl());
		    handleM3u8Request(requestInfo);
		}
    }
}
