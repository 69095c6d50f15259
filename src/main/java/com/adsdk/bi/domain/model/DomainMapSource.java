package com.adsdk.bi.domain.model;

import java.util.List;
import java.util.Map;

/**
 * Supplies domain lists keyed by name; DomainLoader reads only the backup map.
 */
public interface DomainMapSource {
    Map<String, List<String>> getDomains();

    Map<String, List<String>> getBackupDomains();
}
