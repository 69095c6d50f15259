/*
 * Maps integer codes 0 to 6 to combinations of output destinations; fromCode returns null for any
 * other code.
 */
package com.adsdk.bi.server.strategy;

public enum Destination {

    HTTP(0), FILE(1), HTTP_FILE(2), CONSOLE(3), HTTP_CONSOLE(4), FILE_CONSOLE(5), HTTP_FILE_CONSOLE(6);

    int code;

    Destination(int code) {
        this.code = code;
    }

    public static Destination fromCode(int code) {
        for(Destination d : Destination.values()){
            if(d.code == code) return d;
        }
        return null;
    }
}
