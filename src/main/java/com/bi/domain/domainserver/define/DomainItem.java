/*
 * Plain record of one domain string with two timestamps, set by the constructor and publicly
 * mutable.
 */
package com.bi.domain.domainserver.define;

public class DomainItem {

    public String domain;

    public long lastDetect;

    public long lastUpdate;

    public DomainItem(String domain, long lastDetect, long lastUpdate) {
        this.domain = domain;
        this.lastDetect = lastDetect;
        this.lastUpdate = lastUpdate;
    }
}
