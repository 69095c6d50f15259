/*
 * Serves playlist and segment requests from local files and puts the result on each HttpRequest as
 * its response. handleRequest picks the path from the request type. A playlist is read whole as
 * UTF-8 and rewritten so that every segment URI points back through the prefix. A segment is
 * streamed from disk, with optional byte-range support. A missing or unreadable file always yields
 * a 404 response with a fixed message. The prefix is set once in the constructor and used for
 * every rewrite.
 */
package com.belravex.ad.cache;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belravex.ad.log.AgentLog;
import com.belravex.ad.player.m3u8.M3u8File;
import com.belravex.ad.player.utils.AgentHttpUtil;
import com.belravex.ad.player.utils.StringUtils;
import com.belravex.ad.proxy.http.HttpResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class M3u8RequestHandler {
    private static final String TAG = "b";

    /**
     * This is the base of every rewritten segment URL. rewriteM3u8 appends "&url=" to it directly,
     * so it must already end where a further query parameter can follow.
     */
    private String prefix = null;

    public M3u8RequestHandler(String urlPrefix) {
        this.prefix = urlPrefix;
    }

    // Rewrites each segment URI so that it is requested through the prefix, carrying the
    // Base64-encoded original path and the segment's start offset and duration.
    private String rewriteM3u8(String data, String urlPrefix, String urlStem) throws IOException {
        AgentLog.d(TAG, "prefix: " + urlPrefix);
        AgentLog.d(TAG, "folder: " + urlStem);

        BufferedReader reader = new BufferedReader(new StringReader(data));
        String line;
        M3u8File file = new M3u8File();
        double totalDuration = 0;

        while ((line = reader.readLine()) != null) {
            if (line.startsWith("#EXTINF:")) {
                file.addLine(line);
                // The duration is the text after the first colon, e.g. "4.5," from "#EXTINF:4.5,",
                // converted by StringUtils.StringToDouble.
                double flag = StringUtils.StringToDouble(line.split(":")[1]);
                // The next line is taken as this entry's URI. If it is blank or a tag, it is
                // consumed without being added to the output.
                line = reader.readLine();
                if (line != null && !line.equals("") && !line.startsWith("#")) {
                    // The relative URI is joined to the playlist folder and Base64-encoded,
                    // URL-safe and without line breaks. preDur is the sum of the earlier segments'
                    // durations: with 4.0 s and 6.0 s segments before it, the third gets
                    // preDur=10.0.
                    file.addLine(urlPrefix + "&url=" + new String(Base64.encode((urlStem + line).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE)) + "&preDur=" + totalDuration + "&duration=" + flag + "&curExt=ts");
                    // Only segments that were actually emitted advance the running offset.
                    totalDuration += flag;
                }
            } else {
                file.addLine(line);
            }
        }
        return file.toString();
    }


    /**
     * The whole file is buffered in memory because the rewrite works on the complete text.
     */
    private void serveM3u8(HttpRequest request) {
        HttpResponse response;
        String requestedFilename = request.getPath();
        File requestedFile = new File(requestedFilename);
        FileInputStream fis = null;

        String line;
        try {
            fis = new FileInputStream(requestedFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            String data = bos.toString("UTF-8");
            bos.close();
            int end = requestedFilename.lastIndexOf('/');
            // The stem keeps everything through the last slash, e.g. /a/b/index.m3u8 gives /a/b/.
            // With no slash, lastIndexOf returns -1 and the stem is empty.
            String urlStem = requestedFilename.substring(0, end + 1);
            line = rewriteM3u8(data, prefix, urlStem);
            response = AgentHttpUtil.EasyResponse(200, line);
            request.setResponse(response);
        } catch (IOException e) {
            response = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
            request.setResponse(response);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void serveTs(HttpRequest request) {
        String requestedFilename = request.getPath();
        File requestedFile = new File(requestedFilename);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(requestedFile);
            long length = requestedFile.length();
            HttpResponse response = new HttpResponse();
            response.init();
            Map<String, String> tmpHeader = new HashMap<>();

            long pos = request.getRangeStart();
            long end = request.getRangeEnd();

            int status = 200;

            // A start of -1 means no range was requested, so the whole file is sent with status
            // 200.
            if (pos != -1) {
                status = 206;
                // A positive end gives a closed range: bytes 100-199 yields length 100. Otherwise
                // the range runs to the last byte: for a 1000-byte file starting at 100, length is
                // 900 and Content-Range reads bytes 100-999/1000.
                if (end > 0) {
                    length = end - pos + 1;
                } else {
                    length = length - 1 - pos + 1;
                }
                // The body starts at the range's first byte.
                tmpHeader.put("Content-Range", "bytes " + pos + "-" + (pos + length - 1) + "/" + requestedFile.length());
                fis.skip(pos);
            }

            // This is the range length when a range was given, otherwise the full file size.
            tmpHeader.put("Content-Length", "" + length);
            tmpHeader.put("Server", "Tengine");
            tmpHeader.put("Connection", "close");
            tmpHeader.put("Content-Type", "application/octet-stream");
            tmpHeader.put("Accept-Ranges", "bytes");
            AgentHttpUtil.fillResponse(response, tmpHeader);
            response.setStatusCode(status);
            response.setBody(fis);
            request.setResponse(response);
            // The response reads the stream when it is sent, so it is not closed here.
            fis = null;
        } catch (IOException e) {
            HttpResponse response = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
            request.setResponse(response);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    public void handleRequest(HttpRequest request) {
        // Any type other than TYPE_M3U8 is served as a segment.
        if (request.getType() == HttpRequest.RequestType.TYPE_M3U8) {
            AgentLog.i(TAG, "handleM3u8Request " + request.getPath());
            serveM3u8(request);
        } else {
            AgentLog.i(TAG, "handleTsRequest " + request.getPath());
            serveTs(request);
        }
    }
}
