/*
 * Serves local media files for the proxy. handleRequest picks a path by resource type: a playlist
 * is read whole and each segment entry after an #EXTINF line is rewritten into a proxy URL
 * pointing to a file in the playlist's folder, while any other type is streamed as binary with
 * byte-range support. urlPrefix from the constructor is the server's base URL that the rewritten
 * entries use.
 */
package com.belravex.ad.agent.core;

import android.util.Base64;

import com.belravex.ad.agent.http.HTTPResponse;
import com.belravex.ad.log.AgentLog;
import com.belravex.ad.player.m3u8.M3u8File;
import com.belravex.ad.player.utils.AgentHttpUtil;
import com.belravex.ad.player.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class FileStreamProxy {
    private static final String TAG = FileStreamProxy.class.getSimpleName();
    private String urlPrefix = null;

    public FileStreamProxy(String urlPrefix) {
        this.urlPrefix = urlPrefix;

    }

    /**
     * The duration is the text after the first colon of each #EXTINF line, and the line after it,
     * if it is a segment name, is joined to tsFolder and rewritten with preDur, the sum of earlier
     * durations; durations 4, 4 and 3 give preDur 0.0, 4.0 and 8.0. A blank or "#" line right
     * after #EXTINF is consumed and not written, and the rewritten URLs carry no SessionId.
     */
    private String  modifyLocalM3u8String(String content, String urlPrefix, String tsFolder) throws IOException {
        AgentLog.d(TAG, "prefix: " + urlPrefix);
        AgentLog.d(TAG, "folder: " + tsFolder);

        BufferedReader reader = new BufferedReader(new StringReader(content));
        String line;
        M3u8File m3u8File = new M3u8File();
        double preDur = 0;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("#EXTINF:")) {
                m3u8File.addLine(line);
                String dur = line.split(":")[1];
                double duration = StringUtils.StringToDouble(dur);

                line = reader.readLine();
                if (!(line == null || line.equals("") || line.startsWith("#"))) {
                    String localTsPath = tsFolder + line;
                    String tsUrl = urlPrefix + "&url=" + new String(Base64.encode(localTsPath.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    tsUrl += "&preDur=" + preDur + "&duration=" + duration + "&curExt=ts";
                    preDur += duration;
                    m3u8File.addLine(tsUrl);
                }
            } else {
                m3u8File.addLine(line);
            }

        }

        return m3u8File.toString();
    }

    private void handleM3u8Request(RequestInformation reqInfo) {
        String url = reqInfo.getUrl();
        File m3u8File = new File(url);
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(m3u8File);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int readBytes;
            while ((readBytes = fis.read(buf)) > 0) {
                baos.write(buf, 0, readBytes);
            }
            String content = baos.toString("UTF-8");
            baos.close();
            // Keeps the trailing slash, so "/sdcard/v/index.m3u8" gives "/sdcard/v/", the folder
            // generatePlayUrl recorded, and segment names are read relative to it.
            String folder = url.substring(0, url.lastIndexOf('/') + 1);
            reqInfo.post(AgentHttpUtil.EasyResponse(200, modifyLocalM3u8String(content, urlPrefix, folder)));
        } catch (IOException e) {
            reqInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A startPos of -1 means no range and gives 200 with the whole file. Otherwise it gives 206,
     * and a lastPos of zero or less means the range runs to the end: for a 1000-byte file and a
     * range from 200, lastPos is 999, the length is 800 and Content-Range reads "bytes
     * 200-999/1000".
     */
    private void handleTsRequest(RequestInformation reqInfo) {
        String url = reqInfo.getUrl();
        File tsFile = new File(url);
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(tsFile);
            long fileSize = tsFile.length();
            HTTPResponse rsp = new HTTPResponse();
            rsp.clearHeaders();
            Map<String, String> headers = new HashMap<>();
            long startPos = reqInfo.getStartPos();
            long lastPos = reqInfo.getLastPos();
            int statusCode = 200;
            long contentSize = fileSize;
            if (startPos != -1L) {
                statusCode = 206;
                if (lastPos <= 0L) {
                    lastPos = fileSize - 1L;
                }

                contentSize = lastPos - startPos + 1L;
                // The body starts at the range's first byte.
                headers.put("Content-Range", "bytes " + startPos + "-" + lastPos + "/" + fileSize);
                fis.skip(startPos);
            }

            headers.put("Content-Length", "" + contentSize);
            headers.put("Server", "Tengine");
            headers.put("Connection", "close");
            headers.put("Content-Type", "application/octet-stream");
            headers.put("Accept-Ranges", "bytes");
            AgentHttpUtil.fillResponse(rsp, headers);
            rsp.setStatusCode(statusCode);
            rsp.setContentInputStream(fis);
            reqInfo.post(rsp);
        } catch (IOException e) {
            reqInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void handleRequest(RequestInformation reqInfo) {
        // Only the M3U8 type is rewritten; every other type, segments included, is sent as raw
        // bytes.
        if (reqInfo.getResouceType() == RequestInformation.ResouceType.TYPE_M3U8) {
            AgentLog.i(TAG, "handleM3u8Request " + reqInfo.getUrl());
            handleM3u8Request(reqInfo);
        } else {
            AgentLog.i(TAG, "handleTsRequest " + reqInfo.getUrl());
            handleTsRequest(reqInfo);
        }
    }
}
