/*
 * Hands a logging configuration to a BiService by calling init and then sendMap with the
 * configuration's extras. A null configuration is replaced by one built with default builder
 * settings. A RemoteException from either call is printed and swallowed, so sendMap is skipped
 * when init throws.
 */
package com.adsdk.bi.a.remote;

import android.content.Context;
import android.os.RemoteException;

import com.adsdk.bi.agent.LogConfig;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BiRequester {

	public static void send(Context context, BiService biService) {
		sendWithConfig(context, null, biService);
	}

	public static void sendWithConfig(final Context context, LogConfig logConfig, final BiService biService) {
		final LogConfig logConfigCopy = logConfig == null ? new LogConfig.LogConfigBuilder().build() : logConfig;
		try {
			biService.init(context, logConfigCopy);
			biService.sendMap(logConfigCopy.extras);
		} catch (RemoteException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
