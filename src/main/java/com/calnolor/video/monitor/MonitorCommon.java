/*
 * Defines one char code for each monitor kind, numbered 0 through 6.
 */
package com.calnolor.video.monitor;

/**
 * Monitor 一些基本函数 
 *  目前只包含每种type的描述
 */
public class MonitorCommon {

	public static final char MONITOR_TYPE_BATTERY = 0;
	public static final char MONITOR_TYPE_SCREEN = 1;
	public static final char MONITOR_TYPE_WIFI = 2;
	public static final char MONITOR_TYPE_SD=3;
	public static final char MONITOR_TYPE_CONTACTS = 4;
	public static final char MONITOR_TYPE_PHONECALL = 5;
	public static final char MONITOR_TYPE_CONFIGURATION = 6;
	/**
	 * Equals the number of kinds above, so it can size per-type tables.
	 */
	public static final char MONITOR_TYPE_COUNT = 7;
}
