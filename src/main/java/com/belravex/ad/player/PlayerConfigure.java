/*
 * Holds mutable static player settings: a port number and two flags.
 */
package com.belravex.ad.player;

public class PlayerConfigure {
    public static int HTTPSERVER_PORT_AGENT= 12581;
    public static boolean debug;
    public static boolean urlAgent;
}
