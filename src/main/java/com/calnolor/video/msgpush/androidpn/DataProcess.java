/*
 * Turns push payloads into status-bar notifications. setContentId pulls a content id and node id
 * from the pushed JSON and, if the on-disk settings switch reads "true", starts a background
 * thread. That thread posts the ids to a fixed web endpoint, parses the reply into the shared
 * itemInfo, downloads its image into a local cache and shows the notification. notificationPush
 * instead shows the title and text carried directly in the payload. The static HTTP helpers attach
 * channel, user-agent and bearer headers, and set a proxy when the phone is off WLAN and a proxy
 * is requested.
 */
package com.calnolor.video.msgpush.androidpn;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.connection.SystemConnectionManager;
import com.calnolor.video.notification.CNotificationCustom;
import com.calnolor.video.widgets.CIOCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DataProcess {

	/**
	 * Lazily created by getInstance; the constructor looks up the WifiManager through
	 * MyApplication, so the application object must already exist.
	 */
	private static DataProcess sInstance = null;
	// 运营商网关代理 (非WLAN时); runs and tests point it at this machine
	public static String PROXY_HOST = "10.0.0.172";
	public static int PROXY_PORT = 80;
	/**
	 * Filled on the first SetHttpClientParam call and reused for every later request.
	 */
	static String strUserAgent = null;
	WifiManager wifiManager = null;

	Thread threadMonitNotification = null;
	/**
	 * Index of "appAction" in the last payload, or -1; a non-negative value selects the
	 * pushContId/pushNodeId keys.
	 */
	private int judgePTPFlag = -1;
	/**
	 * Set to 1 when the settings switch reads "true", else -1; a request is sent only when it is
	 * 1.
	 */
	private int judgeButtonFlag = -1;
	/**
	 * contId and nodeId keep their previous values when a payload parses but has an empty contents
	 * array, and are set to null only on a JSON error.
	 */
	public String contId;
	public String nodeId;
	/**
	 * Shared by every request thread: AnalyNotificationJson fills it, GetNetFile replaces img with
	 * a local path or null, then showNotication reads it.
	 */
	NotificationInfo itemInfo = new NotificationInfo();
	class NotificationInfo {
		public String name;
		public String subname;
		public String param;
		public String img;
	}

	public DataProcess() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) MyApplication.getInstance().
					getSystemService(Context.WIFI_SERVICE);
		}
	}

	public static DataProcess getInstance() {
		if (sInstance == null) {
			sInstance = new DataProcess();
		}
		return sInstance;
	}

	/**
	 * Wraps the payload as {"Results": payload} and reads Results.contents[0]. Example:
	 * {"contents":[{"contId":"5","nodeId":"9"}]} without "appAction" gives contId "5" and nodeId
	 * "9", and with the switch on sends "contentId=5&nodeId=9". Returns false only on a JSON
	 * error; the request decision is made afterwards either way.
	 */
	public boolean setContentId(String jsonString) {
		boolean result = true;

		try {

			// A plain substring search, so "appAction" anywhere in the text, as a key or a value,
			// switches to the push* keys.
			judgePTPFlag = jsonString.indexOf("appAction");
			String strJson = "{\"Results\":" + jsonString + "}\n";

			JSONObject jsonTemp = new JSONObject(strJson);
			JSONArray jsonContent = new JSONObject(
					jsonTemp.getJSONObject("Results").toString())
					.getJSONArray("contents");

			if (jsonContent.length() > 0) {

				JSONObject objnotification = (JSONObject) jsonContent.get(0);
				if (judgePTPFlag < 0) {

					// optString yields "" for a missing key, so the ids are never null here and an
					// empty id still passes the check below.
					contId = objnotification.optString("contId");
					nodeId = objnotification.optString("nodeId");
				} else {
					contId = objnotification.optString("pushContId");
					nodeId = objnotification.optString("pushNodeId");
				}

				Util.Trace("setContentId I get contId:" + contId + ",nodeId:" + nodeId
						+ ",judgePTPFlag:" + judgePTPFlag);
			}

		} catch (JSONException e) {
			Util.Trace("setContentId jsonString exception: " + e.getMessage());
			result = false;
			contId = null;
			nodeId = null;
		}
		// Re-read from the settings file on every call; see getButtonState for its defaults.
		if ( getButtonState().equals("true") ) {
			judgeButtonFlag=1;
		} else {
			judgeButtonFlag=-1;
		}

		if ( contId!= null && 
			nodeId!= null && judgeButtonFlag == 1) {
			   String  tempUrl = "contentId=" + contId + "&nodeId=" + nodeId;
			   Util.Trace("setContentId the tempUrl: " + tempUrl);
			   StartNotificationNetRequestThread( tempUrl );
			   }
		
       
		return result;

	}

	/*
	 * Fetches the notification content for the given query in a background
	 * thread and shows it as a notification.
	 */

	public void StartNotificationNetRequestThread(String strUrl) {
	     final String param = strUrl ;
		Runnable getNetDataTask = new Runnable() {

			boolean getNotificationContent(String reqUrl, boolean bIsWlan,
					boolean bProxy) {

				Util.Trace("StartNotificationNetRequestThread requst URL = " + reqUrl
						+ ", bIsWlan = " + bIsWlan + ", bProxy = " + bProxy);
				String jsonStr = GetNetData(reqUrl, bIsWlan, bProxy);
				return AnalyNotificationJson(jsonStr);
			}

			// A new thread runs this for each call. bIsWlan stays true if Wi-Fi is enabled or the
			// APN type is 1, and bProxy is set when the URL contains "c22" or "c2". A failed fetch
			// still downloads any img left in itemInfo but shows nothing.
			public void run() {
				boolean bRequestResult = false;
				boolean bProxy = false;
				boolean bIsWlan = true;

				String strWlanUrl = "http://i22.cmvideo.cn/iworld//publish/resource/isj2/widget/msgData.jsp?"
						+ param + "&objType=";
				if (false == wifiManager.isWifiEnabled()
						&& 1 != (SystemConnectionManager.getInstance()
								.GetCurrentAPNType())) {
					bIsWlan = false;
				}

				if (strWlanUrl != null
						&& ((strWlanUrl.indexOf("c22") != -1) || (strWlanUrl
								.indexOf("c2") != -1))) {
					bProxy = true;
				}

				if (getNotificationContent(strWlanUrl, bIsWlan, bProxy)) {
					bRequestResult = true;
				}

				if (itemInfo.img != null) {
					itemInfo.img = GetNetFile(itemInfo.img, bIsWlan);
				}

				if (bRequestResult) {
					Util.Trace("Here I push the Message");
					// The new Handler below needs a Looper on this worker thread. The posted quit
					// runs after anything queued earlier, so loop() returns and the thread ends
					// instead of blocking.
					Looper.prepare();
					showNotication(itemInfo);
					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			}
		};

		threadMonitNotification = new Thread(null, getNetDataTask,
				"getNetDataTask");
		threadMonitNotification.start();
	}

	/**
	 * Returns the first 30 characters of channelid.ini under appAbsPath, calling UnzipVenus first
	 * if the file is missing; a null read is passed through as null.
	 */
	public static String getChannelID() {

		String channerFileName = "channelid.ini";
		String channelFile = MyApplication.getInstance().appAbsPath + channerFileName;
		String tempid = null;
		File fileHandle = new File(channelFile);
		if (!fileHandle.exists()) {
			MyApplication.getInstance().UnzipVenus();
			fileHandle = new File(channelFile);

		}
		tempid = CIOCommon.readFile(MyApplication.getInstance().appAbsPath, channerFileName);
		
		Util.Trace("channelid is:" + tempid);
		if (null != tempid && tempid.length() > 30) {
			tempid = tempid.substring(0, 30);
		}

		return tempid;
	}

	/**
	 * Adds the trimmed channel id header when there is one, plus the cached User-Agent. Off WLAN,
	 * a proxy is set only when bIsNeedProxy is true; on WLAN, no proxy is set and an
	 * X-UP-BEAR-TYPE: WLAN header is sent instead.
	 */
	public static void SetHttpClientParam(HttpClient httpClient,
			HttpPost httpPost, boolean bIsWlan, boolean bIsNeedProxy) {
		String strChanelID = getChannelID();
		if (strChanelID != null) {
			strChanelID = strChanelID.trim();
		}
		Util.Trace("SetHttpClientParam entry");
		Util.Trace("SetHttpClientParam bIsWlan = " + bIsWlan
				+ ", bIsNeedProxy = " + bIsNeedProxy);
		if (strChanelID != null) {
			httpPost.addHeader("X_UP_CLIENT_CHANNEL_ID", strChanelID);
		}

		if (null == strUserAgent) {
			strUserAgent = Util.getUserAgent();
		}

		httpPost.addHeader("User-Agent", strUserAgent);
		if (!bIsWlan) {
			if (bIsNeedProxy) {
				// Non-WLAN connections go through the carrier gateway proxy
				HttpHost proxy = new HttpHost(PROXY_HOST, PROXY_PORT);
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		} else {
			httpPost.addHeader("X-UP-BEAR-TYPE", "WLAN");
		}

	}

	/**
	 * Returns the UTF-8 body on HTTP 200 and an empty string otherwise, including after a protocol
	 * or I/O error, so a failure looks the same as an empty reply.
	 */
	public static String GetNetData(String strReqUrl, boolean bIsWlan,
			boolean bIsNeedProxy) {

		String resContent = new String();
		HttpPost httpPost = new HttpPost(strReqUrl);
		HttpClient httpClient = new DefaultHttpClient();
		SetHttpClientParam(httpClient, httpPost, bIsWlan, true);

		Util.Trace("GetNetData entry");
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resContent = EntityUtils.toString(httpResponse.getEntity(),
						"utf-8");
				Util.Trace("GetNetData content = " + resContent);
			} else {
				Util.Trace("GetNetData error:"
						+ httpResponse.getStatusLine().getStatusCode());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resContent;
	}

	public static String GetNetFile(String strReqUrl, boolean bIsWlan) {

		Util.Trace("GetNetFile entry");
		int fileid = 0;
		String cacheName = null;
		String cacheDir = MyApplication.getInstance().appAbsPath
				+ "files/";
		// The cache name is the URL's hash with the sign bit cleared, so it is never negative: a
		// hash of -5 becomes 2147483643, giving "2147483643.png". An existing file with that name
		// is returned without any network call.
		fileid = strReqUrl.hashCode();
		fileid = fileid & 0x7FFFFFFF;
		cacheName = fileid + ".png";
		String cacheFile = cacheDir + cacheName;
		boolean flag = true;
		File fileHandle = new File(cacheFile);
		if (fileHandle.exists()) {
			flag = false;
		}

		if (flag) {

			// Only text containing "http" is fetched; anything else, including the "" that
			// optString gives for a missing img, returns null unless its cache file already
			// exists.
			if (strReqUrl.indexOf("http") != -1) {
				HttpPost httpPost = new HttpPost(strReqUrl);
				HttpClient httpClient = new DefaultHttpClient();
				SetHttpClientParam(httpClient, httpPost, bIsWlan, true);
				String error = null;
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int statuscode = httpResponse.getStatusLine()
							.getStatusCode();
					if (statuscode == 200) {
						InputStream reader = httpResponse.getEntity()
								.getContent();
						OutputStream remotefile = null;
						try {
							remotefile = MyApplication
									.getInstance().openFileOutput(cacheName,
											Context.MODE_WORLD_READABLE);
							// Copies the body in 4096-byte chunks; the nested finally blocks close
							// the file and then the network stream, even if the first close
							// throws.
							byte[] buff = new byte[4096];
							for (int res = 0; (res = reader.read(buff, 0, 4096)) != -1;) {
								remotefile.write(buff, 0, res);
							}

							remotefile.flush();
						} finally {
							try {
								if (remotefile != null) {
									remotefile.close();
								}
							} finally {
								reader.close();
							}
						}
						Util.Trace("GetNetFile remote file is:" + strReqUrl);
						return cacheFile;
					} else {
						error = "error:" + statuscode;
						Util.Trace("GetNetFile " + error);
					}

				} catch (IOException e1) {
					// Removes a partly written file so a later call does not treat it as a
					// complete cache entry.
					fileHandle = new File(cacheFile);
					fileHandle.delete();

					e1.printStackTrace();
				}
				// Reached on a non-200 status or an I/O error; null tells the caller there is no
				// image.
				cacheFile = null;
			} else {
				cacheFile = null;
			}

		}

		return cacheFile;
	}

	/**
	 * Reads contents[0] straight from the payload, without the Results wrapping. A missing
	 * contents key, an empty array or a missing pushTitle/pushContent throws JSONException, so
	 * nothing is shown and false is returned.
	 */
	public boolean notificationPush(String notificationPushJsonString) {
		boolean result = true;
		try {
			JSONObject jsonTemp = new JSONObject(notificationPushJsonString);
			JSONArray jsonContent = jsonTemp.getJSONArray("contents");
			JSONObject jObject = jsonContent.getJSONObject(0);
			String pushTitle = jObject.getString("pushTitle");
			String pushContent = jObject.getString("pushContent");
			CNotificationCustom.getInstance()
					.ShowNotificationStandardText(7850, pushTitle, pushTitle,
							"", "", 1, 1, 0, pushContent,
							"com.cmcc.mobilevideo.pullnews");

		} catch (JSONException e) {
			Util.Trace("notification json exception: " + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * The wrap and unwrap through optString give back the reply object as it was, and missing keys
	 * become "". An empty reply from GetNetData makes the wrapped text invalid, so parsing fails
	 * and false is returned with itemInfo untouched.
	 */
	public boolean AnalyNotificationJson(String strJsonContent) {
		Util.Trace("AnalyNotificationJson entry");
		boolean result = true;
		try {
			String strJson = "{\"Results\":" + strJsonContent + "}\n";

			JSONObject jsonTemp = new JSONObject(strJson);
			String strContents = jsonTemp.optString("Results");
			JSONObject jsonObjectTmp = new JSONObject(strContents);

			itemInfo.name = jsonObjectTmp.optString("name");
			itemInfo.subname = jsonObjectTmp.optString("subname");

			itemInfo.param = jsonObjectTmp.optString("param");
			itemInfo.img = jsonObjectTmp.optString("img");
		}

		catch (JSONException e) {
			Util.Trace("notification json exception: " + e.getMessage());
			result = false;
		}
		return result;
	}

	void showNotication(NotificationInfo itemInfo) {

		Util.Trace("showNotication");
		Util.Trace("the push notificationInfo : name = " + itemInfo.name
				+ ", subname = " + itemInfo.subname + ", itemInfo.param = "
				+ itemInfo.param + ", itemInfo.img = " + itemInfo.img);

		CNotificationCustom.getInstance().ShowNotificationStandardText(7850,
				itemInfo.name, itemInfo.subname, itemInfo.param, itemInfo.img,
				1, 1, 0, itemInfo.subname, "com.cmcc.mobilevideo.pullnews");
	}

	/**
	 * Returns the first attribute of the first <item> element in
	 * module/NotificationServiceCfg.xml. A missing file, a parse error, an <item> with no
	 * attributes, or no <item> at all falls back to "true", so the switch defaults to on.
	 */
	private String getButtonState() {

		String state = "true";
		String result = "true";

		FileInputStream is = null;
		try {
			String xml = MyApplication.getInstance().appAbsPath + "module/NotificationServiceCfg.xml";
			is = new FileInputStream(xml);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int evtType = parser.getEventType();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();

					if (tag.equalsIgnoreCase("item")) {

						state = parser.getAttributeValue(0);
						Util.Trace("getButtonState state=" + state);
						return state;
					}
					break;

				}
				evtType = parser.next();

			}
		} catch (Exception e) {
			Util.Trace("getButtonState exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		Util.Trace("getButtonState result = " + result);
		return result;
	}

	/**
	 * Scans every <item> in the given XML file and returns true as soon as its first attribute
	 * equals Id; the second attribute is only logged. An <item> with fewer than two attributes
	 * throws, which is caught and gives false, as do a missing file and no match.
	 */
	public boolean isSubscribe(String Id, String pathName) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(pathName);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int evtType = parser.getEventType();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();

					if (tag.equalsIgnoreCase("item")) {

						String name = parser.getAttributeValue(0);
						String value = parser.getAttributeValue(1);
						Util.Trace("isSubscribe name=" + name + ", value = " + value);
						if (name.equals(Id)) {
							return true;
						}
					}
					break;

				}
				evtType = parser.next();

			}
		} catch (Exception e) {
			Util.Trace("isSubscribe exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

}
