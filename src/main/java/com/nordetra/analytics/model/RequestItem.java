/*
 * Carries one upload's event records together with device, client and network details. It is
 * filled through setters, and only its record list can be read back.
 */
package com.nordetra.analytics.model;

import java.util.List;

/**
 * One upload: the event records with what the device, client and network were when they were
 * sent. UploadClient posts it as JSON (Gson), so its fields are the wire names.
 */
public class RequestItem {
	/**
	 * Gson takes JSON keys from field names, so renaming a field changes what the server receives.
	 * Setter names play no part; setOSVersion, for example, writes osVersion.
	 */
	private List<DataItem> datas;
	private String deviceId;
	/**
	 * As a primitive it holds 0 when never set, while the String fields stay null.
	 */
	private int deviceType;
	private String manufacture;
	private String deviceModel;
	private String osVersion;
	private String clientVersion;
	private String imsi;
	private String clientID;
	private String sessionID;
	private String channelID;
	private String networkType;
	private String networkType2;
	private String dns;
	private String mask;
	private String sdkVersion;
	private String account;

	public List<DataItem> getDatas() {
		return datas;
	}

	public void setDatas(List<DataItem> datas) {
		this.datas = datas;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setOSVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setNetworkType2(String networkType2) {
		this.networkType2 = networkType2;
	}

	public void setDns(String dns) {
		this.dns = dns;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
