/*
 * Process-wide facade over one DomainProvider, created by init and returned by getInstance, which
 * is null until init runs. Lookups go to the provider and then call its refresh, so a lookup may
 * start a detection when the key has no available domain left. Exceptions from the provider lookup
 * are logged and turned into null. Calling init again releases the old provider's pending Handler
 * messages before building the new server.
 */
package com.bi.domain.domainserver;

import com.bi.domain.define.DomainDefault;
import com.bi.domain.util.DomainLog;

/**
 * <p>
 * 功能描述: Domain控制中心
 */

public class DomainServer {

    private static final String TAG = "DomainServer";
    private AbsServerParams mServerParams;
    private DomainProvider mDomainProvider;

    private static DomainServer mServer = null;

    public static void init(AbsServerParams serverParams) {
        if (mServer != null) {
            mServer.release();
        }
        mServer = new DomainServer(serverParams);
    }


    public static DomainServer getInstance() {
        return mServer;
    }

    /**
     * Exceptions from the provider's release are swallowed, so init goes on to build the
     * replacement.
     */
    private void release() {
        try {
            if (mDomainProvider != null) {
                mDomainProvider.release();
            }

        } catch (Exception e) {
        }
    }

    private DomainServer(final AbsServerParams serverParams) {
        initParams(serverParams);
    }

    private void initParams(AbsServerParams serverParams) {
        mServerParams = serverParams;

        if (mDomainProvider == null) {
            mDomainProvider = new DomainProvider(mServerParams);
        }
    }

    /**
     * For a caller whose request to originurl failed: the provider marks that domain unavailable
     * and returns an alternative or null, and refresh then probes the group if nothing is left.
     */
    public String getAndPostDomain(String key, String originurl, int realUrlProtocol) {
        if (isNotInit()) {
            return null;
        }
        String parseDomain;
        try {
            parseDomain = mDomainProvider.get(key, originurl, realUrlProtocol);
        } catch (Exception e) {
            DomainLog.e(TAG, "get domain " + key + " error ", e);
            parseDomain = null;
        }
        mDomainProvider.refresh(key, originurl, realUrlProtocol);
        DomainLog.d(TAG, key + ":getAndPost:" + parseDomain);
        return parseDomain;
    }

    /**
     * Before init the DomainDefault table answers; afterwards the provider answers, and it falls
     * back to DomainDefault only for keys without a group.
     */
    public String getDomain(String key) {
        if (isNotInit()) {
            return DomainDefault.getDefaultDomain(key);
        }

        String parseDomain = null;

        try {
            parseDomain = mDomainProvider.get(key);
        } catch (Exception e) {
            DomainLog.e(TAG, "get domain " + key + " error ", e);
        }
        mDomainProvider.refresh(key);

        DomainLog.d(TAG, key + ":get:" + parseDomain);

        return parseDomain;
    }

    public void detectDomainByUser(String key) {
        mDomainProvider.detectByUser(key);
    }

    public void startAutoDetect(boolean isNetworkChanged) {
        mDomainProvider.startAutoDetect(isNetworkChanged);
    }

    private boolean isNotInit() {
        if (mDomainProvider == null || mServerParams == null) {
            DomainLog.d(TAG, "has not init ,can not use");
            return true;
        }
        return false;
    }
}
