/*
 * Fetches a playlist URL on a pooled worker, parses it with M3u8Info and passes the subclass a
 * MediaList through onParseResult, or null on failure. A list is built only when parsing succeeds,
 * the parsed type is 2 and there is at least one segment; any other result gives null. The
 * callback runs on the worker thread, not on the caller's thread.
 */
package com.belravex.ad.player.utils;

import com.belravex.ad.executor.BaseExecutorService;
import com.belravex.ad.log.PlayerLog;
import com.belravex.ad.player.core.MediaList;
import com.belravex.ad.player.m3u8.M3u8Info;
import com.belravex.ad.player.m3u8.M3u8Url;

import java.io.IOException;
import java.util.ArrayList;

public abstract class PlayListGenerator {

    /**
     * The last URL given to parseUrl. Each worker fetches the URL of its own call.
     */
    String m3u8Url;

    public void parseUrl(final String url) {
        m3u8Url = url;
        // The Thread is passed only as a Runnable, so the executor runs its run() on a pool
        // thread, and the name given here is not that pool thread's name.
        BaseExecutorService.getMiniThreadPoolExecutor().execute(new Thread(new Runnable() {

            @Override
            public void run() {
                String m3u8content = RequestUrl.getResponseDefult(url);
                PlayerLog.d("PlayListParser", "m3u8content:" + m3u8content);
                // Any response text containing "Error" is treated as a failed fetch, and no
                // parsing is attempted.
                if (m3u8content.contains("Error")) {
                    onParseResult(null);
                } else {

                    try {
                        M3u8Info m3u8Info_ = new M3u8Info();
                        int result = m3u8Info_.parserString(m3u8content, url);
                        PlayerLog.i("PlayListParser", "result:" + result + ",type:" + m3u8Info_.M3u8_type);
                        MediaList mediaList = null;
                        // type 2: media playlist
                        if (result > 0 && m3u8Info_.M3u8_type == 2) {
                            ArrayList<M3u8Url.Item> list = m3u8Info_.m3u8Url_.list_;
                            if (list != null && list.size() > 0) {
                                mediaList = new MediaList();
                                for (M3u8Url.Item item : list) {
                                    // Per-item durations are cut to whole seconds (9.8 becomes 9),
                                    // while the total below keeps fractions: an allDuration_ of
                                    // 29.4 becomes 29400 ms.
                                    mediaList.addItem(item.url_, (int) item.duration_);
                                }
                                mediaList.setDuation((long) (m3u8Info_.m3u8Url_.allDuration_ * 1000.0));
                                PlayerLog.d("PlayListParser", "total duration:" + m3u8Info_.m3u8Url_.allDuration_ * 1000.0);
                            }
                        }

                        onParseResult(mediaList);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A parse IOException ends in the same null result as a failed fetch, so
                        // subclasses see a single failure signal.
                        onParseResult(null);
                    }
                }
            }

        }, "Thread-PlayListParser"));
    }

    public abstract void onParseResult(MediaList mediaList);

}
