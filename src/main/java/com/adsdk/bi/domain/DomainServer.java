/*
 * Process-wide entry point that owns one DomainProvider built from the given parameters and
 * forwards host lookups, detection requests and start calls to it. init must run before use;
 * calling it again cancels the old provider's scheduled messages and replaces the instance.
 * Lookups catch provider errors and log them, and then still trigger the provider's empty-group
 * check.
 */
package com.adsdk.bi.domain;

import com.adsdk.bi.common.ParamStore;
import com.adsdk.bi.util.DomainBiLogger;

public class DomainServer {

    private static final String TAG = "DomainServer";

    private DomainProvider domainProvider;
    private AbsServerParams serverParams;

    private static DomainServer instance;

    /**
     * Until the first call, getInstance returns null.
     */
    public static void init(AbsServerParams serverParams) {
        if (instance != null) {
            instance.release();
        }
        instance = new DomainServer(serverParams);
    }

    public static DomainServer getInstance() {
        return instance;
    }

    private void release() {
        try {
            if (domainProvider != null) {
                domainProvider.cancelDetect();
            }
        } catch (Exception e) {

        }
    }

    private DomainServer(AbsServerParams serverParams) {
        initProvider(serverParams);
    }

    private void initProvider(AbsServerParams serverParams) {
        this.serverParams = serverParams;

        if (this.domainProvider == null) {
            this.domainProvider = new DomainProvider(this.serverParams);
        }

    }

    /**
     * clientFlag is passed as the host to demote and clientStatus as the flag. If request throws,
     * the result stays null, yet onDomainPosted still runs so an emptied group gets a manual
     * detection.
     */
    public String getPostDomain(String domainKey, String clientFlag, int clientStatus) {

        if (notInitialized()) {
            return null;
        }

        String domainUrl = null;

        try {
            domainUrl = domainProvider.request(domainKey, clientFlag, clientStatus);

        } catch (Exception e) {
            DomainBiLogger.error(TAG, "get domain " + domainKey + " error ", e);
        }
        domainProvider.onDomainPosted(domainKey, clientFlag, clientStatus);

        DomainBiLogger.info(TAG, domainKey + ":getAndPost:" + domainUrl);
        return domainUrl;
    }

    /**
     * Before init, ParamStore's value for the key is returned; after init the result can be null
     * when the group has no hosts left.
     */
    public String getDomain(String domainKey) {

        if (notInitialized()) {
            return ParamStore.getParam(domainKey);
        }

        String domainUrl = null;

        try {
            domainUrl = domainProvider.request(domainKey);
        } catch (Exception e) {
            DomainBiLogger.error(TAG, "get domain " + domainKey + " error ", e);
        }
        domainProvider.ensureDomain(domainKey);
        DomainBiLogger.info(TAG, domainKey + ":get:" + domainUrl);
        return domainUrl;
    }

    public void manualDetect(String domainKey) {
        domainProvider.requestManualDetect(domainKey);
    }

    public void startDetect(boolean isAutoStart) {
        domainProvider.startDetect(isAutoStart);
    }

    private boolean notInitialized() {
        if (domainProvider == null || serverParams == null) {
            DomainBiLogger.info(TAG, "has not init ,can not use");
            return true;
        }
        return false;
    }
}
