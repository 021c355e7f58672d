/*
 * Writes log text through android.util.Log under one fixed tag, converting any object to text with
 * String.valueOf.
 */
package com.cmcc.mv.cs.controller;

import android.util.Log;

/**
 * The client's log, under the tag "[MobileVideo]".
 */
public class MyLogger
{
	private static final String TAG = "[MobileVideo]";

	/**
	 * One logger is created eagerly and shared by every caller.
	 */
	private static final MyLogger sLogger = new MyLogger();

	public static MyLogger getLogger()
	{
		return sLogger;
	}

	public void v(Object msg)
	{
		Log.v(TAG, String.valueOf(msg));
	}

	public void d(Object msg)
	{
		Log.d(TAG, String.valueOf(msg));
	}

	public void i(Object msg)
	{
		Log.i(TAG, String.valueOf(msg));
	}

	public void e(Object msg)
	{
		if (msg instanceof Throwable)
		{
			// A Throwable is also passed as the throwable argument, so its stack trace is logged.
			Log.e(TAG, String.valueOf(msg), (Throwable) msg);
		}
		else
		{
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
