/*
 * Sets up an IBinderProvider with a config, using a default-built BIConfig when none is given, and
 * then passes that config's HTTP headers to the provider.
 */
package com.bi.client.provider;

import android.content.Context;
import android.os.RemoteException;

import com.bi.client.BIConfig;

public class ProviderFactory {
    public static void init(Context context, IBinderProvider provider) {
        init(context, null, provider);
    }

    public static void init(Context context, BIConfig config, IBinderProvider provider) {
        if(config == null) {
            config = new BIConfig.Builder().build();
        }

        // If init throws RemoteException, addHttpHeader is skipped and the error is only printed.
        try {
            provider.init(context, config);
            provider.addHttpHeader(config.httpHeader);
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }
}
