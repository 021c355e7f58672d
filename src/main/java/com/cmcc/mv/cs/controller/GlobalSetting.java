package com.cmcc.mv.cs.controller;

import java.util.List;

/**
 * Process-wide settings and state of the client. Folder paths end with "/", dates are
 * "yyyyMMdd".
 */
public class GlobalSetting
{
	/** "android" or "oms" */
	public static String systemUAType = null;
	/** device key sent as the User-Agent header */
	public static String userAgent = null;

	public static String v_rendertype = null;
	public static String v_format = null;
	public static String v_pixelformat = null;
	public static boolean ifDisplayOutside = true;

	/** 0/1 Temobi player, 2 other engine */
	public static int PLAYER_PROVIDER = 1;

	public static String CACHE_PIC_MAIN = null;
	public static String CACHE_PIC_CONTENT = null;
	public static String UPK_DOWNLOAD_PATH = null;
	public static String FILE_DOWNLOAD_PATH = null;
	/** set when the phone has a built-in store besides the SD card */
	public static boolean HAS_INMOUNTED = false;

	public static String DATE_TODAY = null;
	public static String DATE_TOMORROW = null;
	public static String DATE_YESTODAY = null;
	public static String DATE_YESTODAY_BEFOR = null;
	/** server time minus phone time, in ms */
	public static long TIME_DIFFERENCE = 0;
	public static long SERVER_TODAY = 0;

	public static String UPDATE_IS_FORCE = null;
	public static String UPDATEURL_IN_LOGIN = null;

	/** appended to every play or download url */
	public static String PLAYER_ARGS_END = "";
	/** appended to every request url but files, uploads and updates */
	public static String IF_SIMPLE_VERSION = "";

	/** suffixes of finished downloads */
	public static String TAG_COMPLETE_MUSIC = ".mp3";
	public static String TAG_COMPLETE_VIDEO = ".3gp";

	public static String PLAYER_PIC_LIST_DEFAULT_ROOT = null;
	public static List<String> PLAYER_PIC_DEFAULT_LIST = null;

	/** 1..8, by screen size */
	public static int SCREEN_TYPE = 1;
	public static float SCREEN_DENCITY = 1.0f;

	/** 0 not started, 1 started from an SMS, 2 index shown */
	public static int CLIENT_CURRENT_STATUS = 0;
	public static boolean isLogin = false;
	public static boolean IS_EXITING = false;
	/** the UGC user check's VALID_USER: "02" must register, "03" may upload */
	public static String USER_VALID_STATUS = null;

	/** 0 through the WAP gateway, 1 straight to the internet */
	public static int CONNECTION_THROUGH = 0;
	/** "wap" or "internet" */
	public static String apType = "wap";
	public static String CMCC_WAP_PROXY_HOST = "10.0.0.172";
	public static int CMCC_WAP_PROXY_PORT = 80;
	public static String MUTIL_APN_PROXY_HOST = null;
	public static String LOCAL_PARAM_SOCKET_NAME = null;

	public static void init(int playerProvider, int connectionThrough)
	{
		PLAYER_PROVIDER = playerProvider;
		CONNECTION_THROUGH = connectionThrough;
		apType = connectionThrough == 0 ? "wap" : "internet";
	}
}
