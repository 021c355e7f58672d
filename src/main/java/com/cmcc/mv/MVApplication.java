/*
 * Sets up the process-wide application object that other code reaches through getInstance, and at
 * startup fills the static AppConfig settings from a properties map, stored settings, the device
 * UA and the telephony and network state. onCreate runs the steps in order: read properties,
 * choose render settings, apply per-UA sysType overrides, extract the player library when its
 * version changes, then load network, proxy and timeout settings. canDeleteUpdates is set during
 * onCreate and read later by clearUpdateFiles. The cache map is held here for callers to share
 * through setCache and getCache.
 */
package com.cmcc.mv;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cmcc.mv.cs.network.NetworkUtils;
import com.cmcc.mv.cs.controller.AppConfig;
import com.cmcc.mv.cs.controller.IpUtils;
import com.cmcc.mv.cs.controller.Logger;
import com.cmcc.mv.cs.controller.SettingsStore;
import com.cmcc.mv.cs.service.ServiceHelper;
import com.cmcc.mv.cs.impl.ServiceHelperFactory;
import com.cmcc.mv.cs.isystem.SystemConnectivityManager;
import com.cmcc.mv.ui.other.LyricTextUtils;
import com.cmcc.mv.ui.other.UapXmlParser;

import java.io.File;
import java.util.HashMap;

public class MVApplication extends Application {

	private static MVApplication instance = null;

	private Logger logger = Logger.getInstance();
	private HashMap cache = null;
	
	private boolean canDeleteUpdates = false;

	/**
	 * Records itself as the singleton, so once the framework has built the application,
	 * getInstance returns that same object.
	 */
	public MVApplication() {
		instance = this;
	}

	public static MVApplication getInstance() {
		if (null == instance) {
			instance = new MVApplication();
		}
		return instance;
	}

	/**
	 * When no map has been set, each call returns a new empty map that is not kept, so entries put
	 * into it are not shared until setCache installs one.
	 */
	public final HashMap getCache() {
		if (null != cache) {
			return cache;
		} else {
			return new HashMap();
		}
	}
	
	public final void clearCache(String p) {
		logger.info(">>>>>clear map>>>>>>" + p);
		logger.info(">>>>>clear map>>>>>>");
		if (null != cache && !cache.isEmpty()) {
			cache.clear();
		}
	}

	public final void setCache(HashMap cache) {
		this.cache = cache;
	}

	public final ServiceHelper getServiceHelper() {
		
		return ServiceHelperFactory.create(this);
	}
	
