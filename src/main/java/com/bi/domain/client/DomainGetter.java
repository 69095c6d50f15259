package com.bi.domain.client;

/**
 * <dl>
 * <dd>Description: 获取域名接口</dd>
 * </dl>
 * 
 */
public abstract class DomainGetter {
    /**
     * <dl>
     * <dd>Description: 默认获取域名方式</dd>
     * </dl>
     * @param key 自动发现的唯一key
     * @return 域名
     */
    public abstract String get(String key);
    
    /**
     * <dl>
     * <dd>Description: 更新域名</dd>
     * </dl>
     * @param key 自动发现业务独立标识
     * @param domain 上一次请求到域名
     * @param errCode 错误码
     * @return 返回更新的域名
     */
    public abstract String get(String key, String domain, int errCode);
}
