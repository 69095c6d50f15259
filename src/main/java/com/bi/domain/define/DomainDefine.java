/*
 * Integer bit-flag constants for parse types, where PARSE_TYPE_DOMAIN and PARSE_TYPE_DOMAIN_FIRST
 * are both 1, plus a query URL format string with two %s placeholders.
 */
package com.bi.domain.define;

public class DomainDefine {

    public static final int PARSE_TYPE_NONE = -1;

    public static final int PARSE_TYPE_DOMAIN_FIRST = 1 << 0;

    public static final int PARSE_TYPE_DOMAIN_NEXT = 1 << 4;

    public static final int PARSE_TYPE_DNS_FIRST = 1 << 16;

    public static final int PARSE_TYPE_DOMAIN = 1;

    public static final int PARSE_TYPE_DNS = 1 << 1;
    public static final int PARSE_TYPE_DNS_NEXT = 1 << 20;

    public static final String HTTP_DNS_PARSE = "http://119.29.29.29/d?dn=%s&id=%s";

}
