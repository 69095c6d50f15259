/*
 * Receives updated domain sets with the polling period and group id, and reports an enabled flag.
 */
package com.adsdk.bi.domain.holder;

import com.adsdk.bi.domain.model.DomainSet;

import java.util.Map;

public interface DomainListener {
    void onDomainsChanged(Map<String, DomainSet> domainMap, String pollingPeriod, String groupId);

    boolean isEnabled();
}
