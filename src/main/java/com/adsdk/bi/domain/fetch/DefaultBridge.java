/*
 * Resolves a domain for an access key by asking the DomainServer singleton when one exists, and
 * otherwise reads a stored parameter. Choosing the next domain after a used one fails has no
 * fallback, so it yields null while no server exists.
 */
package com.adsdk.bi.domain.fetch;

import android.content.Context;

import com.adsdk.bi.common.ParamStore;
import com.adsdk.bi.domain.DomainServer;
import com.adsdk.bi.net.DomainResolver;

public class DefaultBridge extends DomainResolver {
    public DefaultBridge() {
    }

    public DefaultBridge(Context context) {
    }

    @Override
    public String getDomain(String accessDomain) {
        DomainServer server = DomainServer.getInstance();
        if (server != null){
            return server.getDomain(accessDomain);
        } else {
            return ParamStore.getParam(accessDomain);
        }
    }

    @Override
    public String getNextDomain(String accessDomain, String usedDomain, int httpCode) {
        DomainServer server = DomainServer.getInstance();
        if (server != null){
            return server.getPostDomain(accessDomain, usedDomain, httpCode);
        }

        return null;
    }
}
