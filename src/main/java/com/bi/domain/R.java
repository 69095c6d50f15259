package com.bi.domain;

/**
 * <dl>
 * <dd>Description:对外标识类，对于后期可能扩展暂时用到的标示号定义在此文件中</dd>
 * </dl>
 * 
 */
public final class R {
    public static final class string {
        /**
         * 默认app_name
         */
        public static final int app_name = 0x7f040000;
    }

}
