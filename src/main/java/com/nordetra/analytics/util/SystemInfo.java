/*
 * Gathers device and environment details for requests: build fields, the app version code,
 * telephony ids, DNS and netmask properties, and an HTTP reachability probe. The build, version
 * and telephony getters keep the first non-blank value in static fields and query again while the
 * stored value is blank. getDns and getMask run the getprop command on each call and scan its
 * output. isEmpty and isNotEmpty treat null and whitespace-only strings alike.
 */
package com.nordetra.analytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nordetra.analytics.FileCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

public final class SystemInfo {
	private static String manufacturer = "";
	private static String model = "";
	private static String osVersion = "";
	private static String clientVersion = "";
	private static String deviceId = "";
	private static String imsi = "";

	public static String getManufacturer() {
		if (isEmpty(manufacturer)) {
			manufacturer = Build.MANUFACTURER;
		}
		return manufacturer;
	}

	public static String getModel() {
		if (isEmpty(model)) {
			model = Build.MODEL;
		}
		return model;
	}

	public static String getOsVersion() {
		if (isEmpty(osVersion)) {
			osVersion = Build.VERSION.RELEASE;
		}

		return osVersion;
	}

	public static String getClientVersion(Context context) {
		if (isEmpty(clientVersion)) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						context.getPackageName(), 0);
				// The version code is kept as a string; on failure clientVersion stays "" and the
				// lookup repeats on the next call.
				clientVersion = info.versionCode + "";
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return clientVersion;
	}

	public static String getDeviceId(Context context) {
		if (isEmpty(deviceId)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// A SecurityException leaves the previous value, "" at first, so later calls ask
				// again; a null result is returned as null.
				deviceId = tm.getDeviceId();
			} catch (SecurityException ex) {
				// refused: never granted at run time, and from Android 10 kept for system apps
			}
		}

		return deviceId;
	}

	public static String getImsi(Context context) {
		if (isEmpty(imsi)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imsi = tm.getSubscriberId();
			} catch (SecurityException ex) {
				// as the device id
			}
		}
		return imsi;
	}

	public static String getDns() {
		String dns = "";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("getprop");
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String strLine = null;
			while ((strLine = bufferedReader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(strLine, ":");
				String key = st.nextToken();
				if (key.indexOf("net.dns") >= 0) {
					// Taking everything after the first colon, rather than the next token, keeps
					// the colons inside an IPv6 value.
					dns = strLine.substring(strLine.indexOf(":") + 1);
					dns = dns.replaceAll("[ \\[\\]]", "");
					if (dns.matches("^\\d+(\\.\\d+){3}$")
							|| dns.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$")) {
						return dns;
					}
				}
			}
			return "";
		} catch (Exception ex) {
			dns = "";
		} finally {
			closeProcess(process);
		}
		return dns;
	}

	public static String getMask() {
		String mask = "";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("getprop");
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String strLine = null;
			while ((strLine = bufferedReader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(strLine, ":");
				String key = st.nextToken();
				// Only keys containing dhcp.eth0.mask are read, and the returned value must pass
				// the same address patterns as in getDns.
				if (key.indexOf("dhcp.eth0.mask") >= 0) {
					mask = st.nextToken();
					mask = mask.replaceAll("[ \\[\\]]", "");
					if (mask.matches("^\\d+(\\.\\d+){3}$")
							|| mask.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$")) {
						return mask;
					}
				}
			}
			return "";
		} catch (Exception ex) {
			mask = "";
		} finally {
			closeProcess(process);
		}
		return mask;
	}

	/**
	 * Called from finally, so the getprop process is ended on the early return as well as on
	 * failure.
	 */
	private static void closeProcess(Process process) {
		if (process == null) {
			return;
		}
		try {
			process.getInputStream().close();
		} catch (IOException ex) {
			// nothing more to release
		}
		process.destroy();
	}

	private static boolean isEmpty(String str) {
		if (str != null && str.trim().length() != 0) {
			return false;
		}
		return true;
	}

	public static boolean isNotEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * The loop body runs exactly once, since retry starts at 0 and the loop stops after it reaches
	 * 1. The URL counts as reachable only when it answers 200 within the 5 second connect and read
	 * timeouts; redirects are followed by HttpURLConnection's default.
	 */
	public static boolean isReachable(String url) {
		int retry = 0;
		boolean bRet = false;
		HttpURLConnection conn = null;
		while (retry <= 0) {
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setReadTimeout(5000);
				conn.setConnectTimeout(5000);
				if (conn.getResponseCode() == 200) {
					bRet = true;
					break;
				}

			} catch (Exception ex) {
				FileCache.logError("statagent", ex.getMessage());
			} finally {
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception ex) {
						FileCache.logError("statagent", ex.getMessage());
					}
				}
			}
			retry++;
		}
		FileCache.logInfo("statagent", "url:" + url + ",ping result:" + bRet);
		return bRet;
	}

}
