/*
 * Lua-facing handler that checks whether two specific packages are installed and opens URIs
 * through VIEW intents. execute dispatches on the action name. The two check actions return status
 * codes as text: "0" installed, "-1" missing, and "-2" when the first package's version code is
 * below 34. The three launch actions each read five strings (URL, caller id, phone, token, app
 * name) and start an activity in a new task. If no activity can handle the URI, the call still
 * returns OK status, with "-1" as the result.
 */
package com.calnolor.video.mm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;

import org.json.JSONArray;
import org.json.JSONException;

public class MMAppManager extends LuaContent {
	/**
	 * getInstance and the constructor both assign this, so it refers to the most recently
	 * constructed object.
	 */
	private static MMAppManager instance = null;
	private static final String ACTION_CHECK_MM_EXIST = "checkMMExist";
	private static final String ACTION_JUMP_TO_MM = "jumpToMM";
	private static final String ACTION_CHECK_CAIYUN_EXIST = "checkCAIYUNExist";
	private static final String ACTION_JUMP_TO_CAIYUN = "jumpToCAIYUN";
	private static final String ACTION_START_APP = "startApp";

	public static MMAppManager getInstance() {
		if (instance == null)
			instance = new MMAppManager();
		return instance;
	}

	public MMAppManager() {
		instance = this;
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		String result = "";
		Status status = Status.OK;
		// args.toString() runs before dispatch, so a null args throws NullPointerException for
		// every action, including the checks.
		Util.Trace("action = " + action + ", args = " + args.toString());

		try {
			if (action.equals(ACTION_CHECK_MM_EXIST)) {
				int mm_exits = checkMMExist();
				// The int is appended to "", so 0 becomes "0" and -2 becomes "-2".
				result += mm_exits;
			} else if (action.equals(ACTION_JUMP_TO_MM)) {
				// Needs at least five entries; with ["url","id"] getString(2) throws
				// JSONException, execute returns JSON_EXCEPTION, and nothing is launched.
				String newUrl = args.getString(0);
				String callerid = args.getString(1);
				String phoneNum = args.getString(2);
				String token = args.getString(3);
				String appName = args.getString(4);

				jumpToMM(newUrl, callerid, phoneNum, token, appName);
			} else if (action.equals(ACTION_CHECK_CAIYUN_EXIST)) {
				int caiyun_exits = checkCAIYUNExist();
				result += caiyun_exits;
			} else if (action.equals(ACTION_JUMP_TO_CAIYUN)) {
				String newUrl = args.getString(0);
				String callerid = args.getString(1);
				String phoneNum = args.getString(2);
				String token = args.getString(3);
				String appName = args.getString(4);
				jumpToCAIYUN(newUrl, callerid, phoneNum, token, appName);
			} else if (action.equals(ACTION_START_APP)) {
				Util.Trace("test process");
				String newUrl = args.getString(0);
				String callerid = args.getString(1);
				String phoneNum = args.getString(2);
				String token = args.getString(3);
				String appName = args.getString(4);
				startApp(newUrl, callerid, phoneNum, token, appName);
			} else {
				return new LuaResult(Status.INVALID_ACTION);
			}
		} catch (JSONException e) {
			return new LuaResult(Status.JSON_EXCEPTION);
		} catch (ActivityNotFoundException e) {
			return new LuaResult(status, "-1");
		}

		return new LuaResult(status, result);
	}

	/**
	 * startApp, jumpToCAIYUN and jumpToMM build the same intent; only the action name chosen in
	 * execute differs.
	 */
	private void startApp(String newUrl, String callerid, String phoneNum, String token, String appName) {
		Util.Trace("url = " + newUrl + ", callerid = " + callerid + ", phoneNum = " + phoneNum + ", token = " + token);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(newUrl);
		intent.setData(uri);
		// Starts the target in its own task when launched through MyApplication.getInstance().
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("callerid", callerid);
		intent.putExtra("phone", phoneNum);
		intent.putExtra("token", token);
		intent.putExtra("appname", appName);

		Util.Trace("intent = " + intent);
		Util.Trace("Uri = " + uri);
		// If no installed app handles the URI, ActivityNotFoundException is not caught here; execute
		// reports it as "-1".
		MyApplication.getInstance().startActivity(intent);
	}

	/**
	 * A URI with no handler throws ActivityNotFoundException up to execute, which reports it as
	 * "-1".
	 */
	private void jumpToCAIYUN(String newUrl, String callerid, String phoneNum, String token, String appName) {
		Util.Trace("url = " + newUrl + ", callerid = " + callerid + ", phoneNum = " + phoneNum + ", token = " + token);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(newUrl);
		intent.setData(uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("callerid", callerid);
		intent.putExtra("phone", phoneNum);
		intent.putExtra("token", token);
		intent.putExtra("appname", appName);

		Util.Trace("intent = " + intent);
		Util.Trace("Uri = " + uri);
		MyApplication.getInstance().startActivity(intent);
	}

	/**
	 * Returns 0 when getPackageInfo finds the package. When it throws NameNotFoundException, the
	 * exception is swallowed, mmInfo stays null and the result is -1. Unlike checkMMExist, the
	 * version is not checked.
	 */
	private int checkCAIYUNExist() {
		String MM_PACKAGE_NAME = "com.chinamobile.mcloud";
		PackageInfo mmInfo = null;
		try {
			mmInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(MM_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		int status = -1;
		if (mmInfo == null) {
			status = -1;
		} else {
			status = 0;
		}
		return status;
	}

	/**
	 * No action is synchronous for this handler.
	 */
	@Override
	public boolean isSynch(String action) {
		return false;
	}

	/**
	 * Returns -1 when the package is not installed, -2 when it is installed with a version code
	 * below 34 (33 gives -2), and 0 otherwise (34 gives 0).
	 */
	private int checkMMExist() {
		String MM_PACKAGE_NAME = "com.aspire.mm";
		int MM_VERCODE = 34;
		PackageInfo mmInfo = null;
		try {
			mmInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(MM_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}

		int status = -1;
		if (mmInfo == null) {
			status = -1;
		} else {
			if (mmInfo.versionCode < MM_VERCODE)
				status = -2;
			else
				status = 0;
		}
		return status;
	}

	/**
	 * Does not call checkMMExist first; a caller that launches without checking gets "-1" when no
	 * activity handles the URI.
	 */
	private void jumpToMM(String newUrl, String callerid, String phoneNum, String token, String appName) {
		Util.Trace("url = " + newUrl + ", callerid = " + callerid + ", phoneNum = " + phoneNum + ", token = " + token);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(newUrl);
		intent.setData(uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("callerid", callerid);
		intent.putExtra("phone", phoneNum);
		intent.putExtra("token", token);
		intent.putExtra("appname", appName);

		Util.Trace("intent = " + intent);
		Util.Trace("Uri = " + uri);
		MyApplication.getInstance().startActivity(intent);
	}
}