	/**
	 * Deletes only .apk and .upk files directly inside updateDir, and only after onCreate has set
	 * canDeleteUpdates.
	 */
	public final void clearUpdateFiles(){
		logger.info("=doClearUpdateFile APK OR UPK=======isCanDelete : "+canDeleteUpdates);
		if(canDeleteUpdates && !AppConfig.updateDir.equals("")){
			File playlistFile = new File(AppConfig.updateDir);
			if(playlistFile.exists()){
				for(File f : playlistFile.listFiles()){
					if(f.getName().endsWith(".apk") || f.getName().endsWith(".upk")){
						f.delete();
					}
				}
			}
		}
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.verbose("MVApplication onCreate() ---> Enter");
		
		HashMap getProp = LyricTextUtils.loadProperties();
		AppConfig.channelId = (String) getProp.get("channelid");
		// These keys must be present and numeric: Integer.valueOf throws on a null or non-numeric
		// value, which would abort onCreate.
		int playerProvider = Integer.valueOf((String)getProp.get("playerProvider"));
		int playerType = Integer.valueOf((String)getProp.get("playerType"));
		String ua = (String) getProp.get("UA");
		int sysType = Integer.valueOf((String)getProp.get("sysType"));
		AppConfig.internalSdType = Integer.valueOf((String)getProp.get("internalSDType"));
		boolean outside = ((String)getProp.get("outside")).equals("true");
		String rendertype = (String)getProp.get("rendertype");
		String format = (String)getProp.get("format");
		String pixelformat = (String)getProp.get("pixelformat");
		
		AppConfig.propUa = ua;
		// The properties UA is used only when no device UA has been set yet.
		if (null == AppConfig.deviceUa) {
			LyricTextUtils.initUa(AppConfig.propUa);
		}
		AppConfig.sysType = sysType;
		
		boolean hasFindPLibPath = false;
		// Types 1 and 2 look up a player library, and the else branch copies render settings from
		// the properties. Example: with playerType 4 the else branch copies them, then
		// hasFindPLibPath is still false and 4 != 3, so the fallback below overwrites them; only
		// type 3 keeps the property values.
		if (playerType == 1) {
			hasFindPLibPath = LyricTextUtils.findPlayerLib("oms");
		} else if (playerType == 2) {
			hasFindPLibPath = LyricTextUtils.findPlayerLib("android");
		} else {
			AppConfig.renderType = rendertype;
			AppConfig.format = format;
			AppConfig.pixelFormat = pixelformat;
			AppConfig.outside = outside;
		}
		if (!hasFindPLibPath && playerType != 3) {
			// One UA gets the overlay settings; every other device gets the canvas defaults.
			if (null != AppConfig.deviceUa && AppConfig.deviceUa.contains("SAMSUNG_GT-I7680_TD") == true) {
				AppConfig.renderType = "OVERLAY_OMAP3";
				AppConfig.format = "OVERLAY_FORMAT_YCbYCr_422_I";
				AppConfig.pixelFormat = null;
				AppConfig.outside = false;
			} else {
				AppConfig.renderType = "CANVAS";
				AppConfig.format = null;
				AppConfig.pixelFormat = "RGB565";
				AppConfig.outside = true;
			}
		}
		
			// per-device system type overrides
			if (null != AppConfig.deviceUa) {
				// An exact match on one of these UA strings forces sysType. The SDK check runs
				// only when no UA matches and sysType is still 1.
				if ("samsung_gt-i9108_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-i9228_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-s5820_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-i9018_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-i9008l_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-s5368_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-i8250_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-s7508_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-s6108_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-i9050_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-i9198_android".equals(AppConfig.deviceUa)
						|| "samsung_gt-s6358_android".equals(AppConfig.deviceUa)) {
					AppConfig.sysType = 5;
				} else if ("lenovo_s2-38at0_android".equals(AppConfig.deviceUa)) {
					AppConfig.sysType = 7;
				} else if ("lenovo_a698t_android".equals(AppConfig.deviceUa)
						|| "zte_u970_android".equals(AppConfig.deviceUa)
						|| "zte_u930_android".equals(AppConfig.deviceUa)
						|| "huawei_t8830_android".equals(AppConfig.deviceUa)
						|| "hisense_t96_android".equals(AppConfig.deviceUa)
						|| "huawei_t9200_android".equals(AppConfig.deviceUa)
						|| "huawei_t8808d_android".equals(AppConfig.deviceUa)
						|| "huawei_t8620_android".equals(AppConfig.deviceUa)
						|| "acer_at390_android".equals(AppConfig.deviceUa)) {
					AppConfig.sysType = 9;
				} else if ("motorola_mt917_android".equals(AppConfig.deviceUa)) {
					AppConfig.sysType = 3;
				} else if(AppConfig.sysType == 1 && Integer.parseInt(Build.VERSION.SDK) > 13){
					AppConfig.sysType = 17;
				}
			}
		
			AppConfig.setPlayerProvider(playerProvider);
		
		logger.debug("--v_rendertype--" + AppConfig.renderType + "---v_format--" + AppConfig.format + "------ v_pixelformat --- "+ 
				AppConfig.pixelFormat +"-----outside----" + AppConfig.outside + "-----internalSDType----" + AppConfig.internalSdType);
		// iCurVer is read before setCurrentLibVersion, so the version comparison below uses the
		// previously stored version.
		String iCurVer = SettingsStore.getInstance(this).getCurrentLibVersion();
		boolean isDestroy = SettingsStore.getInstance(this).isLibExtracted();
		String pLibPathVer = LyricTextUtils.getPlayerLibVersion();
		if (null != pLibPathVer) {
			// The library is extracted again when its version differs from the stored one,
			// ignoring case, or when no extraction has been recorded.
			if (!iCurVer.equalsIgnoreCase(pLibPathVer) || !isDestroy) {
				SettingsStore.getInstance(this).setCurrentLibVersion(pLibPathVer);
				LyricTextUtils.extractLib("libPELib.zip");	
				SettingsStore.getInstance(this).markLibExtracted();
			}
			// This is a plain string comparison, not a numeric one. For example,
			// "10".compareTo("9") is negative, so moving from version 9 to 10 leaves
			// canDeleteUpdates false.
			if (pLibPathVer.compareTo(iCurVer) >= 0) {
				canDeleteUpdates = true;
			}
		}
			
			IpUtils.init(this);
			TelephonyManager telManager = (TelephonyManager) MVApplication.getInstance().getSystemService(
					Context.TELEPHONY_SERVICE);

			AppConfig.trafficRecord = SettingsStore.getInstance(this).getTrafficRecord();

			AppConfig.mdn = SettingsStore.getInstance(this).getMdn();
			// subscriberId is only overwritten when the SIM is ready and returns a non-empty
			// value; otherwise it keeps its earlier value.
			if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				String subscrid = telManager.getSubscriberId();
				if (null != subscrid && !"".equals(subscrid)) {
					AppConfig.subscriberId = subscrid;
				}
			}

