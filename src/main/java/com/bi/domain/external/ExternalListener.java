/*
 * Callback contract the host implements to receive domain-map updates and to report whether the
 * network is available.
 */
package com.bi.domain.external;

import com.bi.domain.domainserver.define.DomainGroup;

import java.util.Map;

public interface ExternalListener {

    void onDomainUpdate(Map<String, DomainGroup> domainList, String accessDomain, String accessGroup);

    boolean isNetWorkOn();

}
