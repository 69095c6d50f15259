/*
 * Supplies the starting domain for a key and, after a failure, an alternative. A null or empty
 * result from getNextDomain stops DomainClient's retries.
 */
package com.adsdk.bi.net;

public abstract class DomainResolver {

    public abstract String getDomain(String key);

    /**
     * Returns another domain for the key after the given domain failed with the given state.
     */
    public abstract String getNextDomain(String key, String failureDomain, int failureState);

}
