package com.nordetra.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The network the device is on, as the reports give it. */
public final class NetworkUtil {
	private static NetworkUtil instance = null;
	private ConnectivityManager connectivity;

	private NetworkUtil(Context context) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized NetworkUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkUtil(context);
		}
		return instance;
	}

	/**
	 * @return the connection type (WIFI, MOBILE, ..., or "none" when not connected) and the
	 *         mobile network's type (LTE, UMTS, ...; "" on other connections)
	 */
	public String[] getNetworkTypes() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return new String[] {"none", ""};
		}
		return new String[] {info.getTypeName(), info.getSubtypeName()};
	}
}
