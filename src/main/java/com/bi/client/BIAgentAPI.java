/*
 * Single, lazily created entry point for sending BI data: setProvider installs a provider wrapped
 * in AgentHock, and the buildPost methods forward to it. Each send catches JSONException and
 * RemoteException, logs them under TAG and returns normally, so callers get no failure signal.
 */
package com.bi.client;

import android.os.RemoteException;
import android.util.Log;

import com.bi.client.model.BINode;
import com.bi.client.provider.IBinderProvider;

import org.json.JSONException;

public class BIAgentAPI {

    static final String TAG = "BIAgentAPI";

    private static BIAgentAPI mInstance;
    private IBinderProvider mBinderProvider;


    private BIAgentAPI() {


    }

    public static BIAgentAPI getInstance() {
        if (mInstance == null)
            mInstance = new BIAgentAPI();
        return mInstance;
    }

    /**
     * 注入一个binder的桥梁
     *
     * @param provider
     */
    public void setProvider(IBinderProvider provider) {
        // Each call replaces the previous provider; a buildPost before any call fails with
        // NullPointerException, which is not caught.
        this.mBinderProvider = new AgentHock(provider);
    }

    /**
     * 发送bi节点数据  如果需要发送多条bi，需要重复调用，使用方便
     *
     * @param node
     */
    public void buildPost(BINode node) {
        post(node);
    }

    public void buildPost(String s, String node) {

        try {
            mBinderProvider.postBi(s, node);
        } catch (JSONException e) {

            e.printStackTrace();
            Log.e(TAG, "buildPost: " + e.getMessage());

        } catch (RemoteException e) {

            e.printStackTrace();
            Log.e(TAG, "buildPost: " + e.getMessage());

        }


    }


    private void post(BINode node) {

        try {

            // Only JSONException and RemoteException are caught; other runtime exceptions from the
            // provider propagate to the caller.
            mBinderProvider.postBI(node);

        } catch (JSONException e) {

            e.printStackTrace();
            Log.e(TAG, "post: " + e.getMessage());

        } catch (RemoteException e) {

            e.printStackTrace();
            Log.e(TAG, "post: " + e.getMessage());

        }

    }


}
