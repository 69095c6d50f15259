/*
 * Contract of the local playback proxy that HttpAgent implements: checking URLs, turning them into
 * proxy URLs and storing an in-memory ad playlist, plus callbacks for info messages and finished
 * downloads.
 */
package com.belravex.ad.agent;

import android.os.Message;

import com.belravex.ad.player.utils.M3u8TsItem;

import java.util.HashMap;
import java.util.List;

public interface MoreTvAgent {
    void setInformationListener(HttpAgentListener l);

    boolean isOpen();

    boolean isSupportUrl(String url);

    String getAgentUrl(String url, String curExt, HashMap<String, String> headers);

    public String saveAdInfoToMemoryM3u8(List<M3u8TsItem> m3u8TsList);

    String generateTeeUrl(String url, OnDownloadListener l, String curExt);

    /**
     * HttpAgent sends it messages such as what 1028, which carries a segment's playback offset in
     * arg1.
     */
    public interface HttpAgentListener {
        public void onInfoUpdate(Message msg);
    }


    public interface OnDownloadListener {
        void onDownloadComplete(String path, String url);
    }
}
