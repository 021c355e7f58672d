/*
 * Groups the dispatcher's message ids into ranges by the what field and turns an id into a name
 * for logging.
 */
package com.cmcc.mv.cs.controller;

import android.os.Message;

/**
 * The dispatcher's event ids: system 1-15, download 2003-2011, http 3002-3006, upload
 * 4002-4010.
 */
public class DispatcherEventEnum
{
	public static boolean isSystemEvent(Message msg)
	{
		// This checks a range, so 8, 11 and 14 count as system events even though getString has no
		// name for them.
		return msg.what >= 1 && msg.what <= 15;
	}

	public static boolean isDLEvent(Message msg)
	{
		return msg.what >= 2003 && msg.what <= 2011;
	}

	public static boolean isHttpEvent(Message msg)
	{
		return msg.what >= 3002 && msg.what <= 3006;
	}

	public static boolean isUploadEvent(Message msg)
	{
		return msg.what >= 4002 && msg.what <= 4010;
	}

	/**
	 * Gives the name for logging; unnamed ids fall through to the default case.
	 */
	public static String getString(int what)
	{
		switch (what)
		{
		case 1: return "SYSTEM_DC_OPENED";
		case 2: return "SYSTEM_DC_FAILED";
		case 3: return "SYSTEM_CALL_RINGING";
		case 4: return "SYSTEM_CALL_OFFHOOK";
		case 5: return "SYSTEM_CALL_IDLE";
		case 6: return "SYSTEM_SDCARD_REMOVED";
		case 7: return "SYSTEM_SDCARD_MOUNTED";
		case 9: return "SYSTEM_RINGER_SILENT";
		case 10: return "SYSTEM_RINGER_NORMAL";
		case 12: return "SYSTEM_SCREEN_OFF";
		case 13: return "SYSTEM_SCREEN_ON";
		case 15: return "SYSTEM_AIRPLANE_CHANGED";
		case 2003: return "DL_STARTED";
		case 2004: return "DL_CANCELED";
		case 2005: return "DL_PROGRESS";
		case 2006: return "DL_FAILED";
		case 2007: return "DL_COMPLETED";
		case 2008: return "DL_DELETED";
		case 2009: return "DL_EXISTS";
		case 2010: return "DL_NO_SDCARD";
		case 2011: return "DL_NO_SPACE";
		case 3002: return "HTTP_STARTED";
		case 3003: return "HTTP_COMPLETED";
		case 3004: return "HTTP_FAILED";
		case 3005: return "HTTP_CANCELED";
		case 3006: return "HTTP_PROGRESS";
		case 4002: return "UPLOAD_STARTED";
		case 4003: return "UPLOAD_CANCELED";
		case 4004: return "UPLOAD_PROGRESS";
		case 4005: return "UPLOAD_FAILED";
		case 4006: return "UPLOAD_COMPLETED";
		case 4007: return "UPLOAD_DELETED";
		case 4008: return "UPLOAD_EXISTS";
		case 4009: return "UPLOAD_NO_SDCARD";
		case 4010: return "UPLOAD_NO_SPACE";
		// Unknown ids still produce readable text, for example 8 gives "EVENT_8" and 2002 gives
		// "EVENT_2002".
		default: return "EVENT_" + what;
		}
	}
}
