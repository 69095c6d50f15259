/*
 * Declares two accessors that each return domain lists keyed by name; implementers decide how the
 * two maps differ.
 */
package com.bi.domain.domainserver.define;

import java.util.List;
import java.util.Map;

/**
 * Supplies domain lists keyed by name; DefaultDomainCreator reads only the cached map.
 */
public interface IDomainUpdater {
    Map<String, List<String>> getUpdatedDomainInfo();

    Map<String, List<String>> getDomainCache();
}
