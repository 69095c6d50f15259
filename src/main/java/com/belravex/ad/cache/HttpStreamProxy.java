/*
 * Fetches playlists, media segments and other files from remote HTTP(S) servers for a local
 * request and answers it through HttpRequest. dispatch picks a handler by request type. Each
 * handler opens an HttpURLConnection, applies headers through applyHeaders and follows 302
 * responses by hand. A non-2xx status or an IOException becomes a 404 reply. Playlist bodies are
 * read whole, checked for #EXTM3U and rewritten by rewriteRemoteM3u8 so their URIs point back to
 * baseUrl; segment and file bodies are streamed through unchanged, and https requests first run
 * initSslContext.
 */
package com.belravex.ad.cache;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belravex.ad.log.AgentLog;
import com.belravex.ad.log.PlayerLog;
import com.belravex.ad.player.m3u8.M3u8File;
import com.belravex.ad.player.utils.AgentHttpUtil;
import com.belravex.ad.player.utils.StringUtils;
import com.belravex.ad.proxy.http.HttpResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpStreamProxy{
    
	/**
	 * Proxy address that every rewritten playlist entry is built on: each rewritten URI is this
	 * string followed by &url=, the encoded real address and a curExt value.
	 */
	private String baseUrl = null;
	private Map<String, ArrayList<Object>> headerCache = null;
	private Map<String, String> requestHeaders = null;
	private String prefix = "";
	public static final String TAG = "c";
	/*************
	 *  构造函数
	 ************/
	public HttpStreamProxy(String formatUrl) {
		baseUrl = formatUrl;
	}
    
	/**
	 * Routes by request type: m3u8 requests get a rewritten playlist, ts requests a streamed body,
	 * and every other type goes to the single-file path. Handlers catch IOException themselves and
	 * reply 404, so only a runtime exception reaches this catch, where it is printed and no
	 * response is sent.
	 */
	public void dispatch(HttpRequest requestInfo) {
		try {
			if (requestInfo.getType() == HttpRequest.RequestType.TYPE_M3U8) {
				handleM3u8Request(requestInfo);
			}
			else if (requestInfo.getType() == HttpRequest.RequestType.TYPE_TS) {
				handleTsRequest(requestInfo);
			}else {
				handleSingleFileRequest(requestInfo);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}   
	/**
	 * Sets fixed timeouts (15 s connect, 30 s read), a desktop browser User-Agent and Connection:
	 * close, then copies the caller's headers. Because they are set afterwards, a caller header of
	 * the same name, such as User-Agent, replaces the default. It must run before the first
	 * getResponseCode call, since request properties cannot be changed once the connection is
	 * made.
	 */
	public void applyHeaders(HttpURLConnection urlConnection,Map<String, String> headerArray){
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(30*1000);
		urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");
		urlConnection.setRequestProperty("Connection","close");
		
		for(Map.Entry<String, String> entry: headerArray.entrySet()){
			String key = entry.getKey();
			String value = entry.getValue();
			if(key != null & key != ""){
				urlConnection.setRequestProperty(key, value);
			}
		}
        logHeaders(urlConnection.getRequestProperties());
	}
	/**
	 * Fetches the remote playlist, confirms it begins with #EXTM3U and replies with the rewritten
	 * text under the origin's content type. A body without the tag, a non-2xx status or an
	 * IOException yields a 404 reply.
	 */
	private void handleM3u8Request(HttpRequest requestInfo) {
		String urlString = requestInfo.getUrl();
		PlayerLog.d(TAG, "handleM3u8Request()      urlString "+urlString);
		 InputStream inputStream  = null;
		 if(requestInfo.getUrl().startsWith("https")){
	    	   initSslContext();
		 }
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection  = (HttpURLConnection) url.openConnection();
			// Redirects are followed by hand so that urlString ends as the final address, which
			// parentUrl uses below to resolve relative entries against the directory the playlist
			// was actually served from.
			urlConnection.setInstanceFollowRedirects(false);
			AgentLog.i(TAG,"requestInfo.getHttpHeader() " + requestInfo.getHttpHeader());
			// Any header whose value contains gzip is left out for the playlist request, because
			// the body is read below as plain UTF-8 text.
			Map<String,String> tempRequestInfo = new HashMap<String,String>();
			Iterator iter = requestInfo.getHttpHeader().keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = (String) requestInfo.getHttpHeader().get(key);
				if(!value.contains("gzip"))
					tempRequestInfo.put(key, requestInfo.getHttpHeader().get(key));
			}
			AgentLog.i(TAG,"requestInfo.getHttpHeader() tempRequestInfo " + tempRequestInfo);
			applyHeaders(urlConnection,tempRequestInfo);
			// Only status 302 counts as a redirect; each pass reopens the connection at the
			// Location address and reapplies the same filtered headers.
			while(urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				urlString = urlConnection.getHeaderField("Location");
				AgentLog.i(TAG, "handleM3u8Request redirect to: " + urlString);
				url = new URL(urlString);
				urlConnection.disconnect();
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setInstanceFollowRedirects(false);
				applyHeaders(urlConnection,tempRequestInfo);
			}
			int responseCode = urlConnection.getResponseCode();
			logHeaders(urlConnection.getHeaderFields());
            if (responseCode >= 200 && responseCode < 300) {
            	inputStream = urlConnection.getInputStream();
            	ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                
                // The mark lets the stream be rewound after the first read of up to 1024 bytes;
                // the first seven bytes of that block are compared with #EXTM3U.
                inputStream.mark(buffer.length);
                int pos = inputStream.read(buffer);
                if (pos > 0) {
                    output.write(buffer, 0, "#EXTM3U".length());
                }
                
                String M3U8TAG = new String(output.toString("UTF-8"));
                HttpResponse httpResponse = null;
                if (M3U8TAG!= null && M3U8TAG.equals("#EXTM3U")) {
                	AgentLog.i(TAG, "handleM3u8Request m3u8 file");
                    // Either branch leaves output ready for the rest of the body. After a reset
                    // the whole body is read again into an emptied buffer; without reset, the
                    // unread remainder of the first block is appended after the tag already
                    // stored.
                    if (inputStream.markSupported()) {
                    	AgentLog.d(TAG, "mark/reset supported!");
                        inputStream.reset();
                        // The stream is read again from its start, tag included.
                        output.reset();
                    } else {
                    	AgentLog.d(TAG, "mark/reset not supported!");
                        output.write(buffer, "#EXTM3U".length(), pos - "#EXTM3U".length());
                    }
                    
                    while ((pos = inputStream.read(buffer)) > 0) {
                        output.write(buffer, 0, pos);
                    }
                    
                    String m3u8String = output.toString("UTF-8");
                    output.close();
                    String httpUrl = parentUrl(urlString);
                    M3U8TAG = rewriteRemoteM3u8(m3u8String, baseUrl , httpUrl);
                    if (M3U8TAG.startsWith("#EXTM3U")) { // success
                        httpResponse = AgentHttpUtil.EasyResponse(200, M3U8TAG, urlConnection.getContentType());
                        PlayerLog.d(TAG, "[ handleM3u8Request ]发送网络m3u8");
                    }else {
                        httpResponse = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
                    }
                } else {
                	AgentLog.d(TAG, "response 404 when not m3u8 file");
                    httpResponse = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error :not m3u8 file IOException!");
                }
                requestInfo.sendResponse(httpResponse);
                PlayerLog.d(TAG, "[ handleM3u8Request ]发送网络m3u8");
            } else {
            	AgentLog.i(TAG,"handleM3u8Request response 404 when responseCode=" + responseCode);
                requestInfo.sendResponse(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
            }
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			HttpResponse httpResponse = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
			requestInfo.sendResponse(httpResponse);
		}finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    AgentLog.d(TAG, "handleM3u8Request inputStream.close()");
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
	}
	/**
	 *处理Ts请求
	 */
	private void handleTsRequest(HttpRequest requestInfo) {
		// Streams a segment body without buffering it: fillResponse copies the origin's response
		// headers and the connection's input stream becomes the body.
		InputStream inputStream = null;
		String urlString = requestInfo.getUrl();
		  
		PlayerLog.d(TAG,"HttpStreamProxy ---------handleTsRequest:   urlString  " + urlString);
		if(requestInfo.getUrl().startsWith("https")){
	    	   initSslContext();
		}
		 /**
		  * 发送网络请求
		  */
		PlayerLog.d(TAG,"HttpStreamProxy ---------handleTsRequest:      开始网络请求");
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// Automatic redirects stay on, and HttpURLConnection follows them only within one
			// protocol. The loop below handles a 302 it leaves unfollowed, such as one between
			// http and https.
			urlConnection.setInstanceFollowRedirects(true);
			applyHeaders(urlConnection,requestInfo.getHttpHeader());
			while (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String location = urlConnection.getHeaderField("Location");
				AgentLog.i(TAG,"handleTsRequest redirect to "+ location);
				url = new URL(location);
				urlConnection.disconnect();
				urlConnection = (HttpURLConnection) url.openConnection();
				applyHeaders(urlConnection,requestInfo.getHttpHeader());
			} 
			int responseCode = urlConnection.getResponseCode();
			logHeaders(urlConnection.getHeaderFields());
			if (responseCode >= 200 && responseCode < 300) {
				inputStream = urlConnection.getInputStream();
    			HttpResponse httpResponse = new HttpResponse();
    			httpResponse.init();
    			AgentHttpUtil.fillResponse(httpResponse, urlConnection);
    			httpResponse.setStatus(responseCode);
    			httpResponse.setBody(inputStream);
    			// Without a Content-Length from the origin the reply is marked chunked, since its
    			// length is not known until the stream ends.
    			if (!urlConnection.getHeaderFields().containsKey("Content-Length")) {
    				httpResponse.addHeader("Transfer-Encoding", "chunked");
				}
    			PlayerLog.d(TAG, "[ handleTsRequest ] 发送网络ts");
    			// The finally block closes the stream as soon as this call returns, so
    			// sendStreamResponse has to finish copying the body before returning.
    			requestInfo.sendStreamResponse(httpResponse,true);
    			return;
			}
			AgentLog.i(TAG, "handleTsRequest response 404 when responseCode="+responseCode);
			// Any non-2xx status, including redirects other than 302, becomes this fixed 404
			// reply; the origin's status is not passed on.
			requestInfo.sendResponse(AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!"));
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			HttpResponse httpResponse = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
			requestInfo.sendResponse(httpResponse);
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
					AgentLog.d("[ handleTsRequest ]"," inputStream.close()");
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}
	
	/**
	 * Follows the same steps as handleTsRequest. dispatch uses it for every request type that is
	 * neither m3u8 nor ts.
	 */
	public void handleSingleFileRequest(HttpRequest requestInfo) {
		String urlString = requestInfo.getUrl();
		PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ] whaley urlString = " + urlString);
		if(requestInfo.getUrl().startsWith("https")){
	    	   initSslContext();
		}
        HttpResponse httpResponse = null;
        InputStream inputStream = null;
        try {
        	URL url = new URL(urlString);
        	HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        	urlConnection.setInstanceFollowRedirects(true);
            applyHeaders(urlConnection, requestInfo.getHttpHeader());
            while (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                urlString = urlConnection.getHeaderField("Location");
                PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ]redirect to " + urlString);
                url = new URL(urlString);
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection)url.openConnection();
                applyHeaders(urlConnection,requestInfo.getHttpHeader());
            }
            int responseCode = urlConnection.getResponseCode();
            PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ]urlConnection.getHeaderFields() printConnectMap 1");
            logHeaders(urlConnection.getHeaderFields());
            if (responseCode >= 200 && responseCode < 300) {
            	PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ]handleSingleFileRequest urlString = " + urlString);
            	PlayerLog.d(TAG, "[ handleSingleFileNetWorkRequest ] 网络发送文件");
                inputStream = urlConnection.getInputStream();
                httpResponse = new HttpResponse();
                httpResponse.init();
                AgentHttpUtil.fillResponse(httpResponse, urlConnection);
                httpResponse.setStatus(responseCode);
                httpResponse.setBody(inputStream);
                if (!urlConnection.getHeaderFields().containsKey("Content-Length")) {
                    httpResponse.addHeader("Transfer-Encoding", "chunked");
                }
                requestInfo.sendStreamResponse(httpResponse,true);
            } else {
            	PlayerLog.i(TAG, "handleTsRequest response 404 when responseCode="+responseCode);
            	httpResponse = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
                requestInfo.sendResponse(httpResponse);
            }
        } catch (IOException e) {
        	 ThrowableExtension.printStackTrace(e);
             httpResponse = AgentHttpUtil.EasyResponse(404, "Get M3u8 Error : IOException!");
             requestInfo.sendResponse(httpResponse);
        }

	}

	
    /**
     * Replaces the default SSL socket factory for every HttpsURLConnection created afterwards in
     * the process, which is why it runs before each https connection is opened. A failure is only
     * printed, and the previous factory stays in place.
     */
    public void initSslContext() {  
        try {  
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers: server certificate chains are validated
            sc.init(null, null, new SecureRandom());  
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());  
        } catch (Exception e) {  
            ThrowableExtension.printStackTrace(e);
        }
    }
    /**
     * log http Map	
     * @param printHeaderMap
     */
	public void logHeaders(Map<String, List<String>> printHeaderMap){
		// Writes one verbose line per header in the form name:value1, value2, and so on. A null
		// key, which HttpURLConnection uses for the status line, is written with its values only.
		if(printHeaderMap==null)
			return;
    	int l = printHeaderMap.size();
		Iterator iter = printHeaderMap.entrySet().iterator();/*设置一个Iterator和Entry用于遍历Map*/
		for(int i = 0; i < l; i++){//遍历Map
			String str = "";
			Map.Entry entry = (Map.Entry) iter.next();
			str += (entry.getKey() != null) ? (String)entry.getKey() + ":" :"";
			List values = (List) entry.getValue();
			Iterator iter1 = values.iterator();
			while (iter1.hasNext()) {
				String t = (String) iter1.next();
				str += t + ", ";
			}
			AgentLog.v(TAG, str);
		}
	}
	/**
	 * 改造远程地址的m3u8内容
	 * @param m3u8String
	 * @param baseUrl
	 * @param httpUrl
	 * @return
	 * @throws IOException
	 */
	private String rewriteRemoteM3u8(String m3u8String, String baseUrl, String httpUrl) throws IOException {
		// Copies the playlist line by line into an M3u8File. Variant, segment and EXT-X-KEY URIs
		// are resolved against httpUrl and Base64-encoded in URL-safe form without line breaks.
		// They are then wrapped as baseUrl&url=...&curExt=m3u8 or ts. preLen holds the running
		// total of the durations of segments already written.
		double preLen = 0.0;
		// A playlist counts as VOD when #EXT-X-ENDLIST appears anywhere in it, and only then do
		// segment URIs carry preDur and duration.
		boolean isVod = m3u8String.contains("#EXT-X-ENDLIST");
		BufferedReader reader = new BufferedReader(new StringReader(m3u8String));
		String line = "";
		M3u8File m3u8 = new M3u8File();
	    while ((line = reader.readLine()) != null) {
	    	// Variant entry: the tag line is kept and the line after it is read as the variant
	    	// URI. Only a non-blank, non-tag next line is rewritten and written out.
	    	if (line.startsWith("#EXT-X-STREAM-INF")) {   // m3u8 index
	    		
	    		m3u8.setType(M3u8File.M3u8Type.Index);
	    		
	    		m3u8.addLine(line);
	    		line = reader.readLine();
	    		AgentLog.i(TAG, "modifyRemoteM3u8String EXT-X-STREAM-INF line: " + line);
	    		if (line != null && !line.equals("") && !line.startsWith("#")) {
	    			String url = resolveUrl(line, httpUrl);
					url = new String(Base64.encode(url.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
					line = baseUrl + "&url=" + url + "&curExt=m3u8";
					m3u8.addLine(line);
				}
			} else if (line.startsWith("#EXTINF:")) { // url 
				m3u8.setType(M3u8File.M3u8Type.Url);
				
				m3u8.addLine(line);
				// For #EXTINF:10.0,title the text handed to StringToDouble is 10.0,title, the part
				// between the first and second colon.
				String[] data = line.split(":");
				double curLen = StringUtils.StringToDouble(data[1]);
				line = reader.readLine();
				// Tags between the segment info and its URI, such as a byte range, are copied.
				while (line != null && line.startsWith("#")) {
					m3u8.addLine(line);
					line = reader.readLine();
				}
				
				if (line != null && !line.equals("") && !line.startsWith("#")) {
					AgentLog.i(TAG, "modifyRemoteM3u8String: EXTINF line = " + line);
					String url = resolveUrl(line, httpUrl);
					url = new String(Base64.encode(url.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
					// Example: in a VOD list whose segments have curLen 10.0 and 8.0, the first
					// URI carries preDur=0.0&duration=10.0 and the second
					// preDur=10.0&duration=8.0.
					if (isVod) {
						line = baseUrl + "&url=" + url + "&preDur=" + preLen + "&duration=" + curLen + "&curExt=ts";
					}else {
						line = baseUrl + "&url=" + url + "&curExt=ts";
					}
					
					// next
					preLen += curLen;
					
					m3u8.addLine(line);
				}
				
			} else if (line.indexOf("#EXT-X-ENDLIST") == -1) {
				if (line.startsWith("#EXT-X-KEY")) {
						AgentLog.i(TAG, "modifyRemoteM3u8String: EXT-X-KEY origin " + line);
					    // The last match of this pattern is kept as an absolute key URI; when
					    // nothing matches, the quoted URI attribute is used instead.
					    Pattern pattern = Pattern.compile("[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&]]*");
					
		                Matcher matcher =pattern.matcher(line);
		                String keyUrl = "";
		                while (matcher.find()) {
		                   keyUrl = matcher.group();
		                }
		                // A relative key URI is resolved against the playlist's directory.
		                Matcher relative = Pattern.compile("URI=\"([^\"]+)\"").matcher(line);
		                if (keyUrl.isEmpty() && relative.find()) {
		                   keyUrl = relative.group(1);
		                }
		                if (!keyUrl.isEmpty()) {
							String url = resolveUrl(keyUrl, httpUrl);
							url = new String(Base64.encode(url.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
							// The key is fetched through the proxy with curExt=ts, so it takes the
							// same streaming path as segments.
							String agentUrl = baseUrl + "&url=" + url + "&curExt=ts";
							AgentLog.i(TAG, "modifyRemoteM3u8String: strURI " + keyUrl + ", agentUri " + agentUrl);
							// replace swaps every occurrence of the original URI text in the line
							// for the proxy address.
							line = line.replace(keyUrl, agentUrl);
							AgentLog.i(TAG, "modifyRemoteM3u8String: EXT-X-KEY modified " + line);
						}
					m3u8.addLine(line);
				}else {
					m3u8.addLine(line);
				}
				
			}else {
				// #EXT-X-ENDLIST ends the rewrite: the list is marked not live, the tag is kept
				// and any lines after it are dropped.
				m3u8.setIsLive(false);
				
				m3u8.addLine(line);
				break;
			}
		}
		
		return m3u8.toString();
	}
	/**
	 * 生成新的url
	 * @param from
	 * @param httpUrl
	 * @return
	 */
	private static String resolveUrl(String from ,String httpUrl){
		if (from == null || from.equals("")) {
			return "";
		}
		
	     if (from.startsWith("http")) return from;
	     if (from.startsWith("/")) {
	    	 int start = httpUrl.indexOf("/", 8);
	    	 return httpUrl.substring(0, start) + from;
	    }
	    return (httpUrl+from);
	}
	/**
	 * Returns the directory part of the url, ending with "/"
	 * @param url
	 * @return
	 */
	private String parentUrl(String url) {
		if(url == null || url.equals(""))
	    	return "";
	    int index = -1;
	    if(url.startsWith("http")){
	    	index = url.indexOf("?");
	    }else{
	    	index = url.lastIndexOf("/");
	    }
	    String parent = null;
	    if(index == -1){
	    	parent = url.substring(0,url.lastIndexOf("/"));
	      }else{
	    	  String urlHead = url.substring(0, index);
	    	  parent = urlHead.substring(0,urlHead.lastIndexOf("/"));
	      }
	    return (parent.endsWith("/")) ? parent:parent+"/";
	}

}
