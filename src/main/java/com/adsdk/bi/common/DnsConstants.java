/*
 * Holds the HTTPDNS URL template, filled with the encoded domain and then the account id, plus the
 * bit flags and result codes that DomainConfig combines and maps.
 */
package com.adsdk.bi.common;

public class DnsConstants {
    public static final String DNS_URL_TEMPLATE = "http://119.29.29.29/d?dn=%s&id=%s";

    public static final int FLAG_LOW_BIT = 1 << 0;
    public static final int FLAG_BIT_4 =  1 << 4;
    public static final int FLAG_BIT_16 = 1 << 16;
    public static final int FLAG_BIT_20 = 1 << 20;

    public static final int RESULT_PRIMARY = 1 << 0;
    public static final int RESULT_SECONDARY =  1 << 1;
    public static final int RESULT_NONE = -1;
}
