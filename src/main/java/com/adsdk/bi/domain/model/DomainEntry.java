/*
 * Plain holder pairing a host with a time value and a TTL.
 */
package com.adsdk.bi.domain.model;

public class DomainEntry {
    public DomainEntry(String host, long time, long ttl){
        this.host = host;
        this.time = time;
        this.ttl = ttl;
    }

    public String host;
    public long time;
    public long ttl;
}
