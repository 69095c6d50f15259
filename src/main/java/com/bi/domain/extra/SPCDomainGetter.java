/*
 * Resolves domains through the shared domain server. Both constructors ignore their arguments and
 * keep no state.
 */
package com.bi.domain.extra;

import android.content.Context;

import com.bi.domain.client.DomainGetter;
import com.bi.domain.define.DomainDefault;
import com.bi.domain.domainserver.DomainServer;

public class SPCDomainGetter extends DomainGetter {

    public SPCDomainGetter() {

    }

    public SPCDomainGetter(Context context) {

    }

    @Override
    public String get(String key) {
        String domain;
        DomainServer server = DomainServer.getInstance();
        if (server != null) {
            domain = server.getDomain(key);
        } else {
            // Without a server instance, the built-in default for the key is used.
            return DomainDefault.getDefaultDomain(key);
        }
        return domain;
    }

    /**
     * Passes the failing domain and error type to the server and returns its answer. With no
     * server it returns null, unlike the plain lookup.
     */
    @Override
    public String get(String key, String errorDomain, int errorType) {
        DomainServer server = DomainServer.getInstance();
        if (server != null) {
            return server.getAndPostDomain(key, errorDomain, errorType);
        }
        return null;
    }
}
