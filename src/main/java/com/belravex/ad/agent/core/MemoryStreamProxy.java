/*
 * Serves a playlist held in memory (AdM3u8Info.getM3u8Content) through the proxy; handleRequest
 * answers only M3U8 requests and posts nothing for any other resource type. The text must begin
 * with #EXTM3U. Each absolute http variant and segment URI is then rewritten into urlPrefix plus a
 * url-safe Base64 copy of it, and the result is posted with status 200. A missing signature, or an
 * IOException during the rewrite, yields a 404 response.
 */
package com.belravex.ad.agent.core;

import android.util.Base64;

import com.belravex.ad.agent.http.HTTPResponse;
import com.belravex.ad.log.AgentLog;
import com.belravex.ad.player.info.AdM3u8Info;
import com.belravex.ad.player.m3u8.M3u8File;
import com.belravex.ad.player.utils.AgentHttpUtil;
import com.belravex.ad.player.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class MemoryStreamProxy {
    private static final String TAG = "MemoryStreamProxy";
    
    private String urlPrefix = null;
    
    public MemoryStreamProxy(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    /**
     * Unlike the remote rewrite, relative urls are not resolved. A variant or segment URI not
     * starting with http is kept unchanged.
     */
    private String modifyLocalM3u8String(String source, String prefix) throws IOException {
        // Also unlike the remote rewrite, the segment tag does not set the Url type, key and end
        // tags pass through untouched, and lines after the end tag are kept; the end tag only
        // decides whether offsets are added.
        AgentLog.d(TAG, "prefix: " + prefix);
        boolean hasEndTag = source.contains("#EXT-X-ENDLIST");
        BufferedReader rd = new BufferedReader(new StringReader(source));
        M3u8File m3u8FileInfo = new M3u8File();

        String line;
        double preDur = 0.0;
        while ((line = rd.readLine())!= null) {
            if(line.startsWith("#EXT-X-STREAM-INF")) {
                m3u8FileInfo.setType(M3u8File.M3u8Type.Index);
                m3u8FileInfo.addLine(line);

                line = rd.readLine();
                if (line != null && !line.equals("") && !line.startsWith("#")) {
                    // A variant URI that does not start with http is copied unchanged, and the
                    // loop moves on to the next line.
                    if (!(line.startsWith("http") || line.startsWith("https"))) {
                        AgentLog.e(TAG, "modifyLocalM3u8String: m3u8 url is not http(s) protocol= " + line);
                        m3u8FileInfo.addLine(line);
                        continue;
                    }

                    AgentLog.d(TAG, "modifyLocalM3u8String: m3u8 url = " + line);
                    String encodeUrl = new String(Base64.encode((line.getBytes()), Base64.URL_SAFE | Base64.NO_WRAP));
                    String newUrlLine = prefix + "&url=" + encodeUrl + "&curExt=m3u8";
                    m3u8FileInfo.addLine(newUrlLine);
                }
            }
            else if (line.startsWith("#EXTINF:")) {
                m3u8FileInfo.addLine(line);

                String[] sub = line.split(":");
                // The duration is the text after the first colon, so "#EXTINF:6.0," passes "6.0,"
                // to StringToDouble.
                double duration = StringUtils.StringToDouble(sub[1]);
                line = rd.readLine();
                // Tags between the segment info and its URI, such as a byte range, are copied.
                while (line != null && line.startsWith("#")) {
                    m3u8FileInfo.addLine(line);
                    line = rd.readLine();
                }
                if (line != null && !line.equals("") && !line.startsWith("#")) {
                    if (line.startsWith("http")) {
                        String encodeUrl = new String(Base64.encode((line.getBytes()), Base64.URL_SAFE | Base64.NO_WRAP));
                        line = hasEndTag ?
                                (prefix + "&url=" + encodeUrl + "&preDur=" + preDur + "&duration=" + duration + "&curExt=ts")
                                : (prefix + "&url=" + encodeUrl + "&curExt=ts");
                    } else {
                        AgentLog.e(TAG, "modifyLocalM3u8String: ts url is not http(s) protocol= " + line);
                    }
                    // preDur advances even when the URI was left unchanged, so offsets count every
                    // segment: durations of 6.0 then 4.0 give preDur 0.0 and 6.0.
                    preDur += duration;
                    m3u8FileInfo.addLine(line);
                }
            }
            else {
                m3u8FileInfo.addLine(line);
            }
        }

        return m3u8FileInfo.toString();
    }

    private void handleM3u8Request(RequestInformation requestInfo) {
        try {
            String m3u8Content = AdM3u8Info.getM3u8Content();
            AgentLog.d(TAG, "handleM3u8Request: memory m3u8 content = " + m3u8Content);
            // Only text starting with the playlist signature is rewritten. The response uses the
            // two-argument EasyResponse, so no upstream content type is supplied.
            if (m3u8Content.startsWith("#EXTM3U")) {
                HTTPResponse response = AgentHttpUtil.EasyResponse(200, modifyLocalM3u8String(m3u8Content, urlPrefix));
                requestInfo.post(response);
            } else {
                requestInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
            }
        }
        catch (IOException e) {
            requestInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
        }
    }

    /**
     * Only M3U8 requests are handled; any other resource type returns without posting a response.
     */
    public void handleRequest(RequestInformation requestInfo) {
        if (requestInfo.getResouceType() == RequestInformation.ResouceType.TYPE_M3U8) {
            AgentLog.i(TAG, "handleM3u8Request " + requestInfo.getUrl());
            handleM3u8Request(requestInfo);
        }
    }
}
