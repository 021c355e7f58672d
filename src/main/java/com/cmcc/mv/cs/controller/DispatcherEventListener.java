/*
 * Receives each message that the Dispatcher handles on its looper's thread.
 */
package com.cmcc.mv.cs.controller;

import android.os.Message;

public interface DispatcherEventListener
{
	void handleMessage(Message msg);
}
