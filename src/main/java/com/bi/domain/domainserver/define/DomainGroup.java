/*
 * Holds one key's domains as available and unavailable vectors with a last-check time, and keeps a
 * copy of the starting available list.
 */
package com.bi.domain.domainserver.define;

import java.util.Vector;

public class DomainGroup {

    public String domainKey;

    public Vector<DomainItem> availableDomainList;

    public Vector<DomainItem> originalDomainList = new Vector<>();

    public Vector<DomainItem> unavailableDomainList;

    public long lastDetected;

    public DomainGroup(Vector<DomainItem> availableDomainList, Vector<DomainItem> unavailableDomainList, String domainKey, long lastDetector) {
        this.availableDomainList = availableDomainList;
        if (this.availableDomainList != null) {
            // The copy is made element by element, so later edits to the available vector leave
            // this snapshot unchanged; a null list leaves it empty.
            originalDomainList.addAll(availableDomainList);
        }
        this.unavailableDomainList = unavailableDomainList;
        this.domainKey = domainKey;
        this.lastDetected = lastDetector;
    }
}
