/*
 * Posts custom events built from a map. Each entry goes through handleEventId, base info is
 * attached, and the node is sent with strategy 1, the same path as BaseScene.postBI(map). source
 * has an empty body.
 */
package com.adsdk.upload.scene.core.flow;

import com.adsdk.upload.BILogHelper;
import com.adsdk.upload.scene.EventIdHandle;
import com.bi.client.model.BINode;

import java.util.Map;

public class UIScene extends BaseScene {

    /**
     * 自定义事件
     */
    public static void onEvent(Map<String, String> kv) {
        BINode.Builder nodeBuilder = new BINode.Builder();
        nodeBuilder.buildStrategy(1);
        for (String key : kv.keySet()) {
            String value = kv.get(key);
            EventIdHandle.handleEventId(key, value);
            nodeBuilder.buildBi(key, value);
        }
        nodeBuilder.buildBaseInfo(BILogHelper.obtainBaseInfo());
        postBI(nodeBuilder.buildNode());
    }

    public static void source(Map<String, String> kv) {

    }
}
