/*
 * Process-wide bridge that forwards domain-group updates and network-state queries to one
 * host-supplied listener. Both operations fall back quietly when no listener is set.
 */
package com.bi.domain.external;

import com.bi.domain.domainserver.define.DomainGroup;

import java.util.Map;

public class DomainExternalManager {

    private static DomainExternalManager mDomainExternalManager;

    private ExternalListener mExternalListener;

    private DomainExternalManager() {

    }

    /**
     * Creates the instance lazily, and locks only while the field is still null.
     */
    public static DomainExternalManager getInstance() {
        if (mDomainExternalManager == null) {
            synchronized (DomainExternalManager.class) {
                if (mDomainExternalManager == null) {
                    mDomainExternalManager = new DomainExternalManager();
                }
            }
        }
        return mDomainExternalManager;
    }

    /**
     * Only one listener is kept; registering again replaces the previous one.
     */
    public void registExternalListener(ExternalListener externalListener) {
        this.mExternalListener = externalListener;
    }

    public void unRegistExternalListener() {
        this.mExternalListener = null;
    }

    public void updateDomainGroup(Map<String, DomainGroup> domainList, String accessDomain, String accessGroup) {
        if (mExternalListener != null) {
            mExternalListener.onDomainUpdate(domainList, accessDomain, accessGroup);
        }
    }

    /**
     * With no listener the network is reported as on, so checks that depend on it go ahead.
     */
    public boolean isNetWorkOn() {
        if (mExternalListener != null) {
            return mExternalListener.isNetWorkOn();
        }
        return true;
    }
}
