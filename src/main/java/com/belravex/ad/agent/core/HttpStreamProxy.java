/*
 * Fetches remote media for a local proxy and posts each result back through RequestInformation;
 * handleRequest picks a playlist path, a segment path or a generic single-file path from the
 * resource type. The playlist path downloads the whole body and checks it for the #EXTM3U
 * signature. It then rewrites each variant, segment and key URI into urlPrefix plus a url-safe
 * Base64 copy of the absolute remote URL, so the player's follow-up requests come back through the
 * proxy. The segment and single-file paths hand the upstream body stream straight to the posted
 * response. Every path follows 302 responses by hand, applies timeouts and headers through
 * setConnectionProperty, and posts a 404 response on a non-2xx status or an IOException.
 */
package com.belravex.ad.agent.core;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belravex.ad.agent.http.HTTPResponse;
import com.belravex.ad.log.AgentLog;
import com.belravex.ad.log.PlayerLog;
import com.belravex.ad.player.m3u8.M3u8File;
import com.belravex.ad.player.utils.AgentHttpUtil;
import com.belravex.ad.player.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpStreamProxy {
    public static final String TAG = "HttpStreamProxy";

    /**
     * Start of every rewritten URI: each rewritten line is this value followed directly by
     * "&url=", the encoded address and further parameters.
     */
    private String urlPrefix = null;
    private Map<String, ArrayList<Object>> preBufferMap = null;
    private Map<String, String> contentTypeMap = null;

    private String m3u8UrlUsed = "";

    public HttpStreamProxy(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    /**
     * Any resource type other than M3U8 or TS is relayed as a plain file. An exception that
     * escapes a handler is only printed, so in that case no response is posted for the request.
     */
    public void handleRequest(RequestInformation requestInfo) {
        try {
            if (requestInfo.getResouceType() == RequestInformation.ResouceType.TYPE_M3U8) {
                handleM3u8Request(requestInfo);
            }
            else if (requestInfo.getResouceType() == RequestInformation.ResouceType.TYPE_TS) {
                handleTsRequest(requestInfo);
            }
            else {
                handleSingleFileNetWorkRequest(requestInfo);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a 15 s connect timeout and a 30 s read timeout. The fixed User-Agent and Connection:
     * close are set before the caller's headers, so a caller header with the same name replaces
     * them, because setRequestProperty overwrites. Entries with a null key are skipped, and the
     * final request headers are logged.
     */
    public void setConnectionProperty(HttpURLConnection conection, Map<String, String> httpHeader) {
        conection.setConnectTimeout(15 * 1000);
        conection.setReadTimeout(30 * 1000);
        conection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");
        conection.setRequestProperty("Connection", "close");

        for (Map.Entry<String, String> entry : httpHeader.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            if (key != null &key != "") {
                conection.setRequestProperty(key, val);
            }
        }
        printConnectMap(conection.getRequestProperties());
    }

    private void handleM3u8Request(RequestInformation requestInfo) {
        String urlString = requestInfo.getUrl();
        PlayerLog.d(TAG, "handleM3u8Request()      urlString " + urlString);
        if (requestInfo.getUrl().startsWith("https")) {
            trustAllHttps();
        }
        InputStream inputStream = null;

        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            // Automatic redirects are off, so the loop below sees each 302 and urlString ends up
            // as the address the playlist was finally served from.
            urlConnection.setInstanceFollowRedirects(false);

            AgentLog.i(TAG, "requestInfo.getHttpHeader() " + (requestInfo.getHttpHeader()));
            // Any header whose value contains gzip, such as an Accept-Encoding offer, is dropped.
            // This asks for an uncompressed playlist, so its first bytes can be compared with the
            // #EXTM3U text.
            Map<String, String> tempRequestInfo = new HashMap<>();
            for (String key : requestInfo.getHttpHeader().keySet()) {
                if (!((String)requestInfo.getHttpHeader().get(key)).contains("gzip")) {
                    tempRequestInfo.put(key, requestInfo.getHttpHeader().get(key));
                }
            }
            AgentLog.i(TAG, "requestInfo.getHttpHeader() tempRequestInfo " + tempRequestInfo);

            setConnectionProperty(urlConnection, tempRequestInfo);

            // Only status 302 is followed, and each hop reopens a connection with the same
            // filtered headers. Any other 3xx status falls to the non-2xx branch and yields 404.
            while (urlConnection.getResponseCode() == 302) {
                urlString = urlConnection.getHeaderField("Location");
                AgentLog.i(TAG, "handleM3u8Request redirect to: " + urlString);
                URL redirectedUrl = new URL(urlString);
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection)redirectedUrl.openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                setConnectionProperty(urlConnection, tempRequestInfo);
            }

            int responseCode = urlConnection.getResponseCode();
            printConnectMap(urlConnection.getHeaderFields());
            if (responseCode >= 200 && responseCode < 300) {
                inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  //输出流

                byte[] buffer = new byte[1024];
                int len = 0;
                int tempLen = 0;
                // Marks the start so the first read can be undone; the 7 bytes copied below are
                // the length of the signature #EXTM3U that is compared next.
                inputStream.mark(buffer.length);
                len = inputStream.read(buffer);
                if (len > 0) {
                    byteArrayOutputStream.write(buffer, 0, 7);
                    tempLen = 7;
                }

                String header = byteArrayOutputStream.toString("UTF-8");
                HTTPResponse response = null;
                if (header != null && header.equals("#EXTM3U")) {
                    AgentLog.i(TAG, "handleM3u8Request m3u8 file");
                    // With mark/reset the whole body is read again from the start; otherwise the
                    // bytes already read past the signature are appended. Either way the buffer
                    // ends up holding the full body in order before the loop reads the rest.
                    if (inputStream.markSupported()) {
                        AgentLog.d(TAG, "mark/reset supported!");
                        inputStream.reset();
                        // The stream is read again from its start, signature included.
                        byteArrayOutputStream.reset();
                    }
                    else {
                        AgentLog.d(TAG, "mark/reset not supported!");
                        byteArrayOutputStream.write(buffer, tempLen, len - tempLen);
                    }

                    tempLen = 0;
                    while ((tempLen = inputStream.read(buffer)) > 0) {
                        byteArrayOutputStream.write(buffer, 0, tempLen);
                    }

                    String m3u8Content = byteArrayOutputStream.toString("UTF-8");
                    byteArrayOutputStream.close();

                    // The base is taken from the post-redirect urlString, so relative entries
                    // resolve against the location that actually served the playlist.
                    String prefixForAbs = GetDomainFromUrl(urlString);
                    m3u8Content = modifyRemoteM3u8String(m3u8Content, urlPrefix, prefixForAbs);
                    // The rewritten text is checked again for the signature; on success the
                    // upstream Content-Type is passed on with status 200.
                    if (m3u8Content.startsWith("#EXTM3U")) {
                        response = AgentHttpUtil.EasyResponse(200, m3u8Content, urlConnection.getContentType());
                        PlayerLog.d(TAG, "[ handleM3u8Request ]发送网络m3u8");
                    }
                    else {
                        response = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
                    }
                }
                else {
                    AgentLog.d(TAG, "response 404 when not m3u8 file");
                    response = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error :not m3u8 file IOException!");
                }
                // Reached for both the playlist and the non-playlist outcome, so a 2xx upstream
                // reply always leads to exactly one posted response.
                requestInfo.post(response);
                PlayerLog.d(TAG, "[ handleM3u8Request ]发送网络m3u8");
            }
            else {
                AgentLog.i(TAG, "handleM3u8Request response 404 when responseCode=" + responseCode);
                requestInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            requestInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
        } finally {
            // Runs on every path, including after an IOException, so the playlist stream is closed
            // once the body is read or the fetch fails.
            if (inputStream != null) {
                try {
                    inputStream.close();
                    AgentLog.d(TAG, "handleM3u8Request inputStream.close()");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void handleTsRequest(RequestInformation requestInfo) {
        String urlString = requestInfo.getUrl();
        PlayerLog.d(TAG, "HttpStreamProxy ---------handleTsRequest:   urlString  "+urlString);

        if (requestInfo.getUrl().startsWith("https")) {
            trustAllHttps();
        }

        InputStream inputStream = null;
        PlayerLog.d(TAG, "HttpStreamProxy ---------handleTsRequest:      开始网络请求");
        try {
            URL url = new URL(urlString);
            HttpURLConnection conection = (HttpURLConnection)url.openConnection();
            // Automatic redirects stay on here. The loop below still catches a 302 the connection
            // did not follow itself; HttpURLConnection does not follow a redirect that switches
            // between http and https.
            conection.setInstanceFollowRedirects(true);
            setConnectionProperty(conection, requestInfo.getHttpHeader());

            while (conection.getResponseCode() == 302) {
                String redirectUrl = conection.getHeaderField("Location");
                AgentLog.i(TAG, "handleTsRequest redirect to " + redirectUrl);
                URL redirectedUrl = new URL(redirectUrl);
                conection.disconnect();
                conection = (HttpURLConnection)redirectedUrl.openConnection();
                setConnectionProperty(conection, requestInfo.getHttpHeader());
            }

            int responseCode = conection.getResponseCode();
            printConnectMap(conection.getHeaderFields());

            // The segment body is not buffered. The upstream stream becomes the response content,
            // and the upstream headers are copied into the response by fillResponse.
            if (responseCode >= 200 && responseCode < 300) {
                inputStream = conection.getInputStream();
                HTTPResponse response = new HTTPResponse();
                response.clearHeaders();
                AgentHttpUtil.fillResponse(response, conection);
                response.setStatusCode(responseCode);
                response.setContentInputStream(inputStream);
                Map<String, List<String>> headerMap = conection.getHeaderFields();
                // When upstream sends no Content-Length, the body length is unknown, so the
                // response is marked chunked instead.
                if (headerMap.containsKey("Content-Length") == false) {
                    response.addHeader("Transfer-Encoding", "chunked");
                }
                PlayerLog.d(TAG, "[ handleTsRequest ] 发送网络ts");
                // The finally block closes this stream only after post returns, so the body is
                // handed on within this call.
                requestInfo.post(response, true);
            }
            else {
                AgentLog.i(TAG, "handleTsRequest response 404 when responseCode=" + responseCode);
                requestInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
            }
        } catch (IOException e1) {
            ThrowableExtension.printStackTrace(e1);
            requestInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    AgentLog.d("[ handleTsRequest ]", " inputStream.close()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same fetch-and-stream flow as the segment path, used for every resource type that is neither
     * playlist nor segment. The upstream stream goes into the response and is not closed in this
     * method.
     */
    public void handleSingleFileNetWorkRequest(RequestInformation requestInfo) {
        String urlString = requestInfo.getUrl();
        PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ] acme urlString = " + urlString);
        if (requestInfo.getUrl().startsWith("https")) {
            trustAllHttps();
        }
        try {
            URL url = new URL(urlString);

            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);



            setConnectionProperty(urlConnection, requestInfo.getHttpHeader());

            // Only 302 is followed by hand, with the caller's headers reapplied to each new
            // connection; any other non-2xx final status gives 404.
            while (urlConnection.getResponseCode() == 302) {
                urlString = urlConnection.getHeaderField("Location");
                PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ]redirect to " + urlString);
                URL redirectedUrl = new URL(urlString);
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection)redirectedUrl.openConnection();
                setConnectionProperty(urlConnection, requestInfo.getHttpHeader());
            }

            int responseCode = urlConnection.getResponseCode();

            PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ]" + "urlConnection.getHeaderFields() printConnectMap 1" );
            printConnectMap(urlConnection.getHeaderFields());

            if (responseCode >= 200 && responseCode < 300) {
                PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ]" +"handleSingleFileRequest urlString = " + urlString );
                PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ] 网络发送文件");
                InputStream inputStream = urlConnection.getInputStream();

                HTTPResponse response = new HTTPResponse();

                response.clearHeaders();
                AgentHttpUtil.fillResponse(response, urlConnection);

                response.setStatusCode(responseCode);
                response.setContentInputStream(inputStream);

                Map<String, List<String>> headerMap = urlConnection.getHeaderFields();

                // 没有Content-Length时，改用 Transfer-Encoding:chunked
                if (headerMap.containsKey("Content-Length") == false) {
                    response.addHeader("Transfer-Encoding", "chunked");
                }
                requestInfo.post(response, true);
            } else {
                PlayerLog.i(TAG, "handleTsRequest response 404 when responseCode=" + responseCode);
                requestInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
            }
        } catch (IOException e1) {
            ThrowableExtension.printStackTrace(e1);
            requestInfo.post(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
        }
    }


    /**
     * Replaces the process-wide default socket factory, so it affects every later
     * HttpsURLConnection, not just this request; it is called before each https fetch. A failure
     * is only printed, and the earlier factory stays in place.
     */
    public void trustAllHttps() {
        //  Install a TLS socket factory backed by the platform's default trust managers

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Logs one line per header, formatted as the name, a colon, then each value followed by a
     * comma, for example "Content-Type:video/mp2t, ". The status line has a null key and is logged
     * without a name. The entry iterator advances once per counted entry.
     */
    public void printConnectMap(Map<String, List<String>> map) {
        if (map == null) {
            return;
        }

        Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();
        for (int ix = 0; ix < map.size(); ++ix) {
            String tmp = "";
            Map.Entry<String, List<String>> entry = it.next();
            String key = entry.getKey();
            if (key != null) {
                tmp += key + ":";
            }
            Iterator<String> it2 = entry.getValue().iterator();
            while (it2.hasNext()) {
                tmp += it2.next() + ", ";
            }

            AgentLog.v(TAG, tmp);
        }
    }

    /**
     * Walks the playlist line by line into an M3u8File, setting the type to Index on a variant tag
     * and to Url on a segment tag. Each URI after those tags, and each key URI, is made absolute
     * with prefixForAbs and Base64-encoded url-safe without line breaks. It is then replaced by
     * prefix&url=...&curExt=, ending in m3u8 for variants and ts for segments and keys.
     */
    private String modifyRemoteM3u8String(String source, String prefix, String prefixForAbs) throws IOException {
        // Decided before the walk: only a playlist containing the end tag counts as complete, and
        // only then do segment lines carry a start offset and a duration.
        boolean hasEndTag = source.contains("#EXT-X-ENDLIST");
        BufferedReader rd = new BufferedReader(new StringReader(source));
        M3u8File m3u8FileInfo = new M3u8File();

        String line;
        double preDur = 0.0;
        while ((line = rd.readLine()) != null) {
            if(line.startsWith("#EXT-X-STREAM-INF")) {
                m3u8FileInfo.setType(M3u8File.M3u8Type.Index);
                m3u8FileInfo.addLine(line);

                line = rd.readLine();
                AgentLog.i(TAG, "modifyRemoteM3u8String EXT-X-STREAM-INF line: " + line);
                // An empty line or a tag after the variant tag is not added, and the variant entry
                // is then left without a URI.
                if (line != null && !line.equals("") && !line.startsWith("#")) {
                    String encodeUrl = new String(Base64.encode(toAbsUrl(line, prefixForAbs).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    String newUrlLine = prefix + "&url=" + encodeUrl + "&curExt=m3u8";
                    m3u8FileInfo.addLine(newUrlLine);
                }
            }
            else if (line.startsWith("#EXTINF:")) {
                m3u8FileInfo.setType(M3u8File.M3u8Type.Url);
                m3u8FileInfo.addLine(line);

                String[] sub = line.split(":");
                // The duration is the text after the first colon; for "#EXTINF:10.0," the value
                // "10.0," is passed to StringToDouble.
                double duration = StringUtils.StringToDouble(sub[1]);
                line = rd.readLine();
                // Tags between the segment info and its URI, such as a byte range, are copied.
                while (line != null && line.startsWith("#")) {
                    m3u8FileInfo.addLine(line);
                    line = rd.readLine();
                }
                if (line != null && !line.equals("") && !line.startsWith("#")) {
                    AgentLog.i(TAG, "modifyRemoteM3u8String: EXTINF line = " + line);
                    String encodeUrl = new String(Base64.encode(toAbsUrl(line, prefixForAbs).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    String newUrlLine = hasEndTag ?
                            (prefix + "&url=" + encodeUrl + "&preDur=" + preDur + "&duration=" + duration + "&curExt=ts")
                            : (prefix + "&url=" + encodeUrl + "&curExt=ts");
                    // preDur is the running start time. For segments of 10.0, 9.5 and 8.0, the
                    // values are 0.0, 10.0 and 19.5. It advances only when a URI line was found.
                    preDur += duration;
                    m3u8FileInfo.addLine(newUrlLine);
                }
            }
            else {
                // The end tag is detected anywhere in the line, not only at its start.
                if (line.indexOf("#EXT-X-ENDLIST") == -1) {
                    if (line.startsWith("#EXT-X-KEY")) {
                        AgentLog.i(TAG, "modifyRemoteM3u8String: EXT-X-KEY origin " + line);
                        // The last match of this absolute-URL pattern in the tag is kept; if none
                        // is found, the quoted URI attribute is used instead.
                        Pattern pattern = Pattern.compile("[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&]]*");
                        Matcher matcher = pattern.matcher(line);
                        String strURI = "";
                        while (matcher.find()) {
                            strURI = matcher.group();
                        }
                        // A relative key URI is resolved against the playlist's directory.
                        Matcher relative = Pattern.compile("URI=\"([^\"]+)\"").matcher(line);
                        if (strURI.isEmpty() && relative.find()) {
                            strURI = relative.group(1);
                        }
                        if (!strURI.isEmpty()) {
                            String encodeUrl = new String(Base64.encode(toAbsUrl(strURI, prefixForAbs).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                            String newUrlLine = prefix + "&url=" + encodeUrl + "&curExt=ts";
                            AgentLog.i(TAG, "modifyRemoteM3u8String: strURI " + strURI + ", agentUri " + newUrlLine);
                            // Every occurrence of the found text in the tag line is swapped for
                            // the proxy URL, so METHOD and the other attributes stay as they were.
                            line = line.replace(strURI, newUrlLine);
                            AgentLog.i(TAG, "modifyRemoteM3u8String: EXT-X-KEY modified " + line);
                        }
                    }
                    m3u8FileInfo.addLine(line);
                }
                else {
                    // Marks the playlist as not live; the end tag itself is kept and the walk
                    // stops here.
                    m3u8FileInfo.setIsLive(false);
                    m3u8FileInfo.addLine(line);
                    // lines after the end tag are dropped
                    break;
                }
            }
        }

        // The output is rebuilt from the collected lines by M3u8File, not copied from the source
        // text.
        return m3u8FileInfo.toString();
    }

    // Resolves a playlist entry against the base url; root-relative paths keep only scheme and host of the base
    private static String toAbsUrl(String strUrl, String strPrefix) {
        // Null or empty input gives an empty string, and input starting with http is already
        // absolute. Any other entry is appended to the base, which GetDomainFromUrl ends with a
        // slash.
        if(strUrl == null || strUrl.equals(""))
            return "";
        if (strUrl.startsWith("http")) {
            return strUrl;
        }
        if (strUrl.startsWith("/")) {
            int index = strPrefix.indexOf("/", "https://".length());
            strPrefix = strPrefix.substring(0, index);
            return strPrefix + strUrl;
        }
        return strPrefix + strUrl;
    }

    private String GetDomainFromUrl(String strUrl) {
        if (strUrl == null || strUrl.equals("")) {
            return "";
        }
        int pos = -1;
        if (strUrl.startsWith("http")) {
            pos = strUrl.indexOf("?");
        }
        else {
            pos = strUrl.lastIndexOf("/");
        }
        String ret = "";
        if (pos == -1) {
            pos = strUrl.lastIndexOf("/");
            ret = strUrl.substring(0, pos);
        }
        else {
            strUrl = strUrl.substring(0, pos);
            pos = strUrl.lastIndexOf("/");
            ret = strUrl.substring(0, pos);
        }
        if (!ret.endsWith("/")) {
            ret += "/";
        }
        return ret;
    }
}
