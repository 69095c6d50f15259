/*
 * Runs one local HTTP server on the loopback address that turns media URLs into proxy URLs and
 * then answers the requests made to them. getAgentUrl builds a proxy URL holding a session id and
 * a URL-safe Base64 form of the source, and httpRequestRecieved later reads such requests and
 * routes them by URL shape to the memory, file or HTTP stream proxy. The instance state shared by
 * these paths is urlPrefix, set when a start succeeds, the headers given to every
 * RequestInformation, and localFolders, filled when URLs are generated and checked before any
 * local file is served. A start must succeed before any URL is generated.
 */
package com.belravex.ad.agent;

import android.os.Message;
import android.util.Base64;

import com.belravex.ad.agent.core.FileStreamProxy;
import com.belravex.ad.agent.core.HttpStreamProxy;
import com.belravex.ad.agent.core.MemoryStreamProxy;
import com.belravex.ad.agent.core.RequestInformation;
import com.belravex.ad.agent.http.HTTPRequest;
import com.belravex.ad.agent.http.HTTPRequestListener;
import com.belravex.ad.agent.http.HTTPServer;
import com.belravex.ad.log.AgentLog;
import com.belravex.ad.log.PlayerLog;
import com.belravex.ad.player.info.AdM3u8Info;
import com.belravex.ad.player.utils.AgentHttpUtil;
import com.belravex.ad.player.utils.M3u8TsItem;
import com.belravex.ad.player.utils.M3u8Utils;
import com.belravex.ad.player.utils.MD5Util;
import com.belravex.ad.player.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 代理控制类
 */
public class HttpAgent implements HTTPRequestListener, MoreTvAgent {
    private final static String TAG = HttpAgent.class.getSimpleName();

    private HTTPServer mHTTPServer = null;
    /**
     * Number of consecutive ports start(int) tries, so startPort through startPort + 9.
     */
    private final int retryOpenCount_ = 10;

    private boolean isStart = false;
    private HashMap<String, String> headers = null;

    private static HttpAgent instance = null;
    /**
     * Base of every proxy URL; it stays null until a start succeeds, so generatePlayUrl needs a
     * successful start first.
     */
    private String urlPrefix = null;
    private String mBindIp = "";
    private int mBindPort = 0;

    private HttpAgentListener mHttpAgentListener = null;

    // Folders of the local files that generatePlayUrl has handed out; local requests are served
    // only from inside them.
    private final Set<String> localFolders = Collections.synchronizedSet(new HashSet<String>());

    public void setInformationListener(HttpAgentListener l) {
        mHttpAgentListener = l;
    }

    public static synchronized HttpAgent getInstance() {
        if (instance == null) {
            instance = new HttpAgent();
        }
        return instance;
    }

    /**
     * Registers this instance as a request listener, so requests reaching the server arrive in
     * httpRequestRecieved.
     */
    private HttpAgent() {
        AgentLog.i(TAG, "create HttpAgent " + this.hashCode());
        mHTTPServer = new HTTPServer(TAG);
        mHTTPServer.addRequestListener(this);
    }

    public void setRequestHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    private boolean start(String ip, int port) {
        if (!isStart) {
            if (mHTTPServer.open(ip, port)) {
                if (mHTTPServer.start()) {
                    isStart = true;
                    urlPrefix = "http://" + mBindIp + ":" + mBindPort + "/?Action=agent";
                    AgentLog.i(TAG, "Start At " + mBindIp + ":" + mBindPort);
                }
            }
        } else {
            AgentLog.i(TAG, "already Start At " + mBindIp + ":" + mBindPort);
        }

        return isStart;
    }

    /**
     * Tries ports in order, for example 8000 then 8001 up to 8009, and stops at the first one
     * where both open and start succeed, taking the bound port from the server. It returns false
     * if all ten fail; once started, every later pass only logs and the result is true.
     */
    public boolean start(int startPort){
        int curport = startPort;
        for(int i = 0; i < retryOpenCount_; i++) {
            curport = startPort + i;
            if(!isStart) {
                if (mHTTPServer.open(curport)) {
                    if (mHTTPServer.start()) {
                        mBindIp = "127.0.0.1";
                        mBindPort = mHTTPServer.getBindPort();
                        isStart = true;
                        urlPrefix = "http://" + mBindIp + ":" + mBindPort + "/?Action=agent";
                        AgentLog.i(TAG, "Start At " + mBindIp + ":" + mBindPort);

                        break;
                    }
                }
            } else {
                AgentLog.i(TAG, "already Start At " + mBindIp + ":" + mBindPort);
            }
        }

        return isStart;
    }

    private void stop() {
        if (isStart) {
            AgentLog.i(TAG, "Stop HTTPServer");
            mHTTPServer.stop();
            isStart = false;
        }
    }

    public boolean isOpen() {
        return isStart;
    }

    public String getAgentAddr() {
        return "http://" + mBindIp + ":" + mBindPort;
    }


    /**
     * The id is the URL's MD5 followed by the current milliseconds, so the same URL asked for in
     * two different milliseconds gets two different ids.
     */
    private String generateUID(String url) {
        String md5 = MD5Util.getMD5String(url);
        return md5 + System.currentTimeMillis();
    }

