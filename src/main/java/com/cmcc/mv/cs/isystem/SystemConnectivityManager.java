/*
 * Opens, checks and closes a mobile data connection on Android, choosing one of many
 * device-specific strategies by the dcType value copied from AppConfig in init. A caller first
 * calls init with a Context, then openDC to start a mobile network feature, set up a default APN
 * or turn Wi-Fi off, then isDCOpened to learn whether the link is usable and, for several types,
 * to route a host through it, and finally closeDC to stop the feature, remove the app's APN and
 * turn Wi-Fi back on. These steps share the fields apnId, oldApnId and wifiDisabledByApp and the
 * static AppConfig.interfaceName. Many strategies reach hidden platform members through
 * reflection, and failures there are caught and become a false or UNKNOWN result. Further helpers
 * read system properties, settings or WifiManager to report whether Wi-Fi auto-connect is on.
 */
package com.cmcc.mv.cs.isystem;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcc.mv.cs.network.NetworkUtils;
import com.cmcc.mv.cs.controller.AppConfig;
import com.cmcc.mv.cs.controller.IpUtils;
import com.cmcc.mv.cs.controller.Logger;
import com.cmcc.mv.cs.connection.DataConnectionApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 系统级别的网络连接管理器
 */
public class SystemConnectivityManager implements DataConnectionApi {
	// 日志
	private static final Logger logger = Logger.getInstance();
	/**
	 * The one shared instance, created on the first getInstance call; it is unusable until init
	 * has run.
	 */
	private static SystemConnectivityManager instance = null;

	// 全局上下文，用于控制网络连接
	private Context context = null;

	// 网络连接管理器
	private ConnectivityManager connectivityManager = null;

	// 数据连接类型
	private int dcType = 1;
	// apn主键，当使用Proxy技术来控制网络连接的时候，需要设置该值。 以告知APN的主键ID
	private int apnId = -1;
	// wlan连接管理器
	private WifiManager wifiManager;
	// 该值用于标示 当前wifi是否由app 断开
	private boolean wifiDisabledByApp = false;
	// 现有默认连接apn 的主键，用于恢复原来的连接方式
	private int oldApnId = -1;
	/**
	 * Feature name for openWapFeature; openDC and closeDC pass the equal string through wapApnTwo
	 * for dcType 0 and 12.
	 */
	private final String wapApn = "wap";
	// 网络连接参数
	private final String httpProxyFeature = "enableHTTPPROXY";
	/**
	 * Started by openDC for dcType 3 and by startConfiguredDC, openWapInterface and
	 * bindSocketToPdp, and stopped by closeDC for dcType 3, 5, 10 and 7; wapFeatureTwo,
	 * wapFeatureThree and wapFeatureFour hold the same string, so a start through one of them is
	 * matched by a stop through another.
	 */
	private final String wapFeature = "enableWAP";
	// 网络连接参数
	private final String cmwapFeature = "enableCMWAP";
	// 网络连接参数
	private final String wapFeatureTwo = "enableWAP";

	/**
	 * Used by openDC for dcType 5 and 10, whose closeDC branch stops the equal value held in
	 * wapFeature.
	 */
	private final String wapFeatureThree = "enableWAP";
	// Apn 对象属性字段
	private final String wapApnTwo = "wap";

	/**
	 * Passed by requestRouteViaInterface both to getNetworkInfo and as the network type of
	 * requestRouteToHost, so both calls address the same network.
	 */
	private final int mobileNetworkType = 7; // 网络类型值 7

	/**
	 * Compared in requestRouteViaInterface with the string returned by the reflected getApType
	 * call.
	 */
	private final String wapApnThree = "wap";
	// 网络连接参数
	private final String wapFeatureFour = "enableWAP";

	/**
	 * Returns the shared instance, creating it when the field is still null; callers must still
	 * call init once before any other method.
	 */
	public static SystemConnectivityManager getInstance() {
		if (instance == null) {
			instance = new SystemConnectivityManager();
		}
		return instance;
	}

	private final int dcTypeNone = 0;
	private final int dcTypeMobile = 1;
	private final int dcTypeWap = 2;
	private final int dcTypeHttp = 3;

	/**
	 * private constructor
	 */
	private SystemConnectivityManager() {
	}

	/**
	 * Must run before every other public method: context, wifiManager, contentResolver and
	 * connectivityManager are all null until here, and isSimReady, isAirplaneModeOn and the APN
	 * helpers dereference them.
	 */
	public final void init(Context context) {

		logger.debug("SystemControllerImpl() ---> Enter");

		this.context = context;
		this.wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		// dcType is copied once, so a later change to AppConfig.dcType takes effect only after
		// init runs again.
		this.dcType = AppConfig.dcType;

		this.contentResolver = context.getContentResolver();
		this.connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Records the default APN before openDC can replace it; closeDC compares this id with
		// apnId to decide whether to restore it, so calling init again after openDC would record
		// the app's own APN instead.
		this.oldApnId = APNUtils.getDefaultApnId(contentResolver);
	}

	/**
	 * Reads the airplane-mode system setting, with 0 as the fallback when it is absent; only the
	 * value 1 counts as on.
	 */
	@Override
	public final boolean isAirplaneModeOn() {
		int settingsIntValue = Settings.System.getInt(contentResolver,
				Settings.System.AIRPLANE_MODE_ON, 0);
		return settingsIntValue == 1;
	}

