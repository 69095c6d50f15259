/*
 * Samples the device-wide received byte count once a second on a timer thread and turns it into
 * throughput figures. Each tick yields the last second's kilobytes, a running average over the
 * ticks counted since Start or clear, and a jitter value from squared deviations around that
 * average. The getters return the latest figures.
 */
package com.belravex.ad.player.tools;

import android.net.TrafficStats;

public class SpeedCounter {
	public static final String TAG = "SpeedCounter";

	private java.util.Timer timer = new java.util.Timer();
	private long receive_total_byte_system = 0; // android获取到的系统下载的总字节数
	private long kbytes_last_second = 0; // 上一秒钟和这一秒钟的差值
	private long average_speed_kb = 0;
	private long time_seconds = 0; // 启动后经过了多少秒
	private long total_kbyte = 0; // kbytes_last_second每秒钟速度的累加
	private double variance2 = 0; //方差之和
	private double jitter;
	public SpeedCounter(){
	}
	public void Start(){
		total_kbyte = 0;
		time_seconds = 0;
		kbytes_last_second = 0;
		receive_total_byte_system = 0;
		time_seconds = 0;
		timer.schedule(new speedTask(), 1000, 1000);
	}
	public void Stop(){
		timer.cancel();
	}

	public void clear(){
		synchronized(this){
			time_seconds = 0;
			total_kbyte = 0;
			variance2 = 0;
			average_speed_kb = 0;
			jitter = 0;
		}
	}
	
	public long getSpeed(){
		return kbytes_last_second;
	}
	
	public long getAverygeSpeed(){
		return average_speed_kb;
	}

	public double getJitter() {
		return jitter;
	}
	
	private void calculateSpeed(){
		long current = TrafficStats.getTotalRxBytes();
		synchronized(this){
			time_seconds++;
			// The first tick only records a baseline, yet time_seconds still grows, so the average
			// divides by one extra second.
			if(receive_total_byte_system != 0){
				// Integer division truncates: a rise of 2,047,999 bytes gives 1999 KB.
				kbytes_last_second = (current - receive_total_byte_system) / 1024;
				total_kbyte += kbytes_last_second;
				average_speed_kb = total_kbyte / time_seconds;
				double prt = (double)(kbytes_last_second - average_speed_kb);
				double prt2  = Math.pow(prt, 2);
				variance2 += prt2;
				jitter = Math.pow(variance2 / time_seconds, 0.5);
			}
			receive_total_byte_system = current;
		}
	}
	
	private class speedTask extends java.util.TimerTask{
		public void run() {
			calculateSpeed();
		}		
	}
	

	public void summary(){
	}
	
}