    /**
     * Accepts anything starting with "http" and absolute paths; null and relative paths are
     * refused and left unproxied by getAgentUrl.
     */
    public boolean isSupportUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("http") || url.startsWith("/")) {
            return true;
        }
        return false;
    }

    /**
     * For an absolute path, the canonical parent folder is recorded with a trailing separator, so
     * the file and its siblings, such as segments named in a local playlist, pass isInLocalFolder
     * later.
     */
    public String generatePlayUrl(String sessionId, String url, String curExt) {
        if (url.startsWith("/")) {
            try {
                localFolders.add(new File(url).getCanonicalFile().getParent() + File.separator);
            } catch (IOException e) {
                AgentLog.i(TAG, "generatePlayUrl " + e.getMessage());
            }
        }
        // URL-safe Base64 without line breaks keeps the source URL as one query value with no
        // characters that need escaping.
        url = new String(Base64.encode(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        String url_real;
        if(curExt != null && !curExt.equals(""))
            url_real = urlPrefix + "&" + "&SessionId=" + sessionId + "&url=" + url + "&curExt=" + curExt;
        else
            url_real = urlPrefix + "&SessionId=" + sessionId + "&url=" + url;
        return url_real;
    }

    /**
     * Canonicalizing removes ".." steps before the prefix test, and the folders end with a
     * separator, so "/a/b/" does not match "/a/bc/x". Iterating a synchronized set needs its own
     * lock; an IOException counts as outside.
     */
    private boolean isInLocalFolder(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            synchronized (localFolders) {
                for (String folder : localFolders) {
                    if (canonical.startsWith(folder)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            AgentLog.i(TAG, "isInLocalFolder " + e.getMessage());
        }
        return false;
    }

    public void httpRequestRecieved(HTTPRequest httpReq) {
        String action = httpReq.getParameterValue("Action");
        AgentLog.i(TAG, "httpRequestRecieved " + httpReq.getURI());

        // Requests are routed by the decoded source URL: the fixed memory path, a local file that
        // must lie in a recorded folder, or a remote http URL.
        if (action.equalsIgnoreCase("agent")) {
            RequestInformation reqInfo = new RequestInformation(httpReq, headers);
            String url = reqInfo.getUrl();
            PlayerLog.i(TAG,"httpRequestRecieved() called with: reqInfo.getUrl() = [" + reqInfo.getUrl() + "]");
            if (url == null || "".equals(url)) {
                return;
            }

            if (url.startsWith("/")) {
                // This marker is the path returned by saveAdInfoToMemoryM3u8; it is tested before
                // the folder check because it names no real file.
                if ("/adM3u8UseMemory".equals(url)) {
                    MemoryStreamProxy mp = new MemoryStreamProxy(urlPrefix);
                    mp.handleRequest(reqInfo);
                } else if (!isInLocalFolder(url)) {
                    reqInfo.post(AgentHttpUtil.EasyResponse(404, "not an agent file"));
                } else {
                    FileStreamProxy mp = new FileStreamProxy(urlPrefix);
                    mp.handleRequest(reqInfo);
                }
            } else if (url.startsWith("http")) {

                // preDur is the playback offset FileStreamProxy writes into segment URLs; it goes
                // to the listener as message 1028 with only its whole part kept, so 12.7 becomes
                // 12.
                String strPreDur = httpReq.getParameterValue("preDur");
                if (strPreDur.length() > 0) {
                    if (mHttpAgentListener != null) {
                        double preDur = StringUtils.StringToDouble(strPreDur);
                        Message msg = Message.obtain();
                        msg.what = 1028;
                        msg.arg1 = (int)preDur;
                        mHttpAgentListener.onInfoUpdate(msg);
                    }
                }
                HttpStreamProxy mp = new HttpStreamProxy(urlPrefix);
                mp.handleRequest(reqInfo);
            }
        } else {
            httpReq.post(AgentHttpUtil.EasyResponse(404, "unsupport action"));
        }
    }

    //  获取代理播放地址
    public String getAgentUrl(String url, String curExt, HashMap<String, String> headers) {
        // Unsupported URLs come back unchanged. Headers are stored on the shared instance, so
        // later requests of every session use the most recent set.
        String playUrl = url;
        if (HttpAgent.getInstance().isSupportUrl(url)) {
            String sessionId = generateUID(url);
            PlayerLog.i(TAG, "getAgentUrl", "headers is " + headers);
            HttpAgent.getInstance().setRequestHeaders(headers);
            playUrl = generatePlayUrl(sessionId, url, curExt);
            PlayerLog.i(TAG, "getAgentUrl", "url_real : "+ playUrl);
        }
        return playUrl;
    }

    // 保存广告信息到代理中的M3u8使用的内存区域
    public String saveAdInfoToMemoryM3u8(List<M3u8TsItem> m3u8TsList) {
        // The playlist text is kept in AdM3u8Info, and the returned path is the one
        // httpRequestRecieved sends to MemoryStreamProxy.
        String content = M3u8Utils.getM3u8Content(m3u8TsList);
        AdM3u8Info.setM3u8Content(content);
        return "/adM3u8UseMemory";
    }

    @Override
    public String generateTeeUrl(String url, OnDownloadListener l, String curExt) {
        return null;
    }

}