	/**
	 * Checks run in a fixed order: airplane mode first, then the SIM, then the Wi-Fi mode, and
	 * only then the dcType strategy, so a device in airplane mode gets AIR_MODE even with no SIM.
	 */
	@Override
	public final ConnectionStatus openDC() {

		ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;

		if (isAirplaneModeOn()) {
			return ConnectionStatus.AIR_MODE;
		}

		if (!isSimReady()) {
			return ConnectionStatus.NO_SIM_CARD;
		}

		logger.warn("....>>>>openDC called : netType: " + AppConfig.netType
				+ "   + dctype : " + dcType);

		// With netType 1 no mobile feature is started: a connected Wi-Fi gives UNKNOWN and a
		// missing one gives WIFI_NOT_AVAILABLE.
		if (AppConfig.netType == 1) {
			// is wifi connected ?
			if (NetworkUtils.getInstance(context).isWifiConnected()) {
				connectionStatus = ConnectionStatus.UNKNOWN;
			} else {
				connectionStatus = ConnectionStatus.WIFI_NOT_AVAILABLE;
			}
			return connectionStatus;
		}

		// Each case starts a mobile feature or prepares an APN and maps the
		// startUsingNetworkFeature status to a ConnectionStatus; for example dcType 5 with status
		// APN_ALREADY_ACTIVE yields ALREADY_ACTIVE, while APN_REQUEST_STARTED yields UNKNOWN, the
		// same as a failure.
		switch (dcType) {
		case 0: {
			logger.error("startUsingNetworkFeature wap");
			int status = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, wapApnTwo);
			logger.error("wap connect = " + status);
			switch (status) {
			case ConnectivityManager.APN_ALREADY_ACTIVE:
				logger.error("APN_ALREADY_ACTIVE");
				connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
				break;
			case ConnectivityManager.APN_TYPE_NOT_AVAILABLE:
				logger.error("APN_TYPE_NOT_AVAILABLE");
				connectionStatus = ConnectionStatus.NOT_AVAILABLE;
				break;
			default:
				connectionStatus = ConnectionStatus.UNKNOWN;
				break;
			}
		}
			break;
		// Turns Wi-Fi off when it is on, then requests the HTTP proxy feature; this path and
		// dcType 0 and 12 are the only ones that can report NOT_AVAILABLE.
		case 2:
			closeWifi();
			connectionStatus = getHttpProxyStatus();
			break;
		case 3: {
			connectionStatus = ConnectionStatus.UNKNOWN;
			if (this.connectivityManager != null) {
				int status = this.connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, wapFeature);
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE:
					logger.info("------------APN_ALREADY_ACTIVE-----------------");
					connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
					break;
				default:
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				}
			}
		}
			break;
		// These four types take the feature name from a hidden platform constant read by
		// reflection, the same way closeDC does for them.
		case 4:
		case 9:
		case 13:
		case 16: {
			connectionStatus = openFeaturePhone();
		}
			break;
		case 5:
		case 10: {
			connectionStatus = ConnectionStatus.UNKNOWN;

			if (this.connectivityManager != null) {
				int status = this.connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, wapFeatureThree);
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE:
					logger.info("------------APN_ALREADY_ACTIVE-----------------");
					connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
					break;
				case ConnectivityManager.APN_REQUEST_STARTED:
					connectionStatus = ConnectionStatus.UNKNOWN;
					logger.error(".....----....---->>>>openDCSAMSUNG : APN_REQUEST_STARTED");
					break;
				default:
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				}
			}
		}
			break;
		// Uses the literal "wap", which matches the string closeDC stops for dcType 6.
		case 6: {
			connectionStatus = ConnectionStatus.UNKNOWN;
			if (this.connectivityManager != null) {
				int status = this.connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "wap");
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE:
					logger.error(".....----....---->>>>openDCLG : APN_ALREADY_ACTIVE");
					connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
					break;
				case ConnectivityManager.APN_REQUEST_STARTED:
					logger.error(".....----....---->>>>openDCLG : APN_REQUEST_STARTED");
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				default:
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				}
			}
		}
			break;
		// Turns Wi-Fi off first when it is on, then requests cmwapFeature, the feature closeDC
		// stops for dcType 8.
		case 8: {
			closeWifi();
			connectionStatus = ConnectionStatus.UNKNOWN;
			if (this.connectivityManager != null) {
				int status = this.connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						this.cmwapFeature);
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE:
					logger.error("....----->>>>openDCLeadcore : APN_ALREADY_ACTIVE");
					logger.info("------------APN_ALREADY_ACTIVE-----------------");
					connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
					break;
				case ConnectivityManager.APN_REQUEST_STARTED:
					connectionStatus = ConnectionStatus.UNKNOWN;
					logger.error(".......---->>>>openDCLeadcore : APN_REQUEST_STARTED");
					break;
				default:
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				}
			}
		}
			break;
		case 12: {
			int status = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, wapApnTwo);
			logger.error("wap connect = " + status);
			switch (status) {
			case ConnectivityManager.APN_ALREADY_ACTIVE:
				logger.error("APN_ALREADY_ACTIVE");
				connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
				break;
			case ConnectivityManager.APN_TYPE_NOT_AVAILABLE:
				logger.error("APN_TYPE_NOT_AVAILABLE");
				connectionStatus = ConnectionStatus.NOT_AVAILABLE;
				break;
			default:
				connectionStatus = ConnectionStatus.UNKNOWN;
				break;
			}
		}
			break;
		// Nothing is started for this type; isDCOpened only checks whether the active network is
		// connected.
		case 17:
			connectionStatus = ConnectionStatus.UNKNOWN;
			break;
		case 18: {
			connectionStatus = openHttpProxyStatus();
		}
			break;
		case 19: {
			connectionStatus = openDcSpreadtrum();
		}
			break;
		// dcType 1, 7, 11, 14, 15 and any unlisted value arrive here, each working through an APN
		// entry stored in apnId instead of a network feature.
		default: {
			closeWifi();

			// For dcType 14 the APN is looked up or created under the name "cmwap", and the
			// default APN is left alone.
			if (dcType == 14) {
				apnId = APNUtils.getOrCreateApnId("cmwap", context);
			} else {
				// apn找不到时创建APN 并且返回APN主键值
				apnId = APNUtils.findMvApnId(context);
				// When no matching APN exists one is inserted; if that also returns -1, apnId
				// stays -1 and isDCOpened's default branch reports false.
				if (apnId == -1) {
					apnId = APNUtils.insertMvApn(context);
				}
				// 当有APN，但不是默认连接的APN 则设置默认APN连接为该APN
				if (apnId != -1) {
					if (!APNUtils.hasApn(contentResolver, apnId)) {
						APNUtils.setDefaultApn(contentResolver, apnId);
					}
				}
			}
			// This path never reports success directly; whether the link is up is decided later by
			// isDCOpened using apnId and the system proxy.
			connectionStatus = ConnectionStatus.UNKNOWN;
		}
			break;
		}

		return connectionStatus;
	}

	/**
	 * Undoes what openDC did for the same dcType: stops the started feature, releases a bound
	 * interface, or deletes the app's APN and restores the earlier default; errors from reflection
	 * are caught so closing never throws for those types.
	 */
	public final void closeDC() {

		int current_apn_id; // apn id

		switch (dcType) {
		// Turns Wi-Fi back on only when closeWifi turned it off, so a Wi-Fi the user had already
		// disabled stays off.
		case 1:
		case 11:
		case 15: {

			// open Wifi
			if (wifiDisabledByApp) {
				if (wifiManager != null) {
					wifiManager.setWifiEnabled(true);
				}
			}

			// APN cleanup: when both ids are positive and differ, the app's APN is removed and the
			// old default restored, for example oldApnId 5 and apnId 9 deletes 9 and makes 5
			// default; when no default existed at init only the app's APN is removed; when both
			// ids are equal nothing changes.
			current_apn_id = apnId;

			logger.verbose("------------old_apn_id--------------" + oldApnId);
			logger.verbose("------------current_apn_id--------------"+ current_apn_id);

			if (dcType == 14) {
				// clear mobile video connect point
				if (current_apn_id > 0 && oldApnId > 0) {
					if (oldApnId != current_apn_id) {
						APNUtils.removeMvApnIfNamed(contentResolver,
								current_apn_id);
						APNUtils.setDefaultApn(contentResolver, oldApnId);
					}
				} else {
					if (current_apn_id > 0 && oldApnId < 0) {
						APNUtils.removeMvApnIfNamed(contentResolver,
								current_apn_id);
					}
				}
			} else {
				// clear mobile video connect point
				if (current_apn_id > 0 && oldApnId > 0) {
					if (oldApnId != current_apn_id) {
						APNUtils.deleteApnById(contentResolver,
								current_apn_id);
						APNUtils.setDefaultApn(contentResolver, oldApnId);
					}
				} else {
					if (current_apn_id > 0 && oldApnId < 0) {
						APNUtils.deleteApnById(contentResolver,
								current_apn_id);
					}
				}
			}
		}
			break;
		case 3: {
			if (connectivityManager != null) {
				connectivityManager.stopUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, wapFeature);
			}
		}
			break;
		case 4:
		case 9:
		case 13:
		case 16: {
			// Reads the same hidden constant as openFeaturePhone so the stopped feature name
			// matches the started one; a missing class or field is printed and the feature is left
			// running.
			try {
				if (connectivityManager != null) {

					Class<?> phoneClass = Class
							.forName("com.android.internal.telephony.Phone");
					Field tFiled = phoneClass
							.getDeclaredField("FEATURE_ENABLE_WAP");
					String feature = (String) tFiled.get(null);
					connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
					logger.info("----------STOP---WAP------APN------END----- "+ feature);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
			break;
		case 5:
		case 10: {
			// Fetches the ConnectivityManager from the context again rather than using the field.
			ConnectivityManager cMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cMan != null) {
				cMan.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						wapFeature);
			}
		}
			break;
		case 6: {
			if (connectivityManager != null) {
				connectivityManager.stopUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, "wap");
				logger.verbose("----------STOP---WAP------APN------END----- ");
			}
		}
			break;
		case 7: {
			if (connectivityManager != null) {
				// Releases the socket binding that bindSocketToPdp created, but only when an
				// interface name was stored; the feature is stopped either way.
				if (AppConfig.interfaceName != null
						&& false == "".equals(AppConfig.interfaceName)) {
					try {
						Method tMethod = Class.forName("java.net.Socket")
								.getMethod("unbindPDP", String.class);
						tMethod.invoke(null, AppConfig.interfaceName);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				connectivityManager.stopUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, wapFeature);
			}
		}
			break;
		// After stopping cmwapFeature, control continues into the dcType 19 block, so the
		// "enableWAP" feature is stopped as well.
		case 8: {
			if (connectivityManager != null) {
				connectivityManager.stopUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, cmwapFeature);
				logger.verbose("----------STOP---WAP------APN------END----- ");
			}
		}
			// falls through
		case 19: {
			try {
				if (connectivityManager != null) {
					int success = connectivityManager
							.stopUsingNetworkFeature(
									ConnectivityManager.TYPE_MOBILE,
									wapFeatureTwo);
					logger.info("::::::::STOP_DataConnection_Spreadtrum8810---status : "+ success);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
			break;
		// Stops "wap", the name openDC started for this type.
		case 12: {
			if (connectivityManager != null) {
				connectivityManager.stopUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, wapApnTwo);
			}
		}
			break;
		// Stops the HTTP proxy feature started by openDC for dcType 18.
		case 18: {
			try {
				if (connectivityManager != null) {
					connectivityManager
							.stopUsingNetworkFeature(
									ConnectivityManager.TYPE_MOBILE,
									httpProxyFeature);
					logger.info("----------STOP---WAP------APN------END----- "
							+ httpProxyFeature);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
			break;
		// dcType 0, 2, 14 and 17 and unlisted values reach here, so nothing is stopped or restored
		// for them.
		default:
			break;
		}
	}

	/**
	 * 检查数据连接
	 * 
	 * @param hostAddress
	 *            主机地址
	 */
	@Override
	public final boolean isDCOpened(String hostAddress) {

		// 首先判Wifi 然后在根据业务不同的类型进行判断
		boolean isOpened = true;

		// Returns whether the data link can be used for hostAddress; several branches also call
		// startUsingNetworkFeature again and, once the feature is active, request a host route or
		// bind sockets, so repeated calls are part of how the link gets established.
		logger.error("....----....---->>>>isDCOpened called : netType: "
				+ AppConfig.netType
				+ "   + dctype : " + dcType);

		// In Wi-Fi mode the answer comes from isWifiConnected and no mobile feature is touched.
		if (AppConfig.netType == 1) {
			isOpened = isWifiConnected();
			return isOpened;
		}

		switch (dcType) {
		case 0: {
			isOpened = connectViaMatchingNetwork();
		}
			break;
		case 2: {
			isOpened = openHttpProxyFeature();
		}
			break;
		case 3: {
			isOpened = startConfiguredDC(hostAddress);
		}
			break;
		case 4:
		case 9:
		case 13:
		case 16: {
			isOpened = requestRouteForWap(hostAddress);
		}
			break;
		case 5:
		case 10: {
			isOpened = openWapInterface();
		}
			break;
		case 6: {
			isOpened = requestRouteViaInterface(hostAddress);
		}
			break;
		case 7: {
			isOpened = bindSocketToPdp();
		}
			break;
		// Reports true only when the cmwap feature is already active; a request that has just
		// started counts as not open.
		case 8: {
			isOpened = false;
			if (this.connectivityManager != null) {
				int status = this.connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						cmwapFeature);
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE:
					logger.info("------------APN_ALREADY_ACTIVE-----------------");
					isOpened = true;
					break;
				default:
					isOpened = false;
					break;
				}
			}
		}
			break;
		case 12: {
			isOpened = openWapFeature();
		}
			break;
		// Unlike the other branches this reads the active network directly, whatever its type.
		case 17: {
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			isOpened = activeNetInfo != null && activeNetInfo.isConnected();
		}
			break;
		case 18: {
			isOpened = requestRouteForHttpProxy(hostAddress);
		}
			break;
		// Only on APN_ALREADY_ACTIVE is a route to the resolved host requested; any other status
		// leaves the result false.
		case 19: {
			isOpened = false;
			if (this.connectivityManager != null) {

				logger.error("::::::Spreadtrum8810_'ConnectivityManager.TYPE_MOBILE' : "+ ConnectivityManager.TYPE_MOBILE);
				logger.error("::::::Spreadtrum8810__'feature' : enableWAP");

				int startUsingNetworkFeature_status = this.connectivityManager
						.startUsingNetworkFeature(
								ConnectivityManager.TYPE_MOBILE, wapFeatureFour);
				logger.error("::::::Spreadtrum8810__startUsingNetworkFeature_status : "+ startUsingNetworkFeature_status);

				switch (startUsingNetworkFeature_status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE: {
					logger.error("::::::DCOpenSpreadtrum8810___APN_ALREADY_ACTIVE");
					// The host name is resolved to an int address because requestRouteToHost takes
					// the address in that form.
					int hostname2 = IpUtils.lookupHost(hostAddress);
					logger.error("::::::DCOpenSpreadtrum8810___requestRouteToHost()");
					logger.error("::::::DCOpenSpreadtrum8810___hostAddress : " + hostname2);
					logger.error("::::::DCOpenSpreadtrum8810_'ConnectivityManager.TYPE_MOBILE' : "+ ConnectivityManager.TYPE_MOBILE);
					logger.error("::::::DCOpenSpreadtrum8810_requestRouteToHost "+ hostAddress);

					isOpened = this.connectivityManager
							.requestRouteToHost(2, hostname2);
				}
					break;
				default:
					break;
				}
			}
		}
			break;
		// A link counts as open only when an APN id was prepared by openDC, a system default proxy
		// host is set, and the mobile network reports extra info "cmwap" and is connected.
		default: {
			// client->proxy
			if (apnId == -1) {
				logger.verbose("isDCOpened()---no--mobilevideo_cmwap---node->");
				isOpened = false;
			} else {
				// A null default proxy host makes the result false even when the mobile network
				// itself is up.
				if (Proxy.getDefaultHost() != null) {
					NetworkInfo net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					isOpened = net != null && net.getExtraInfo() != null
							&& net.getExtraInfo().equals("cmwap") && net.isConnected();
					if (isOpened == true)
						logger.verbose("isDCOpened()--wap---is---connected--->");

				} else {
					logger.verbose("isDCOpened()--wifi---or---net---is---connected->");
					isOpened = false;
				}
			}
		}
			break;
		}

		return isOpened;
	}

	/**
	 * Reads the SIM state from TelephonyManager; every state other than SIM_STATE_READY, such as
	 * absent or locked, counts as not ready.
	 */
	@Override
	public final boolean isSimReady() {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Fetches its own ConnectivityManager from the context, so it works with the context alone.
	 */
	public final boolean isWifiConnected() {
		
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// For dcType 8 and 4 Wi-Fi counts as connected even when it is not the active network;
		// other types require the active network to be a connected Wi-Fi.
		if (dcType == 8 || dcType == 4) {
			NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		} else {
			NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if (activeNetInfo.isConnected()
						&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return true;
				} else {
					logger.info("------active network is not connected!----");
				}
			}
		}
		return false;
	}

	/**
	 * 启动指定链接
	 * 
	 * @param host
	 *            主机
	 * @return 连接是否已经建立
	 */
	private boolean startConfiguredDC(String host) {
		// Starts the WAP feature and, when it is already active, calls the hidden
		// configureNetwork(int, String[]) with {"wap", host}; the result depends only on the
		// feature status, so a failed reflective call is printed and still returns true.
		boolean isOpened = false;
		if (connectivityManager != null) {
			int result = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, this.wapFeature);
			switch (result) {
			case ConnectivityManager.APN_ALREADY_ACTIVE:
				logger.info("------------APN_ALREADY_ACTIVE-----------------");
				String proxyApn = "wap";
				String[] arrayApnHost = { proxyApn, host };

				try {
					Class<?> connectClass = Class.forName("android.net.ConnectivityManager");
					Method someMethods = connectClass.getDeclaredMethod(
							"configureNetwork", int.class, String[].class);
					logger.info(someMethods);
					someMethods.invoke(connectivityManager,
							ConnectivityManager.TYPE_MOBILE, arrayApnHost);

				} catch (Exception e) {
					e.printStackTrace();
				}
				isOpened = true;
				break;
			default:
				isOpened = false;
				break;
			}
		}

		return isOpened;
	}

	/**
	 * 为WAP 网络请求到主机的路由
	 * 
	 * @param host
	 */
	private boolean requestRouteForWap(String host) {
		// Reads the hidden TYPE_MOBILE_WAP constant by reflection, and only when that network is
		// connected resolves host and requests a route to it; a missing constant or any other
		// exception leaves the result false.
		boolean isOpened = false;
		try {

			if (this.connectivityManager != null) {
				Class<?> connectClass = Class.forName("android.net.ConnectivityManager");
				Field netTypeFiled = connectClass.getDeclaredField("TYPE_MOBILE_WAP");
				int networkType = netTypeFiled.getInt(null);

				logger.info("-------is DataConnection open ?---- [ networkType ] : "+ networkType);

				NetworkInfo wapNetInfo = connectivityManager.getNetworkInfo(networkType);

				logger.info("-------is DataConnection open ?---- [ netInfo ] : "+ wapNetInfo.toString());

				if (wapNetInfo != null) {

					logger.warn("-------is DataConnection open ?----[ isConnected ] : "+ wapNetInfo.isConnected());

					if (wapNetInfo.isConnected()) {
						logger.info("-------------lookupHost:::----------" + host);
						// The route is requested on the same reflected network type whose state
						// was checked.
						int wapIp = IpUtils.lookupHost(host);
						isOpened = connectivityManager.requestRouteToHost(networkType,wapIp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOpened;
	}

	/**
	 * 请求提供代理协议链接
	 * 
	 * @param host
	 */
	private boolean requestRouteForHttpProxy(String host) {

		// Same pattern as requestRouteForWap but with the hidden TYPE_MOBILE_HTTPPROXY network
		// type; a missing constant or any failure gives false.
		boolean isOpened = false;

		try {
			if (this.connectivityManager != null) {

				Class<?> connectClass = Class.forName("android.net.ConnectivityManager");
				Field netTypeFiled = connectClass.getDeclaredField("TYPE_MOBILE_HTTPPROXY");
				int networkType = netTypeFiled.getInt(null);

				NetworkInfo httpNetInfo = this.connectivityManager.getNetworkInfo(networkType);
				if (httpNetInfo != null && httpNetInfo.isConnected()) {
					logger.info("-------------------netInfo.isConnected()----------"
							+ httpNetInfo.isConnected());
					logger.info("------------------lookupHost:::----------" + host);

					int httpIp = IpUtils.lookupHost(host);
					isOpened = this.connectivityManager.requestRouteToHost(networkType,httpIp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpened;
	}

	/**
	 * 请求特定网络接口
	 * 
	 * @param host
	 */
	private boolean requestRouteViaInterface(String host) {
		// Succeeds only when the reflected getApType of the mobile network equals "wap" and the
		// network is connected; it then binds sockets to that network's interface through the
		// hidden static Socket.setInterface and returns the route request's result, while any
		// reflective failure gives false.
		boolean isOpened = false;

		try {

			if (this.connectivityManager == null) {
				isOpened = false;
				return isOpened;
			} else {

				// get apn type field
				NetworkInfo mobileNetInfo = this.connectivityManager
						.getNetworkInfo(this.mobileNetworkType);
				String extrInfo = "";

				Class<?> mobileNetInfoClass = Class.forName("android.net.NetworkInfo");
				Method someMethods = mobileNetInfoClass.getMethod("getApType");

				extrInfo = (String) (someMethods.invoke(mobileNetInfo));

				if (TextUtils.equals(this.wapApnThree, extrInfo)
						&& mobileNetInfo.isConnected()) {
					Class<?> netInfoClass = Class.forName("android.net.NetworkInfo");
					Method methodName = netInfoClass.getMethod("getInterfaceName");
					// return String
					String intefaceName = (String) methodName.invoke(mobileNetInfo);
					Class<?> netSocketClass = Class.forName("java.net.Socket");
					Method setBindDcMethod = netSocketClass.getMethod("setInterface", String.class);

					// bind sockets to the interface
					setBindDcMethod.invoke(null, intefaceName);

					int hostEntity = IpUtils.lookupHost(host);
					logger.error("---isConnected------interfaceName------------" + intefaceName);
					logger.error("---isConnected------hostAddress------------" + host);
					// Try request connetion to host
					isOpened = this.connectivityManager.requestRouteToHost(mobileNetworkType, hostEntity);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return isOpened;
	}

	/**
	 * 请求一个匹配的网络连接!
	 */
	private boolean connectViaMatchingNetwork() {

		// Takes the first network for which APNUtils.isMvApnActive is true and returns its
		// connected state; the loop stops at that network even when it is not connected, and with
		// no match the result is false.
		boolean isOpened = false;

		// 过滤掉其他的数据连接手段
		NetworkInfo[] allConnetInfos = connectivityManager.getAllNetworkInfo();
		for (NetworkInfo tempInfo : allConnetInfos) {
			if (tempInfo.getTypeName() == null) {
				continue;
			}

			// On a connected match the interface name is stored in AppConfig.interfaceName, which
			// closeDC's dcType 7 branch reads, and sockets are bound to it; a reflection failure
			// is logged and does not change the result.
			if (APNUtils.isMvApnActive(tempInfo, contentResolver)) {
				isOpened = tempInfo.isConnected();
				if (isOpened) {
					try {
						Class<?> netInfoClass = Class
								.forName("android.net.NetworkInfo");
						Method netMethod = netInfoClass
								.getMethod("getInterfaceName");
						AppConfig.interfaceName = (String) netMethod
								.invoke(tempInfo);
						logger.info(AppConfig.interfaceName);
						Class<?> socketClass = Class.forName("java.net.Socket");
						Method socketMethod = socketClass.getMethod(
								"setInterface", String.class);
						socketMethod.invoke(null,
								AppConfig.interfaceName);
					} catch (Exception e) {
						Logger.logException(e);
					}

				}

				break;
			}
		}

		return isOpened;
	}

	/**
	 * Set in init; used for the airplane-mode and auto-connect settings and by every APNUtils
	 * call.
	 */
	private ContentResolver contentResolver = null;

	/**
	 * Requests the "wap" feature; only when it is already active does it scan all networks for a
	 * result, and any other status or an exception returns false.
	 */
	private boolean openWapFeature() {
		Boolean isOpened = false;
		if (this.connectivityManager != null) {
			int status = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, wapApn);
			logger.info("-------------status--------------" + status);
			switch (status) {
			case ConnectivityManager.APN_ALREADY_ACTIVE:
				try {
					NetworkInfo[] allConnetInfos = this.connectivityManager
							.getAllNetworkInfo();
					for (NetworkInfo tempAllInfo : allConnetInfos) {
						if (TextUtils.equals(wapApn, null)
								&& tempAllInfo.isConnected()) {
							isOpened = true;
							break;
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					isOpened = false;
				}
				break;
			default:
				isOpened = false;
				break;
			}
		}

		return isOpened;
	}

	/**
	 * Requests the HTTP proxy feature and returns true only for APN_ALREADY_ACTIVE; a started
	 * request, an unavailable type, a failure or an exception all return false, the exception
	 * without any log.
	 */
	private boolean openHttpProxyFeature() {
		logger.error("enter startConnectivityImplement");
		Boolean isOpened = false;

		try {
			if (this.connectivityManager != null) {
				int status = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, httpProxyFeature); // enable
																			// http-proxy
																			// feature
				logger.error("-------------status--------------" + status);
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE:
					isOpened = true;
					break;
				case ConnectivityManager.APN_REQUEST_STARTED:
					isOpened = false;
					break;
				case ConnectivityManager.APN_TYPE_NOT_AVAILABLE:
					isOpened = false;
					break;
				case ConnectivityManager.APN_REQUEST_FAILED:
					isOpened = false;
					break;
				default:
					isOpened = false;
					break;
				}
			}
		} catch (Exception ex) {
		}

		return isOpened;
	}

	/**
	 * 打开wap方式访问
	 * 
	 * @return
	 */
	private boolean openWapInterface() {
		// Returns true as soon as the WAP feature is already active; it then asks the hidden
		// getInterfaceName(int, String) for the interface and stores it in
		// AppConfig.interfaceName, and a failure there leaves the stored name unchanged without
		// affecting the result.
		boolean isOpened = false;
		if (connectivityManager != null) {
			int status = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, wapFeature);
			switch (status) {
			case ConnectivityManager.APN_ALREADY_ACTIVE:
				logger.error("------------APN_ALREADY_ACTIVE-----------------");
				isOpened = true;
				String netWorkParameterType = "getInterfaceName";
				try {
					Class<?>[] hostRouteParamClasses = { int.class, String.class };
					Method bindMethod = connectivityManager.getClass().getMethod(
							netWorkParameterType, hostRouteParamClasses);
					Object[] methodArgs = { ConnectivityManager.TYPE_MOBILE,
							wapFeature };
					AppConfig.interfaceName = (String) bindMethod
							.invoke(connectivityManager, methodArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				logger.error("---------------interfaceName :" + AppConfig.interfaceName);
				break;
			default:
				isOpened = false;
				break;
			}
		}

		return isOpened;
	}

	/**
	 * 并接PDP链接
	 * 
	 * @return
	 */
	private boolean bindSocketToPdp() {
		// Returns true only when the WAP feature is already active, the hidden
		// getInterfaceName(String) yields a non-empty name, and the hidden static Socket.bindPDP
		// accepts it; closeDC's dcType 7 branch later calls unbindPDP with the same stored name.
		boolean isOpened = false;
		if (connectivityManager == null) {
			return isOpened;
		}
		int status = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, wapFeature);
		switch (status) {
		case ConnectivityManager.APN_ALREADY_ACTIVE:
			logger.info("------------APN_ALREADY_ACTIVE-----------------");
			String netWorkParameterType = "getInterfaceName";

			// Connect to PDP
			Method bindPDPMethod = null;
			try {
				Class<?>[] netMethodClasses = { String.class };
				Method bindMethod = connectivityManager.getClass()
						.getMethod(netWorkParameterType, netMethodClasses);
				Object[] methodArgs = { wapFeature };
				Object intefaceNameObj = bindMethod.invoke(connectivityManager, methodArgs);
				AppConfig.interfaceName = (String) intefaceNameObj;

				logger.info("socket interfacename : " + AppConfig.interfaceName);
				Class<?> socketClass = Class.forName("java.net.Socket");
				bindPDPMethod = socketClass.getMethod("bindPDP", String.class);

				// An empty or null interface name skips the bind and leaves the result false,
				// though the name is still stored.
				if (AppConfig.interfaceName != null
						&& false == "".equals(AppConfig.interfaceName)) {
					bindPDPMethod.invoke(null, AppConfig.interfaceName);
					isOpened = true;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			break;
		default:
			break;
		}
		return isOpened;
	}

	/**
	 * 关闭 wifi 方法
	 */
	private void closeWifi() {

		// Sets wifiDisabledByApp only when it actually turned Wi-Fi off, which lets closeDC tell a
		// Wi-Fi it disabled from one the user had already switched off.
		logger.info("-------------close wifi-------------");
		if (wifiManager != null) {
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
				wifiDisabledByApp = true;
			}
		}

	}

	/**
	 * 获取Http 代理状态
	 * 
	 * @return
	 */
	private ConnectionStatus getHttpProxyStatus() {

		// Maps the HTTP proxy feature request to ALREADY_ACTIVE, NOT_AVAILABLE or UNKNOWN; a
		// started or failed request and any exception all give UNKNOWN.
		ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;
		try {
			if (this.connectivityManager != null) {
				int status = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
								httpProxyFeature); // enable http-proxy feature
				logger.error("-------------status--------------" + status);
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE: {
					connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
				}
					break;
				case ConnectivityManager.APN_TYPE_NOT_AVAILABLE:
					connectionStatus = ConnectionStatus.NOT_AVAILABLE;
					break;
				case ConnectivityManager.APN_REQUEST_FAILED:
				case ConnectivityManager.APN_REQUEST_STARTED:
				default:
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				}
			}
		} catch (Exception ex) {
		}

		return connectionStatus;
	}

	/**
	 * 通过 Phone.FEATURE_ENABLE_WAP 打开数据连接
	 */
	private ConnectionStatus openFeaturePhone() {

		// The feature name comes from the hidden static FEATURE_ENABLE_WAP field; if the class or
		// field is missing, the exception is printed and UNKNOWN is returned without starting
		// anything.
		ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;
		try {
			if (this.connectivityManager != null) {
				Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
				Field tFiled = phoneClass.getDeclaredField("FEATURE_ENABLE_WAP");
				String feature = (String) tFiled.get(null);

				logger.info("-----open DC----startUsingNetworkFeature ___ [ feature ]: " + feature);

				int status = this.connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, feature);
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE:
					logger.info("-----open DC---- [ status ]: 0");
					connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
					break;
				// A started request is logged and then falls into the failure case, so it also
				// yields UNKNOWN.
				case ConnectivityManager.APN_REQUEST_STARTED:
					logger.info("-----open DC---- [ status ]: 1");
				case ConnectivityManager.APN_REQUEST_FAILED:
				default:
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return connectionStatus;
	}

	/**
	 * 打开Http - Proxy 方式
	 * 
	 * @return
	 */
	private ConnectionStatus openHttpProxyStatus() {

		// Unlike getHttpProxyStatus, an unavailable type also yields UNKNOWN, so only
		// ALREADY_ACTIVE is reported distinctly.
		ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;
		try {

			if (this.connectivityManager != null) {
				int status = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						httpProxyFeature);
				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE: {
					logger.info("--------------------APN_ALREADY_ACTIVE-------------");
					connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
				}
					break;
				case ConnectivityManager.APN_REQUEST_STARTED:
				case ConnectivityManager.APN_REQUEST_FAILED:
				case ConnectivityManager.APN_TYPE_NOT_AVAILABLE:
				default: {
					connectionStatus = ConnectionStatus.UNKNOWN;
				}
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return connectionStatus;
	}

	/**
	 * open to connectivity use Spreadtrum 8810
	 * 
	 * return ConnectionStatus
	 */
	private ConnectionStatus openDcSpreadtrum() {
		// Used by openDC for dcType 19; it starts the "enableWAP" feature and returns
		// ALREADY_ACTIVE only when that feature is already up, otherwise UNKNOWN.
		ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;

		try {
			if (this.connectivityManager != null) {
				int status = this.connectivityManager
						.startUsingNetworkFeature(
								ConnectivityManager.TYPE_MOBILE, wapFeatureFour);

				switch (status) {
				case ConnectivityManager.APN_ALREADY_ACTIVE:
					logger.info(":::::openDC Spreadtrum8810 APN_ALREADY_ACTIVE");
					connectionStatus = ConnectionStatus.ALREADY_ACTIVE;
					break;
				case ConnectivityManager.APN_REQUEST_STARTED:
					logger.info(":::::openDC Spreadtrum8810 APN_REQUEST_STARTED");
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				default:
					connectionStatus = ConnectionStatus.UNKNOWN;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return connectionStatus;
	}

	/**
	 * 读取 persist.sys.wlan.manual.con，为 false 时可自动连接
	 * 
	 * @return
	 */
	private static boolean isWlanManualConnect() {
		// Reads the property through the hidden static SystemProperties.get(String); any value
		// other than exactly "false", or a reflection failure, returns false.
		boolean statusValue = false;

		try {
			String manual_state = "persist.sys.wlan.manual.con";
			String ret_value = "";
			Class<?> pathClass = Class.forName("android.os.SystemProperties");
			Method get_manualconnection_method = pathClass.getMethod("get",
					String.class);
			Object get_Manual_Obj = get_manualconnection_method.invoke(null,
					manual_state);
			ret_value = (String) get_Manual_Obj;

			// if `manual.con` is false then the phone can autoConnect
			if (ret_value != null) {
				if (ret_value.equals("false")) {
					statusValue = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusValue;
	}

	/**
	 * 读取 wlan.manual.connection，未开启手动连接时返回 true
	 * 
	 * @return boolean
	 */
	private static boolean isManualConnectionDisabled() {

		// Calls the hidden SystemProperties.getBoolean with false as the default and inverts the
		// result: an unset property gives false and so returns true, a property set to true
		// returns false, and a reflection failure returns false.
		boolean retParam = false;

		try {

			String prpertyKey = "wlan.manual.connection";
			String methodName = "getBoolean";

			Class<?>[] getMethodParams = { String.class, boolean.class };

			boolean default_strParam = false;

			Class<?> systemPropertyClass = Class
					.forName("android.os.SystemProperties");

			Method getMethod = systemPropertyClass.getMethod(methodName,
					getMethodParams);
			Object[] getMethodArgs = { prpertyKey, default_strParam };
			boolean getRetParam = (Boolean) getMethod.invoke(null,
					getMethodArgs);
			logger.info("---------------------------------" + getRetParam);

			retParam = !getRetParam;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retParam;
	}

	/**
	 * 读取 persist.sys.wlan.autoconnect，为 "0" 时不能自动连接
	 */
	private static boolean isWlanAutoConnect() {
		// Starts from true, so only a property value of exactly "0" disables auto-connect; a
		// missing property or a reflection failure keeps true.
		boolean statusAutoConnect = true;
		try {
			String manual_state = "persist.sys.wlan.autoconnect";
			String ret_value = "";
			Class<?> pathClass = Class.forName("android.os.SystemProperties");
			Method get_manualconnection_method = pathClass.getMethod("get",String.class);
			Object get_Manual_Obj = get_manualconnection_method.invoke(null,manual_state);
			ret_value = (String) get_Manual_Obj;

			if (ret_value != null) {
				if (ret_value.equals("0")) {
					statusAutoConnect = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusAutoConnect;
	}

	/**
	 * 通过 WifiManager.getAutoConnect 获取自动连接状态
	 * 
	 * @return
	 */
	private boolean isWifiAutoConnectEnabled() {

		// Calls the hidden WifiManager.getAutoConnect by reflection; when the method is missing or
		// fails, the default true is returned.
		boolean isOpened = true;
		try {

			Method method = WifiManager.class.getMethod("getAutoConnect");
			Object autoConnectObj = method.invoke(this.wifiManager);
			isOpened = (Boolean) autoConnectObj;
			logger.info("------------------is35PhoneAutoConnect : " + isOpened);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isOpened;
	}

	/**
	 * @return the isAutoConnect
	 */
	public final boolean isAutoConnectEnabled() { 
		// Dispatches on dcType to the setting or property that type uses for Wi-Fi auto-connect;
		// types with no case return true, and each settings lookup falls back to 1, so an absent
		// setting also counts as enabled.
		boolean isAutoConnect = true;

		switch (dcType) {
		case 0: {
			isAutoConnect = isManualConnectionDisabled();
		}
			break;
		case 3: {
			isAutoConnect = isWlanManualConnect();
		}
			break;
		case 4: {
			isAutoConnect = isWlanAutoConnect();
		}
			break;
		// The same System setting is read twice; only its value compared with 1 decides the
		// result.
		case 8: {
			int currntAutoConnect = Settings.System.getInt(contentResolver,
					"wifi_use_auto_connect", 1);
			currntAutoConnect = Settings.System.getInt(contentResolver,
					"wifi_use_auto_connect", 1);
			isAutoConnect = (currntAutoConnect == 1);
		}
			break;
		case 10: {
			int currntAutoConnect = Settings.System.getInt(contentResolver,
					"wifi_auto_connect", 1);
			isAutoConnect = (currntAutoConnect == 1);
		}
			break;
		// The System setting read first is overwritten by the Secure one, so only the Secure value
		// decides the result.
		case 11: {
			int currntAutoConnect = Settings.System.getInt(contentResolver,
					"wifi_auto_connection", 1);
			currntAutoConnect = Settings.Secure.getInt(contentResolver,
					"wifi_auto_connection", 1);
			isAutoConnect = (currntAutoConnect == 1);
		}
			break;
		case 13: {
			int currntAutoConnect = Settings.Secure.getInt(contentResolver,
					"wifi_auto_connect", 1);
			isAutoConnect = (currntAutoConnect == 1);
		}
			break;
		case 15: {
			int currntAutoConnect = Settings.Secure.getInt(contentResolver,
					"connect_networks_automatic", 1);
			isAutoConnect = (currntAutoConnect == 1);
		}
			break;
		case 16: {
			isAutoConnect = isWifiAutoConnectEnabled();
		}
			break;
		default:
			break;
		}

		return isAutoConnect;
	}
}
