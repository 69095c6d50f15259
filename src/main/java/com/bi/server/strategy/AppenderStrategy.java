/*
 * Numeric codes 0 to 6 for output targets and their combinations. getStrategy finds a code by
 * linear search and returns null when none matches.
 */
package com.bi.server.strategy;

public enum AppenderStrategy {
    HTTP(0), FILE(1), HTTP_FILE(2), CONSOLE(3), HTTP_CONSOLE(4), FILE_CONSOLE(5), HTTP_FILE_CONSOLE(6);
    int type;

    AppenderStrategy(int t) {
        this.type = t;
    }

    public static AppenderStrategy getStrategy(int strategy) {
        for (AppenderStrategy type : AppenderStrategy.values()) {
            if (type.type == strategy) {
                return type;
            }
        }
        return null;
    }
}
