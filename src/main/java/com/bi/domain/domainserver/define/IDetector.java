package com.bi.domain.domainserver.define;

/**
 * 描述：可用性检测
 */
public interface IDetector {
    /**
     * 探测域名质量
     * @param domain 将检测的域名
     * @return 是否可用
     */
    boolean detect(String type, String domain);
}
