/*
 * Two domain lookups by key, both allowed to throw; the longer form also carries a url and an int
 * realUrlProtocol.
 */
package com.bi.domain.provider;

/**
 * Gives the domain to use for a key; the three-argument form passes the domain that just failed.
 */
public interface IDomainProvider {

	public String get(String key) throws Exception;

	public String get(String key, String url, int realUrlProtocol) throws Exception;
}
