/*
 * Implements the provider interface by forwarding calls to the static BIServiceRPC methods. init
 * stores the BIConfig that the post and build methods read later, so it must run before any post.
 * Before a log is posted, it can be wrapped in the JSON template from rootSite, filling only the
 * logs and base_info keys that the template already contains. The last non-empty baseInfo is
 * cached in the shared config, so later posts without one reuse it.
 */
package com.rpc.client;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bi.client.BIConfig;
import com.bi.client.model.BINode;
import com.bi.client.provider.IBinderProvider;
import com.bi.server.BIServiceRPC;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCProvider implements IBinderProvider {

    static final String TAG = "RPCProvider";

    /**
     * Set in init and read by both post methods and both buildBi overloads; it stays null until
     * init runs.
     */
    private BIConfig mConfig;
    private IBinder mBinder;

    @Override
    public void init(Context context, BIConfig config) {
        // BIServiceRPC is initialized with the platform before the server settings below are
        // forwarded to it.
        BIServiceRPC.init(context, config.platForm);
        this.mConfig = config;
        mBinder = new Binder();
        // Any exception from forwarding the settings is only logged, so init still finishes with
        // mConfig assigned.
        try {
            config(mConfig.isUseDomain, mConfig.isUseNetConfigServer, mConfig.biServer, mConfig.testBiServer, mConfig.configServer,
                    mConfig.envServer, mConfig.domainKey, mConfig.configDomainKey, mConfig.platForm);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void addHttpHeader(Map<String, String> header) {
        // A null or empty map does nothing; otherwise each entry is forwarded as its own header.
        if (null != header && !header.isEmpty()) {
            for (String key : header.keySet()) {
                BIServiceRPC.addHttpHeader(key, header.get(key));
            }
        }
    }

    @Override
    public synchronized void postBI(BINode node) throws JSONException {
        String bi = buildBi(node);
        BIServiceRPC.postBI(node.url, node.strategy, mConfig.appenderStrategy, BIConfig.API_VERSION.getVersion(mConfig.apiVersion), bi);
    }

    @Override
    public void postBi(String bi, String baseInfo) throws JSONException, RemoteException {
        bi = buildBi(bi, baseInfo);
        // Raw-string posts always use an empty url and strategy 1, and are always wrapped in the
        // template whatever the apiVersion.
        BIServiceRPC.postBI("", 1, mConfig.appenderStrategy, BIConfig.API_VERSION.getVersion(mConfig.apiVersion), bi);
    }

    private String buildBi(String bi, String baseInfo) throws JSONException {
        // Template example: with rootSite {"logs":{},"base_info":{}} and bi {"a":1}, logs becomes
        // {"a":1}; a key missing from the template is never added.
        JSONObject obj = new JSONObject(mConfig.rootSite);
        if (obj.has("logs")) {
            obj.put("logs", new JSONObject(bi));
        }
        if (obj.has("base_info")) {
            if (!TextUtils.isEmpty(baseInfo)) {
                // Caching a non-empty baseInfo here lets later calls that pass none fall back to
                // it.
                mConfig.baseInfo = baseInfo;
                obj.put("base_info", new JSONObject(mConfig.baseInfo));
            } else {
                obj.put("base_info", new JSONObject(TextUtils.isEmpty(mConfig.baseInfo) ? "" : mConfig.baseInfo));
            }
        }
        bi = obj.toString();
        return bi;
    }

    private String buildBi(final BINode node) throws JSONException {
        String bi = "";
        // BISDK_DEF posts node.bi unchanged, BISDK_2 wraps it in the template, and any other
        // version posts an empty string.
        switch (mConfig.apiVersion) {
            case BISDK_DEF:
                bi = node.bi.toString();
                break;
            case BISDK_2:
                JSONObject obj = new JSONObject(mConfig.rootSite);
                if (obj.has("logs")) {
                    obj.put("logs", node.bi);
                }
                if (obj.has("base_info")) {
                    if (!TextUtils.isEmpty(node.baseInfo)) {
                        mConfig.baseInfo = node.baseInfo;
                        obj.put("base_info", new JSONObject(mConfig.baseInfo));
                    } else {
                        obj.put("base_info", new JSONObject(TextUtils.isEmpty(mConfig.baseInfo) ? "" : mConfig.baseInfo));
                    }
                }
                bi = obj.toString();
                break;
        }

        return bi;
    }

    @Override
    public void config(boolean isUseDomain, boolean isUseNetConfigServer, String biServer, String testBiServer) throws RemoteException {
        BIServiceRPC.config(isUseDomain, isUseNetConfigServer, biServer, testBiServer);
    }

    @Override
    public void config(boolean isUseDomain, boolean isUseNetConfigServer, String biServer, String testBiServer,
                       String configServer, String envServer, String domainKey, String configDomainKey, String platForm) {
        // Unlike the four-argument variant, this also forwards the config and env servers, both
        // domain keys and the platform.
        BIServiceRPC.config(isUseDomain, isUseNetConfigServer, biServer, testBiServer,
                configServer, envServer, domainKey, configDomainKey, platForm);
    }
}
