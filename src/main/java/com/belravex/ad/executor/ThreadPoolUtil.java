/*
 * Returns fixed pool-sizing values: core 8, maximum 16 and queue 64. It also returns a keep-alive
 * of 1000*60 = 60000, whose unit the caller decides.
 */
package com.belravex.ad.executor;

public class ThreadPoolUtil {
	 
	private static long keepAliveTime = 1000*60; 
	private static int threadCpuTime = 100;
	private static int threadWaitTime = 2000;
	private static int cpuCoreNumber;
	static
	{
		cpuCoreNumber = Runtime.getRuntime().availableProcessors();
	}


	public static long keepAliveTime() {
		return keepAliveTime;
	}

	public static int getCorePoolSize() {
		return 8;
	}

	public static int getMaxMumPoolSize() {
		return 16;
	}

	public static int queueMumSize() {
		return 64;
	}
}
