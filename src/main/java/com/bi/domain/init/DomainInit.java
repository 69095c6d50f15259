/*
 * Sets up the domain module in one static call. A DomainServer is built from the context and
 * updater. A default domain getter and a default network handler are then registered with
 * DomainConfig.
 */
package com.bi.domain.init;

import android.content.Context;

import com.bi.domain.client.config.DomainConfig;
import com.bi.domain.domainserver.DomainServer;
import com.bi.domain.domainserver.define.IDomainUpdater;
import com.bi.domain.extra.DomainNetHandler;
import com.bi.domain.extra.DomainServerParams;
import com.bi.domain.extra.SPCDomainGetter;

/**
 * Sets up the domain module: the DomainServer over the updater's domain lists, and the default
 * domain getter and network handler that DomainClient requests go through.
 */
public class DomainInit {

    public static void init(Context context, IDomainUpdater updater) {
        // The server is initialised before the defaults are registered, so it exists by the time
        // anything reaches DomainConfig through this method.
        DomainServer.init(new DomainServerParams(context, updater));
        DomainConfig.registDefaultDomainGetter(new SPCDomainGetter());
        DomainConfig.registDefaultNetHandler(new DomainNetHandler());
    }
}
