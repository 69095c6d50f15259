/*
 * Maps integer codes 0 to 7 to send strategies and back.
 */
package com.adsdk.bi.server.strategy;

public enum Strategy {

    COUNT(0), COUNT_PERSISTENCE(1), SCHEDULE(2), SCHEDULE_PERSISTENCE(3), COUNT_SCHEDULE(4), COUNT_SCHEDULE_PERSISTENCE(5), IMMEDIATELY(6), IMMEDIATELY_PERSISTENCE(7);

    private int code;

    Strategy(int code) {
        this.code = code;
    }

    /**
     * Returns null for an unknown code such as 8, so callers that switch on the result need a
     * valid code.
     */
    public static Strategy fromCode(int code) {
        for (Strategy s : Strategy.values()) {
            if (s.code == code) return s;
        }
        return null;
    }

    public static int toCode(Strategy strategy) {
        // Each case returns the same number as the constant's code field; a null argument throws
        // NullPointerException at the switch.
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
