/*
 * Abstracts a player backend that turns media URLs into playable ones and builds M3U8 playlist
 * text from TS items. Resolved URLs come back through ValueListener together with the caller's
 * tag, and status updates arrive as Android Message objects through InfoListener.
 */
package com.belravex.ad.bridge;

import android.os.Message;

import com.belravex.ad.player.utils.M3u8TsItem;

import java.util.HashMap;
import java.util.List;

public interface PlayerBridge {
    String buildUrl(String tryMediaUrl,String mediaInfo,HashMap<String,String> requestConfig);
    String fetchPlayUrl(String mediaUrl,ValueListener listener,String tag);
    boolean checkPlayable(String mediaUrl);
    boolean isReady();
    void setInfoListener(InfoListener listener);
    String generateM3u8(List<M3u8TsItem> list);
    interface ValueListener{
        void onResult(String tag,String url);
    }

    interface InfoListener{
        void onInfoUpdate(Message message);
    }
}
