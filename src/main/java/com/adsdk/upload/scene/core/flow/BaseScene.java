/*
 * Builds BI event nodes from key-value pairs and posts them through the BIAgentAPI singleton. Map
 * entries and two-argument addBi pairs pass through EventIdHandle.handleEventId first. A shared
 * static builder lets callers add fields with addBi or addJsonObject and then send them all with
 * postBi(), which clears it.
 */
package com.adsdk.upload.scene.core.flow;

import com.adsdk.upload.BILogHelper;
import com.adsdk.upload.scene.EventIdHandle;
import com.adsdk.upload.scene.core.IScene;
import com.bi.client.BIAgentAPI;
import com.bi.client.model.BINode;

import java.util.Map;

/**
 * 场景基础
 */
public class BaseScene implements IScene {

    /**
     * 发送数据
     */
    public static void postBI(Map<String, String> params) {
        BINode.Builder nodeBuilder = new BINode.Builder();

        nodeBuilder.buildStrategy(1);
        for (String key : params.keySet()) {
            String value = params.get(key);
            EventIdHandle.handleEventId(key, value);
            nodeBuilder.buildBi(key, value);
        }
        // Base info is attached here, while postNowBI and postBi() never call buildBaseInfo.
        nodeBuilder.buildBaseInfo(BILogHelper.obtainBaseInfo());
        postBI(nodeBuilder.buildNode());
    }

    /**
     * 提交数据
     */
    public static void postBI(BINode node) {
        BIAgentAPI.getInstance().buildPost(node);
    }

    /**
     * 提交json格式数据
     */
    public static void postBi(String json) {
        // Takes the first quoted value after the eventId key: for {"eventId":"e1"} the first split
        // leaves :"e1"} and the second yields e1. A string without that key throws
        // ArrayIndexOutOfBoundsException before anything is posted.
        EventIdHandle.handleEventId(json.split("\"eventId\"")[1].split("\"")[1], "");
        BIAgentAPI.getInstance().buildPost(json, BILogHelper.obtainBaseInfo());
    }

    /**
     * Null means nothing is pending; it is created lazily by addBi(key, value) or addJsonObject.
     */
    static BINode.Builder mBINodeBuilder;

    public static void postBi() {
        if (null == mBINodeBuilder) {
            return;
        }
        postBI(mBINodeBuilder.buildNode());
        // Cleared after posting so the next add starts a new node.
        mBINodeBuilder = null;
    }

    public static void addBi(String key, String value) {
        if (null == mBINodeBuilder) {
            mBINodeBuilder = new BINode.Builder();
        }
        EventIdHandle.handleEventId(key, value);
        mBINodeBuilder.buildBi(key, value);
    }

    public static void addJsonObject(String key) {
        if (null == mBINodeBuilder) {
            mBINodeBuilder = new BINode.Builder();
        }
        // Unlike addBi, this skips handleEventId.
        mBINodeBuilder.buildBi(key, "{}");
    }

    public static void addBi(String parentKey, String key, String value) {
        // Requires a pending builder; with none, the value is dropped rather than starting a new
        // node.
        if (null == mBINodeBuilder) {
            return;
        }
        mBINodeBuilder.buildBi(parentKey, key, value);
    }


    public static void postNowBI(Map<String, String> params) {
        BINode.Builder nodeBuilder = new BINode.Builder();
        // Strategy 6 without base info, sent straight to BIAgentAPI rather than through postBI or
        // the shared builder.
        nodeBuilder.buildStrategy(6);
        for (String key : params.keySet()) {
            String value = params.get(key);
            EventIdHandle.handleEventId(key, value);
            nodeBuilder.buildBi(key, value);
        }
        BIAgentAPI.getInstance().buildPost(nodeBuilder.buildNode());
    }
}
