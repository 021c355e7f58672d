/*
 * Posts a RequestItem as JSON to uploadUrl and decides when ClientAgent may send its cache. Both
 * upload and uploadQuiet go through postRequest and count only a response body of exactly "1" as
 * success. upload also stores the send time in PrefStore and grows the shared backoff, which
 * shouldSend compares with that stored time. The singleton keeps the latest non-null Context for
 * PrefStore access.
 */
package com.nordetra.analytics.util;

import android.content.Context;

import com.nordetra.analytics.FileCache;
import com.nordetra.analytics.model.RequestItem;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public final class UploadClient {
	private static UploadClient instance = null;
	/**
	 * Static, in memory and starting at 0, so the first shouldSend after process start returns
	 * true.
	 */
	private static int backoffSeconds = 0;
	private static Gson gson = new Gson();
	/** The collector's address, a setting: runs and tests point it at this machine. */
	public static String uploadUrl = "http://analytics.example:9090/shm_video_interface/client?op=save";
	private Context context = null;

	public static synchronized UploadClient getInstance(Context context) {
		if (instance == null) {
			instance = new UploadClient();
		}
		if (context != null) {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * The backoff grows and the send time is stored after every attempt, whether or not it
	 * succeeded. Example: after three uploads, shouldSend waits 90 seconds.
	 */
	public final int upload(RequestItem requestItem) {
		String responseTxt = null;
		FileCache.logInfo("statagent",
				"dsize=" + requestItem.getDatas().size());
		responseTxt = postRequest(
				uploadUrl,
				gson.toJson(requestItem));
		int rs = 0;
		if (SystemInfo.isNotEmpty(responseTxt)) {
			if (responseTxt.equals("1")) {
				rs = 1;
			}
		}
		String upLastT = DateUtil.now();
		FileCache.logInfo("statagent", "upLastT=" + upLastT);
		PrefStore.getInstance(context).putString("nordetra_last_senddata_time", upLastT);
		increaseBackoff();
		return rs;
	}

	/**
	 * With no backoff, sending is due at once; otherwise it is due when the seconds since the
	 * stored time reach backoffSeconds. Example: with a backoff of 60 s, a send 45 s ago gives
	 * false, and one 60 s ago gives true. An unparseable time or any exception gives false.
	 */
	public final boolean shouldSend() {
		boolean needSD = false;
		try {
			String lastT = PrefStore.getInstance(context).getString("nordetra_last_senddata_time", null);
			String currentT = DateUtil.now();
			long cal = -1;
			if (backoffSeconds == 0) {
				needSD = true;
			} else if (SystemInfo.isNotEmpty(lastT)) {
				Date daLast = DateUtil.parse(lastT);
				if (daLast != null) {
					cal = System.currentTimeMillis() - daLast.getTime();
					needSD = (cal >= backoffSeconds * 1000);
				}
			} else {
				// With no stored time, this check refuses and stores now, so the next check
				// measures from this moment.
				needSD = false;
				PrefStore.getInstance(context).putString("nordetra_last_senddata_time", DateUtil.now());
			}

			FileCache.logInfo("statagent", backoffSeconds + ",lastT=" + lastT
					+ ",currentT:" + currentT + ",cal=" + cal + ",needSD="
					+ needSD);
		} catch (Exception ex) {
		}
		return needSD;
	}

	/**
	 * Steps 0, 30, 60 and on up to 180 seconds, then stays there; the cap keeps backoffSeconds *
	 * 1000 far from int overflow.
	 */
	private synchronized void increaseBackoff() {
		if (backoffSeconds < 180) {
			backoffSeconds += 30;
		} else {
			backoffSeconds = 180;
		}
	}

	/**
	 * Returns the response body as UTF-8 text, or null on any status other than 200 or on an
	 * exception. Because redirects are not followed, a 3xx reply also gives null.
	 */
	private static String postRequest(String url, String body) {
		URL client = null;
		HttpURLConnection httpConn = null;
		InputStream in = null;
		String response = null;
		ByteArrayOutputStream outputStream = null;
		FileCache.logInfo("statagent", "req=" + body);
		try {
			client = new URL(url);
			httpConn = (HttpURLConnection) client.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			httpConn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Linux; U; Android 4.0.3; zh-cn; HUAWEI C8812 Build/HuaweiC8812) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
			httpConn.setRequestProperty("Accept",
					"text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
			httpConn.setRequestProperty("Connection", "close");
			httpConn.setConnectTimeout(15000);
			httpConn.setReadTimeout(15000);
			OutputStream out = httpConn.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(out, "utf-8");
			writer.write(body);
			writer.flush();
			writer.close();
			int statusCode = httpConn.getResponseCode();
			FileCache.logInfo("statagent", "statusCode=" + statusCode);
			if (statusCode == 200) {
				in = httpConn.getInputStream();

				outputStream = new ByteArrayOutputStream();
				byte[] buf = new byte[100];
				int pos;
				while ((pos = in.read(buf)) != -1) {
					outputStream.write(buf, 0, pos);
				}
				response = new String(outputStream.toByteArray(), "utf-8");
			}
		} catch (Exception localException1) {
			FileCache
					.logInfo("statagent", "excep=" + localException1.getLocalizedMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception localException2) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception localException3) {
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		FileCache.logInfo("statagent", "res=" + response);
		return response;
	}

	/**
	 * Unlike upload, this leaves the backoff and the stored send time unchanged, so the periodic
	 * type 15 reports do not delay cache uploads.
	 */
	public final int uploadQuiet(RequestItem requestItem) {
		int result = 0;
		String responseTxt = null;
		responseTxt = postRequest(
				uploadUrl,
				gson.toJson(requestItem));
		if (SystemInfo.isNotEmpty(responseTxt)) {
			if (responseTxt.equals("1")) {
				result = 1;
			}
		}
		return result;
	}
}
