/*
 * Keeps small app settings in one SharedPreferences file named after the package: background image
 * path and size, a download-location flag, the login user id, an SMS login count, a version string
 * and a replace flag. One lazily created instance is shared. Each store method writes its keys
 * with a synchronous commit, and each getter returns a fixed default when its key was never
 * written.
 */
package com.cmcc.mv.cs.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
	private SharedPreferences settings;
	private String packName = "";
	private Context app;

	/**
	 * Created by the first getInstance call; later calls reuse it and ignore their context
	 * argument.
	 */
	private static MyPreference prefer = null;

	private MyPreference(Context context) {
		this.app = context;
		packName = app.getPackageName();
		// Mode 0 keeps the file private to this app.
		settings = app.getSharedPreferences(packName, 0);
	}

	public static MyPreference getInstance(Context context) {
		if (null == prefer) {
			prefer = new MyPreference(context);
		}
		return prefer;
	}

	/**
	 * store the changebg info
	 */
	public void storeChangeBG(String bgUrl, long bgSize) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("prefer_bg_path", bgUrl);
		editor.putLong("prefer_bg_size", bgSize);

		editor.commit();
	}

	/**
	 * get the changebg path
	 */
	public String getChangeBGPath() {
		// "Default_Value" comes back until a path has been stored, so it marks an unset path.
		return settings.getString("prefer_bg_path", "Default_Value");
	}

	/**
	 * get the changebg size
	 */
	public long getChangeBGSize() {

		return settings.getLong("prefer_bg_size", 0);
	}

	public void storeDownloadPath(boolean flag) {
		SharedPreferences.Editor editor = settings.edit();
		// Utils.initStore and changeStore read this "status" flag to choose the download folder.
		editor.putBoolean("status", flag);
		editor.commit();
	}

	public boolean getDownloadPath() {

		return settings.getBoolean("status", false);
	}

	public void storeLoginUserId(String loginUserId) {
		// A null or empty id is ignored, so any earlier id stays in place.
		if (loginUserId != null && !"".equals(loginUserId)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("login_user_id", loginUserId);
			editor.commit();
		}
	}

	public String getLoginUserId() {
		return settings.getString("login_user_id", "Default_Value");
	}

	/**
	 * 存储登录是否来自短信控制
	 * 
	 * @param isfromSMS
	 *            返回 0 此时没有来自短信,>=1时，来自短信,也可记录登录的次数
	 */
	public void storeLoginSMS(int isfromSMS) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("login_from_SMS", isfromSMS);
		editor.commit();
	}

	/**
	 * 获取 是否来自短信控制
	 * 
	 * @return 0 此时没有来自短信,>=1时，来自短信,也可记录登录的次数
	 */
	public int getLoginSMS() {
		return settings.getInt("login_from_SMS", 0);
	}

	public void storeVersion(String VersionCode) {
		if (VersionCode != null && !"".equals(VersionCode)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("versioncode", VersionCode);
			editor.commit();
		}
	}

	public String getVersion() {
		return settings.getString("versioncode", "Default_Value");
	}

	public void storeReplaceSo(boolean isReplace) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("replace_so", isReplace);
		editor.commit();
	}

	public boolean getReplaceSo() {

		return settings.getBoolean("replace_so", false);
	}
}
