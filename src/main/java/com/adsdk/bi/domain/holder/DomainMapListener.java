/*
 * Receives a changed domain map together with a backup map, and reports an enabled flag.
 */
package com.adsdk.bi.domain.holder;

import java.util.HashMap;
import java.util.List;

public interface DomainMapListener {
    void onDomainsChanged(HashMap<String, List<String>> map, HashMap<String, List<String>> backupMap);

    boolean isEnabled();
}
