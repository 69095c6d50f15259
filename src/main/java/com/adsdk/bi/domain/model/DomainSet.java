/*
 * Groups a named set of entries. entries starts with a copy of the primary list's contents, while
 * primary and backup keep references to the vectors passed in.
 */
package com.adsdk.bi.domain.model;

import java.util.Vector;

public class DomainSet {
    public Vector<DomainEntry> entries = new Vector<>();

    public Vector<DomainEntry> primary;

    public Vector<DomainEntry> backup;

    public String name;

    public long timestamp;

    public DomainSet(Vector<DomainEntry> primary, Vector<DomainEntry> backup, String name, long timestamp) {
        this.primary = primary;
        // A null primary leaves entries empty instead of failing.
        if (this.primary != null){
            this.entries.addAll(primary);
        }
        this.backup = backup;

        this.name = name;
        this.timestamp = timestamp;
    }
}
