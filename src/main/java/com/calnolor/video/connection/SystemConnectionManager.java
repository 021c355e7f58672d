package com.calnolor.video.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnolor.video.MyApplication;

/**
 * 当前接入点类型: 1 a direct connection (WLAN, or a mobile APN that is not a WAP one), 0 a
 * WAP APN (through the carrier gateway) or no connection.
 */
public class SystemConnectionManager {
	private static SystemConnectionManager instance = null;

	public static synchronized SystemConnectionManager getInstance() {
		if (instance == null) {
			instance = new SystemConnectionManager();
		}
		return instance;
	}

	public int GetCurrentAPNType() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		String apn = info.getExtraInfo();
		return apn != null && apn.toLowerCase().contains("wap") ? 0 : 1;
	}
}
