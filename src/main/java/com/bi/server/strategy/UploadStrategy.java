/*
 * Numeric codes 0 to 7 for upload strategies, with lookups in both directions.
 */
package com.bi.server.strategy;

public enum UploadStrategy {
    COUNT(0), //打印条数
    COUNT_PERSISTENCE(1), // 打印条数，持久化
    SCHEDULE(2), //定时
    SCHEDULE_PERSISTENCE(3), //定时，持久化
    COUNT_SCHEDULE(4), //打印条数，定时
    COUNT_SCHEDULE_PERSISTENCE(5), //打印条数，定时，持久化
    IMMEDIATELY(6), //立即发送
    IMMEDIATELY_PERSISTENCE(7); //根据网络状态立即发送或者持久化

    private int type;

    UploadStrategy(int type) {
        this.type = type;
    }

    /**
     * Searches the values in order, and a code outside 0 to 7 gives null.
     */
    public static UploadStrategy getStrategy(int type) {
        for (UploadStrategy strategy : UploadStrategy.values()) {
            if (strategy.type == type) {
                return strategy;
            }
        }
        return null;
    }

    /**
     * Repeats the constructor codes in an explicit switch and does not read the type field. A new
     * constant therefore has to be added here as well, or it maps to 0 through default.
     */
    public static int getStrategy(UploadStrategy strategy) {
        switch (strategy) {
            case COUNT:
                return 0;
            case COUNT_PERSISTENCE:
                return 1;
            case SCHEDULE:
                return 2;
            case SCHEDULE_PERSISTENCE:
                return 3;
            case COUNT_SCHEDULE:
                return 4;
            case COUNT_SCHEDULE_PERSISTENCE:
                return 5;
            case IMMEDIATELY:
                return 6;
            case IMMEDIATELY_PERSISTENCE:
                return 7;
            default:
                return 0;
        }
    }
}
