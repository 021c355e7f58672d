package com.zalsalin.dap;

import android.util.Log;

public class DLog {

	//
	// Note: Lower numbers will log more
	//
	//   Level    Code    Name        Meaning
	//     2       V       VERBOSE     show all
	//     3       D       DEBUG       
	//     4       I       INFO
	//     5       W       WARN
	//     6       E       ERROR
	//     7       A       ASSERT
	//     8                           nothing
	//
	public static int LEVEL = 4;		 

	/**
	 * Log.DEBUG is 3, so with the default LEVEL of 4 nothing is logged and the format string is
	 * never expanded.
	 */
	public static void d(String tag, String format, Object... args) {
		if (LEVEL <= Log.DEBUG) {
			Log.d(tag, String.format(format, args));
		}
	}

	/**
	 * Same gate as above; the throwable is passed through to Log.d so its stack trace is logged.
	 */
	public static void d(String tag, Throwable tr, String format, Object... args) {
		if (LEVEL <= Log.DEBUG) {
			Log.d(tag, String.format(format, args), tr);
		}
	}

}
