/*
 * Collects analytics records, buffers them in memory and in one serialized cache file, and uploads
 * them with device details as a single request. The first getInstance call builds the singleton,
 * and its constructor starts a PeriodicReporter thread. sendData either posts a type 15 batch
 * straight away, or appends the records to the shared pendingData list and saves that list through
 * FileCache. For type -1 it then uploads the cached file at once; for other types it queues a
 * SendTask when UploadClient's backoff allows. A successful cached upload clears both the list and
 * the file.
 */
package com.nordetra.analytics;

import android.content.Context;

import com.nordetra.analytics.model.DataItem;
import com.nordetra.analytics.model.RequestItem;
import com.nordetra.analytics.util.DateUtil;
import com.nordetra.analytics.util.NetworkUtil;
import com.nordetra.analytics.util.SystemInfo;
import com.nordetra.analytics.util.UploadClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ClientAgent {

	/**
	 * Static and set by the constructor; sendData takes its Context from here, not from the
	 * caller.
	 */
	private static Context appContext;
	private static ClientAgent instance = null;
	private String clientId;
	private String sessionId;
	private String channelId;
	private String pingUrl;
	private String sdkVersion = "1.1.2";
	/**
	 * Together with cacheSubDir this names the one cache file, storageRoot/analytics/sdk, which
	 * the load, save and delete calls all share.
	 */
	private String cacheDir = "analytics";
	private String cacheSubDir = "sdk";
	private FileCache cacheStore;
	/**
	 * Static list shared by the caller thread and SendTask. The Vector locks each single call, and
	 * the whole list is written over the cache file after every addition.
	 */
	private volatile static List<DataItem> pendingData = new Vector<DataItem>();
	/**
	 * Makes the cached file merge into pendingData only on the first non-15 sendData call of this
	 * instance, so the same file records are not appended again on later calls.
	 */
	private boolean dataLoaded = false;
	private Thread reporterThread;
	private static boolean started = false;

	private ClientAgent(Context context) {
		appContext = context;
		cacheStore = FileCache.getInstance(context);

		// The constructor runs once because getInstance creates the instance only when none
		// exists, so only one reporter thread is started.
		if (reporterThread == null) {
			PeriodicReporter reporter = new PeriodicReporter(appContext);
			reporterThread = new Thread(reporter);
			reporterThread.start();
		}

	}

	/**
	 *
	 * @param context
	 * @param params
	 *            optional map with clientID, sessionID, pingUrl and channelID
	 */
	public static synchronized ClientAgent getInstance(Context context,
			Map<String, Object> params) {
		// A null context yields null, and no instance is created.
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new ClientAgent(context);
			// Params are applied only on the call that creates the instance; params on later calls
			// are ignored. Each value is cast to String, so a non-String value throws
			// ClassCastException.
			if (params != null && !params.isEmpty()) {
				instance.clientId = (String) params.get("clientID");
				instance.sessionId = (String) params.get("sessionID");
				instance.pingUrl = (String) params.get("pingUrl");
				instance.channelId = (String) params.get("channelID");
			}
		}
		return instance;
	}

	/**
	 * Empties the memory list and deletes the file, so both views of the cache are reset together
	 * after a successful upload.
	 */
	private synchronized void clearCache() {
		pendingData.clear();
		cacheStore.deleteObject(cacheDir, cacheSubDir);
	}

	/**
	 * Returns 1 when the records were sent or queued, and 0 otherwise; synchronized, so the
	 * reporter's calls and the caller's calls run one at a time.
	 */
	public synchronized int sendData(int deviceType, String deviceId,
			int dataType, List<Map<String, String>> datas) {
		int rs = 0;
		FileCache.logInfo("statagent", "===========>type=" + dataType + ",ts="
				+ DateUtil.now());
		Context context = appContext;

		// Type 15 bypasses the cache: the records go out as one DataItem through uploadQuiet,
		// which neither records a send time nor grows the backoff.
		if (dataType == 15) {
			List requestDatas = new Vector();
			requestDatas.add(new DataItem(Integer.valueOf(dataType), datas));
			RequestItem requestItem = buildRequest(deviceType, deviceId,
					context, requestDatas);
			UploadClient uploader = UploadClient.getInstance(context);
			rs = uploader.uploadQuiet(requestItem);
			if (rs == 1) {
				FileCache.logInfo("statagent", "xreport send suc");
			} else {
				FileCache.logInfo("statagent", "xreport send fail");
			}
		} else {

			try {
				addData(dataType, datas);
				// load cached data
				if (!this.dataLoaded) {
					// The load runs after addData, so on the first call the new item sits ahead of
					// the older cached items in the list.
					Object objFile = cacheStore.loadObject(this.cacheDir,
							this.cacheSubDir);
					if ((objFile != null) && (!((List) objFile).isEmpty())) {
						pendingData.addAll((List) objFile);
					}
					this.dataLoaded = true;
				}

				// Saving the whole list overwrites the file, so the file mirrors pendingData after
				// each call.
				if (!pendingData.isEmpty()) {
					cacheStore.saveObject(pendingData, this.cacheDir,
							this.cacheSubDir);
				}

				// For type -1 the upload is synchronous and its result is returned.
				if (dataType == -1) {
					// if dataType == -1, send data immediately
					rs = sendCachedData(deviceType, deviceId, context);
				} else {
					// if dataType != -1, check if need to send
					UploadClient uploader = UploadClient.getInstance(context);
					boolean bSend = uploader.shouldSend();
					if (bSend) {
						// The send runs later on TaskExecutor, so rs = 1 here means queued, not
						// delivered.
						TaskExecutor.execute(new SendTask(this, deviceType, deviceId, context));
					}
					rs = 1;
				}
			} catch (Exception ex) {
				FileCache.logInfo("statagent", ex.getMessage());
				rs = 0;
			}
		}
		return rs;
	}

	/**
	 * Reads the file rather than pendingData, so it sends what was last saved. It returns 0 when
	 * the file is missing or empty, and keeps the file when the upload fails so that a later call
	 * retries it.
	 */
	final synchronized int sendCachedData(int deviceType, String deviceId,
			Context context) {
		int rs = 0;
		List datas = (List) cacheStore.loadObject(cacheDir, cacheSubDir);
		if ((datas != null) && (!datas.isEmpty())) {
			RequestItem requestItem = buildRequest(deviceType, deviceId,
					context, datas);
			UploadClient uploader = UploadClient.getInstance(context);
			rs = uploader.upload(requestItem);
			if (rs == 1) {
				FileCache.logInfo("statagent", "send suc");
				instance.clearCache();
			} else {
				FileCache.logInfo("statagent", "send fail");
			}
		}
		return rs;
	}

	private void addData(int dataType, List<Map<String, String>> datas) {
		List datas2 = datas;
		int type = dataType;
		// Type -1 discards the caller's records and stores one type 21 record: an account taken
		// from the cache, plus the current time. The search stops at the first map with a non-null
		// account; each map checked overwrites account. So a non-empty cache with no account
		// yields null, while a missing or empty cache yields "". Example: cached maps [{x},
		// {account:u1}] give {account:u1, timestamp:now}.
		if ((type == -1)) {
			String account = "";
			List datas1 = (List) cacheStore.loadObject(this.cacheDir,
					this.cacheSubDir);
			if ((datas1 != null) && (!datas1.isEmpty())) {
				records: for (int i = 0; i < datas1.size(); i++) {
					DataItem item = (DataItem) datas1.get(i);
					List<Map<String, String>> subDatas = item.getDatas();
					if ((subDatas != null) && (subDatas.size() > 0)) {
						for (int j = 0; j < subDatas.size(); j++) {
							Map<String, String> map = subDatas.get(j);
							account = map.get("account");
							if (account != null) {
								break records;
							}
						}
					}
				}
			}
			String timestamp = DateUtil.now();
			Map map = new HashMap();
			map.put("account", account);
			map.put("timestamp", timestamp);
			datas2 = new ArrayList();
			datas2.add(map);
			type = 21;
		} else if (type == 5) {
			String responseUrl = null;
			boolean isReachable = false;
			if (SystemInfo.isNotEmpty(pingUrl)) {
				FileCache.logInfo("statagent", "ping url=" + pingUrl);
				String[] pingUrls = pingUrl.split(",");
				if (pingUrls != null) {
					for (String url : pingUrls) {
						if (SystemInfo.isNotEmpty(url)) {
							isReachable = SystemInfo.isReachable(url);
							responseUrl = url;
							if (isReachable) {
								break;
							}
						}
					}
				}
			} else {
				responseUrl = "http://www.baidu.com/";
				isReachable = SystemInfo.isReachable(responseUrl);
			}
			if ((datas2 != null) && (!datas2.isEmpty())) {
				for (int i = 0; i < datas2.size(); i++) {
					Map<String, String> map = (Map) datas2.get(i);
					// The caller's maps are changed in place. Example: pingUrl "a,,b" where a
					// fails and b answers 200 gives pingUrl=b and pingResult=0; if every probe
					// fails, pingResult=1.
					map.put("pingUrl", responseUrl);
					map.put("pingResult", isReachable ? "0" : "1");
				}
			}
		}
		// A null or empty list adds nothing; type -1 always reaches here with one record.
		if ((datas2 != null) && (!datas2.isEmpty())) {
			for (int i = 0; i < datas2.size(); i++) {
				Map<String, String> item = (Map<String, String>) datas2.get(i);
				for (String key : item.keySet()) {
					FileCache.logInfo("statagent", key + "=" + item.get(key));
				}
			}
			pendingData.add(new DataItem(Integer.valueOf(type), datas2));
		}
	}

	/**
	 * Combines the build, telephony, network, DNS and mask fields from the utilities with the ids
	 * given to getInstance. The account comes from the first record that has one, or "" when none
	 * is found.
	 */
	private RequestItem buildRequest(int deviceType, String deviceId,
			Context context, List<DataItem> datas) {
		RequestItem requestItem = new RequestItem();
		requestItem.setDatas(datas);
		requestItem.setDeviceId(deviceId);
		requestItem.setDeviceType(deviceType);
		requestItem.setManufacture(SystemInfo.getManufacturer());
		requestItem.setDeviceModel(SystemInfo.getModel());
		requestItem.setOSVersion(SystemInfo.getOsVersion());
		requestItem.setClientVersion(SystemInfo.getClientVersion(context));
		requestItem.setImsi(SystemInfo.getImsi(context));
		requestItem.setClientID(this.clientId);
		requestItem.setSessionID(this.sessionId);
		requestItem.setChannelID(channelId);
		String[] netTypes = NetworkUtil.getInstance(context).getNetworkTypes();
		requestItem.setNetworkType(netTypes[0]);
		requestItem.setNetworkType2(netTypes[1]);

		requestItem.setDns(SystemInfo.getDns());
		requestItem.setMask(SystemInfo.getMask());
		requestItem.setSdkVersion(sdkVersion);
		String account = "";
		// Every element must be a DataItem, because each one is cast before its maps are searched.
		records: for (int i = 0; i < requestItem.getDatas().size(); i++) {
			Object obj1 = requestItem.getDatas().get(i);
			List<Map<String, String>> subdatas = ((DataItem) obj1).getDatas();
			if ((subdatas != null) && (subdatas.size() > 0)) {
				for (int j = 0; j < subdatas.size(); j++) {
					Map<String, String> map = subdatas.get(j);
					account = map.get("account");
					if (account != null) {
						break records;
					}
				}
			}
		}

		// Null here means the last map checked had no account, so "" is sent instead.
		if (account == null) {
			account = "";
		}
		requestItem.setAccount(account);
		return requestItem;
	}

	public String getSDKVersion() {
		return this.sdkVersion;
	}
}
