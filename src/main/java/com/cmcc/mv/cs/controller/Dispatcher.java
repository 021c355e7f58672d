package com.cmcc.mv.cs.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries the events of the worker threads to the main thread, where its listener gets them.
 */
public class Dispatcher extends Handler
{
	private static Dispatcher sInstance = null;

	private DispatcherEventListener mListener = null;

	private Dispatcher(Looper looper)
	{
		super(looper);
	}

	/**
	 * @param looper the looper to run on; null means the main looper
	 */
	public static synchronized Dispatcher getInstance(Looper looper)
	{
		if (sInstance == null)
		{
			sInstance = new Dispatcher(looper != null ? looper : Looper.getMainLooper());
		}
		return sInstance;
	}

	public void setListener(DispatcherEventListener listener)
	{
		mListener = listener;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (mListener != null)
		{
			mListener.handleMessage(msg);
		}
	}
}
