package com.adsdk.bi.domain.model;

/**
 * 描述：可用性检测
 */
public interface DomainChecker {
    /**
     * 探测域名质量
     * @param domain 将检测的域名
     * @return 是否可用
     */
    boolean check(String type, String domain);
}
