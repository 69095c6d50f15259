/*
 * Static helpers that build HTTPResponse objects and copy header fields between HttpURLConnection,
 * maps and responses. Each EasyResponse and EasyLocation variant starts from cleared headers, sets
 * a fixed Server header, asks to close the connection and sets the status code. They differ in
 * whether the body is a string, an input stream or absent. The fillResponse overloads copy
 * upstream headers into a response or a map, except the single-map form, which only logs.
 */
package com.belravex.ad.player.utils;

import com.belravex.ad.agent.http.HTTPResponse;
import com.belravex.ad.log.PlayerLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;

public class AgentHttpUtil {
	public static final String TAG = "AgentHttpUtil";
	public final static String RESPONSE_404 = "<h1>Warnning : 404 File Not Found</h1>";
	public final static String RESPONSE_200 = "<h1>Tip : Your Request is OK!</h1>";
	
	/**
	 * String body with the content type fixed to text/html.
	 */
	public static HTTPResponse EasyResponse(int code, String content){
		HTTPResponse resp = new HTTPResponse();
		resp.clearHeaders();
		resp.setServer("Linux/2.6.34-g4150423-dirty HTTP/1.0");
		resp.setContentType("text/html");
		resp.setContent(content, true);
		resp.setConnection("close");
		resp.setStatusCode(code);
		return resp;
	}
	
	/**
	 * Same as the text/html variant, but the caller chooses the content type.
	 */
	public static HTTPResponse EasyResponse(int code, String content, String contentType){
		HTTPResponse resp = new HTTPResponse();
		resp.clearHeaders();
		resp.setServer("Linux/2.6.34-g4150423-dirty HTTP/1.1");
		resp.setContentType(contentType);
		resp.setContent(content, true);
		resp.setConnection("close");
		resp.setStatusCode(code);
		return resp;
	}

	/**
	 * Builds a 302 redirect that carries the target in the Location header and has no body.
	 */
	public static HTTPResponse EasyLocation(String uri){
		HTTPResponse resp = new HTTPResponse();
		resp.clearHeaders();
		resp.setServer("Linux/2.6.34-g4150423-dirty HTTP/1.1");
		resp.addHeader("Location", uri);
		resp.setConnection("close");
		resp.setStatusCode(302);
		return resp;
	}
	
	/**
	 * The body comes from is. This method neither reads nor closes the stream; it only attaches it
	 * to the response.
	 */
	public static HTTPResponse EasyResponse(int code , InputStream is , String contentType){
		HTTPResponse resp = new HTTPResponse();
		resp.clearHeaders();
		resp.setServer("Linux/2.6.34-g4150423-dirty HTTP/1.0");
		resp.setContentType(contentType);
		resp.setContentInputStream(is);
		resp.setConnection("close");
		resp.setStatusCode(code);
		return resp;
	}

    /**
     * No Content-Type is set here. When isChunk is true, a Transfer-Encoding header is added, and
     * the body again comes from the given stream.
     */
    public static HTTPResponse EasyResponse(int code, boolean isChunk, InputStream is) {
        HTTPResponse resp = new HTTPResponse();
        resp.clearHeaders();
        resp.setServer("Linux/2.6.34-g4150423-dirty");
        if (isChunk) {
            resp.setHeader("Transfer-Encoding", "Chunked");
        }
        resp.setContentInputStream(is);
        resp.setConnection("close");
        resp.setStatusCode(code);
        return resp;
    }
	
	/**
	 * Copies header fields by index, skipping the status line, until no field is left.
	 */
	public static void fillResponse(HTTPResponse resp , HttpURLConnection urlCon){
		int i = 0;
		while(true){	
			String key = urlCon.getHeaderFieldKey(i);
			String value = urlCon.getHeaderField(i);
			// Index 0 is the status line, whose key is null; the fields end where both are null.
			if(key == null && value == null){
				break;
			}
			if (key != null) {
				resp.setHeader(key, value);
			}
			i++;
		}
	}

    public static void fillResponse(HTTPResponse resp, Map<String, String> headerMap) {
        Iterator<Map.Entry<String, String>> entries = headerMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with an empty key are skipped. The key must be non-null, because equals is
            // called on it.
            if (!key.equals("")){
            	resp.setHeader(key, value);
            }
        }
    }

	/**
	 * Only logs each entry at debug level. The map and any response are left unchanged.
	 */
	public static void fillResponse(Map<String, String> headerMap) {
		Iterator<Map.Entry<String, String>> entries = headerMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			String key = entry.getKey();
			String value = entry.getValue();
			PlayerLog.d(TAG, "[ fillResponse ] RequestInformation map key = "+key+" value = "+value);
		}
	}

	public static void fillResponse(Map<String, String> headerMap , HttpURLConnection urlCon){
		int i = 0;
		while(true){	
			String key = urlCon.getHeaderFieldKey(i);
			String value = urlCon.getHeaderField(i);
			// Index 0 is the status line, whose key is null; the fields end where both are null.
			if(key == null && value == null){
				break;
			}
			if (key != null) {
				// Map.put keeps only the last value for a repeated header name. For example, two
				// Set-Cookie fields leave just the second one in headerMap.
				headerMap.put(key, value);
			}
			i++;
		}
	}
}
