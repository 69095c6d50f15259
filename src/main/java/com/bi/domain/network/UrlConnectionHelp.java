/*
 * Sends one HTTP request per call and packs the outcome into a Response. send builds the URL
 * through withParams, applies the timeouts and headers, and writes an optional UTF-8 body. It then
 * reads the body or error stream through read. Exceptions are caught and turned into a status, and
 * the connection is disconnected in every case.
 */
package com.bi.domain.network;

import com.bi.domain.define.HttpCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Plain HttpURLConnection GET and POST. Header and parameter maps may be null; parameters go into
 * the query string. The result is never null: a failure comes back as a Response with its
 * exception.
 */
public class UrlConnectionHelp {
    /**
     * Both timeouts are 10 seconds in milliseconds, so a stalled connect or read ends as a caught
     * exception with status STATE_ERROR.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    public static Response sendGet(String url, Map<String, String> headers) {
        // A GET passes neither params nor a body, so the URL goes out unchanged and nothing is
        // written.
        return send("GET", url, headers, null, null);
    }

    public static Response sendPost(String url, Map<String, String> headers, Map<String, String> params, String body) {
        return send("POST", url, headers, params, body);
    }

    private static Response send(String method, String url, Map<String, String> headers, Map<String, String> params, String body) {
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(withParams(url, params)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Output is enabled only when there is a body; a POST with a null body sends just its
            // query string.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            response.setHttpCode(code);
            // Codes of 400 and above are read from the error stream, because
            // HttpURLConnection.getInputStream throws for them. getErrorStream can return null,
            // which is why msg falls back to an empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.setMsg(in == null ? "" : read(in));
            // Only exactly 200 counts as success; a 201 or 204 keeps its body in msg but gets
            // STATE_ERROR.
            response.setStatus(code == 200 ? HttpCode.STATE_SUCCESS : HttpCode.STATE_ERROR);
        } catch (UnknownHostException e) {
            // This catch comes before the general one, so a host that cannot be resolved gets its
            // own status instead of STATE_ERROR.
            response.setException(e);
            response.setStatus(HttpCode.STATE_HOSTERROR);
        } catch (Exception e) {
            response.setException(e);
            response.setStatus(HttpCode.STATE_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private static String withParams(String url, Map<String, String> params) throws Exception {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // The separator respects an existing query. For url "a?x=1" and params {k=v}, the builder
        // holds "a?x=1&k=v&" before the trim.
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (Map.Entry<String, String> param : params.entrySet()) {
            // String.valueOf turns a null value into "null", so encode always gets a string. Keys
            // and values are form-encoded, so a space becomes '+'.
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8")).append('&');
        }
        // Drops the trailing '&' left by the loop; the map is non-empty here, so at least one pair
        // precedes it.
        return builder.substring(0, builder.length() - 1);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
        // reads is still decoded whole.
        return out.toString("UTF-8");
    }
}
