/*
 * Holds shared static settings for domain resolution: a DomainResolver, a ResponseFilter and an
 * int word of DnsConstants flags. setDnsParseType maps a string code to a flag combination. The
 * two pick methods read that word, or a positive override, to choose a RESULT code.
 */
package com.adsdk.bi.dns.config;

import com.adsdk.bi.common.DnsConstants;
import com.adsdk.bi.net.DomainResolver;
import com.adsdk.bi.request.ResponseFilter;
import com.adsdk.bi.util.DomainBiLogger;

public class DomainConfig {
    private static final String logTag = "DomainConfig";
    private static DomainResolver dnsProvider;
    private static ResponseFilter resolver;
    //网络请求时域名解析类型
    private static int dnsParseType = DnsConstants.FLAG_LOW_BIT | DnsConstants.FLAG_BIT_20;

    public static void setDnsProvider(DomainResolver provider) {
        dnsProvider = provider;
    }

    public static DomainResolver getDnsProvider() {
        return dnsProvider;
    }

    public static void setResolver(ResponseFilter resolve) {
        resolver = resolve;
    }

    public static ResponseFilter getResolver() {
        return resolver;
    }

    public static void setDnsParseType(String type) {
        DomainBiLogger.info(logTag, "set dns parse type : " + type);
        if ("1".equals(type)) {
            dnsParseType = DnsConstants.FLAG_LOW_BIT | DnsConstants.FLAG_BIT_20;
        } else if ("2".equals(type)) {
            dnsParseType = DnsConstants.FLAG_BIT_16 | DnsConstants.FLAG_BIT_4;
        } else if ("3".equals(type)) {
            dnsParseType = DnsConstants.FLAG_LOW_BIT;
        } else if ("4".equals(type)) {
            dnsParseType = DnsConstants.FLAG_BIT_16;
        } else {
            // Any other string, null included, leaves dnsParseType at its current value rather
            // than resetting it, so an earlier valid type stays in force.
            DomainBiLogger.info(logTag, "type : " + type + " undefined,will use default");
        }
    }

    public static int getDnsParseType() {
        return dnsParseType;
    }

    /**
     * 根据解析类型标志位选择请求类型，type<=0时使用全局的dnsParseType
     */
    public static int pickQueryType(int type) {
        // Example: the default word 1 | (1 << 20) = 1048577 has bit 0 set, giving RESULT_PRIMARY;
        // code "2" gives 65552, which has only bit 16, so RESULT_SECONDARY.
        int flag = type > 0 ? type : dnsParseType;
        if ((flag & DnsConstants.FLAG_LOW_BIT) != 0) {
            return DnsConstants.RESULT_PRIMARY;
        }

        if ((flag & DnsConstants.FLAG_BIT_16) != 0) {
            return DnsConstants.RESULT_SECONDARY;
        }

        return DnsConstants.RESULT_PRIMARY;
    }

    /**
     * 根据解析类型标志位选择地址类型，type<=0时使用全局的dnsParseType，无匹配时返回-1
     */
    public static int pickAddressType(int type) {
        // Example: 1048577 has only bit 20 of these two, giving RESULT_SECONDARY; 65552 has bit 4,
        // giving RESULT_PRIMARY; codes "3" and "4" set neither bit and give RESULT_NONE.
        int flag = type > 0 ? type : dnsParseType;
        if ((flag & DnsConstants.FLAG_BIT_4) != 0) {
            return DnsConstants.RESULT_PRIMARY;
        }

        if ((flag & DnsConstants.FLAG_BIT_20) != 0) {
            return DnsConstants.RESULT_SECONDARY;
        }

        return DnsConstants.RESULT_NONE;
    }
}