			if (SettingsStore.getInstance(this).isFastWlan()) {
				// A query-string fragment chosen from the stored fast-WLAN flag.
				AppConfig.wlanSpeedParam = "&wlanSpeed=1";
			} else {
				AppConfig.wlanSpeedParam = "&wlanSpeed=2";
			}
			NetworkUtils networkUtils = NetworkUtils.getInstance(MVApplication.getInstance());
			if (networkUtils.isMobileNetwork()) {
				// 1 means the active network is mobile; 0 covers every other case.
				AppConfig.networkType = 1;
			} else {
				AppConfig.networkType = 0;
			}
			// Any failure while parsing is ignored, and uapProfile keeps whatever value it already
			// had.
			try {
				String cddUrl = SettingsStore.getInstance(this).getCddUrl();
				UapXmlParser xmlPaserUap = new UapXmlParser(AppConfig.uapProfilePath);
				AppConfig.uapProfile = xmlPaserUap.parse(cddUrl);

			} catch (Exception e) {

			}

			AppConfig.proxyHost = SettingsStore.getInstance(this).getProxyHost();
			String proxyPort = SettingsStore.getInstance(this).getProxyPort();
			// The port is set only when a non-empty value is stored; a non-numeric value makes
			// Integer.valueOf throw.
			if (null != proxyPort && !"".equals(proxyPort)) {
				AppConfig.proxyPort = Integer.valueOf(proxyPort);
			}

			// 设置SOCKET超时时间
			String strSocketTimeout = SettingsStore.getInstance(this).getSocketTimeout();
			// Null, empty and "0" leave the existing socketTimeout unchanged.
			if (strSocketTimeout != null && !"0".equals(strSocketTimeout) && !"".equals(strSocketTimeout) ) {
				AppConfig.socketTimeout = Integer.valueOf(strSocketTimeout);
			}
			SystemConnectivityManager sysManager = SystemConnectivityManager.getInstance();
			// Runs after the proxy and timeout settings are loaded.
			sysManager.init(MVApplication.getInstance());

			logger.debug("...---...--->>>>> UA = "+AppConfig.deviceUa);
			logger.debug("...---...--->>>>> ChannelID = "+AppConfig.channelId);
		
		

	}

}
