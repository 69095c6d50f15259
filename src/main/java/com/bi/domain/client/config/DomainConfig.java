package com.bi.domain.client.config;

import com.bi.domain.client.DomainGetter;
import com.bi.domain.client.net.INetHandler;
import com.bi.domain.util.DomainLog;

/**
 * <dl>
 * <dd>Description: 自动发现配置类</dd>
 * </dl>
 * 
 */
public class DomainConfig {
    
    /**
     * 类标识
     */
    private static final String TAG = "DomainConfig";
    
    /**
     * dns规则（位标志：0x1 首选域名，0x10000 首选dns解析，0x10 其次域名，0x100000 其次dns解析）
     */
    private static int mDnsParseType = 0x100001;
    
    /**
     * 默认获取域名接口
     */
    private static DomainGetter mDefaultDomainGetter;
    
    /**
     * 默认网络接口
     */
    private static INetHandler mDefaultNetHandler;
    
    
    /**
     * <dl>
     * <dd>Description: 注册默认域名获取接口</dd>
     * </dl>
     * @param domainGetter 域名获取接口
     */
    public static void registDefaultDomainGetter(DomainGetter domainGetter) {
        // This is read again on every request by each DomainClient that has no getter of its own.
        DomainConfig.mDefaultDomainGetter = domainGetter;
    }
    
    /**
     * <dl>
     * <dd>Description: 默认域名获取接口</dd>
     * </dl>
     * @return 域名获取接口
     */
    public static DomainGetter getDefaultDomainGetter() {
        return mDefaultDomainGetter;
    }
    
    /**
     * <dl>
     * <dd>Description: 注册默认网络接口</dd>
     * </dl>
     * @param netHandler 网络接口
     */
    public static void registDefaultNetHandler(INetHandler netHandler) {
        DomainConfig.mDefaultNetHandler = netHandler;
    }
    
    /**
     * <dl>
     * <dd>Description: 默认网络接口</dd>
     * </dl>
     * @return 网络接口
     */
    public static INetHandler getDefaultNetHandler() {
        return mDefaultNetHandler;
    }
    
    /**
     * <dl>
     * <dd>Description:设置DNS规则</dd>
     * </dl>
     * @param rule 规则
     */
    public static void setDnsParseType(String rule) {
        DomainLog.d(TAG, "set dns parse type : " + rule);
        
        // "1" means domain then DNS, "2" DNS then domain, "3" domain only and "4" DNS only. Any
        // other string, null included, keeps the current value.
        if ("1".equals(rule)) {
            mDnsParseType = 0x100001;
        } else if ("2".equals(rule)) {
            mDnsParseType = 0x10010;
        } else if ("3".equals(rule)) {
            mDnsParseType = 0x1;
        } else if ("4".equals(rule)) {
            mDnsParseType = 0x10000;
        } else {
            DomainLog.d(TAG, "type : " + rule + " undefined,will use default");
        }
    }
    
    /**
     * <dl>
     * <dd>Description: 获取默认的dns规则</dd>
     * </dl>
     * @return dns规则
     */
    public static int getDefaultDnsParseType() {
        return mDnsParseType;
    }
    
    /**
     * <dl>
     * <dd>Description: 获取规则</dd>
     * </dl>
     * @param rule 采用的规则
     * @return 一次采用的方案（1 域名，2 dns解析）
     */
    public static int getFirst(int rule) {
        // A rule of 0 or below uses the current global type. Bit 0x1 is checked before 0x10000, so
        // a value with both picks the domain. For example, 0x10010 has no 0x1 bit and returns 2.
        // With neither bit set, the domain is used.
        int type = rule > 0 ? rule : mDnsParseType;
        
        if ((type & 0x1) != 0) {
            return 1;
        } else if ((type & 0x10000) != 0) {
            return 2;
        }
        
        //默认域名
        return 1;
    }
    
    /**
     * <dl>
     * <dd>Description: 获取规则</dd>
     * </dl>
     * @param rule 采用的规则
     * @return 二次采用的方案（1 域名，2 dns解析，-1 无）
     */
    public static int getSecond(int rule) {
        // Zero or below falls back to the global type here too. 0x10 wins over 0x100000: 0x100001
        // returns 2, and 0x1 has neither bit and returns -1, meaning a single step.
        int type = rule > 0 ? rule : mDnsParseType;
        
        if ((type & 0x10) != 0) {
            return 1;
        } else if ((type & 0x100000) != 0) {
            return 2;
        }
        
        //无二次方案
        return -1;
    }
    
}
