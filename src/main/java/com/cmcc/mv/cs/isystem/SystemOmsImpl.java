/*
 * Forwards call, screen, ringer, airplane-mode and storage events to a Dispatcher and brings up a
 * mobile data connection on request. init picks the feature name (wap or internet) from
 * GlobalSetting and registers the listeners. openDC requests that feature and hands off to the
 * handler, which polls isWapConnected until it succeeds or runs out of retries. A network counts
 * only if its APN row in the telephony carriers table has one of two fixed proxy addresses on port
 * 80. When that network is connected, its interface name is stored in GlobalSetting and passed to
 * Socket through reflection.
 */
package com.cmcc.mv.cs.isystem;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cmcc.mv.cs.controller.Dispatcher;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.port.ISystem;

import java.lang.reflect.Method;

/**
 * 通过 APN 代理配置判断 wap 连接的系统实现
 */

public class SystemOmsImpl implements ISystem {
	private static final MyLogger logger = MyLogger.getLogger();
	/**
	 * Content provider table of configured APNs, which checkProxy queries by type and APN name.
	 */
	private final static Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	
	private static SystemOmsImpl sInstance = null;
	private Context context = null;
	private Dispatcher mDispatcher = null;
	private TelephonyManager mTelephonyManager = null;
	private PhoneListener mPhoneStatusListener = null;
	private ConnectivityManager connectM = null;
	private int currentTimes = 1;
	private ContentResolver resolver = null;
	/**
	 * Return codes of startUsingNetworkFeature that openDC handles explicitly; openDC treats every
	 * other code as a request still in progress.
	 */
	private static final int APN_ALREADY_ACTIVE = 0; //0, already active and ready to use
	private static final int APN_TYPE_NOT_AVAILABLE = 2;//2, currently is not available
	/**
	 * 连接重试的次数
	 */
	private static final int CONNECT_TIMES = 100;

	private SystemOmsImpl() {

	}

	/**
	 * Creates the instance on the first call and reuses it afterwards; the handler field is
	 * created with it, on the thread of that first call.
	 */
	public static ISystem getInstance() {
		if (sInstance == null) {
			sInstance = new SystemOmsImpl();
		}
		return sInstance;
	}

	@Override
	public void init(Dispatcher disp, Context cxt) {
		logger.v("SystemControllerImpl() ---> Enter");
		context = cxt;
		mDispatcher = disp;
		resolver = context.getContentResolver();

		// apType is the feature string that openDC passes to startUsingNetworkFeature; 0 selects
		// wap and any other value selects internet.
		if (GlobalSetting.CONNECTION_THROUGH == 0) { // wap
			GlobalSetting.apType = "wap";
		} else { // internet
			GlobalSetting.apType = "internet";
		}

		mPhoneStatusListener = new PhoneListener();
		mTelephonyManager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStatusListener, PhoneStateListener.LISTEN_CALL_STATE);

		connectM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		IntentFilter iF = new IntentFilter();
		iF.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		iF.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
		iF.addAction(Intent.ACTION_SCREEN_OFF);
		iF.addAction(Intent.ACTION_SCREEN_ON);
		iF.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		cxt.registerReceiver(mSystemIntentReceiver, iF);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI; without this scheme the filter would not match them.
		intentFilter.addDataScheme("file");
		cxt.registerReceiver(mSdcardIntentReceiver, intentFilter);
		logger.v("SystemControllerImpl() ---> Exit");
	}

	private class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// These are the TelephonyManager call states: 2 off-hook, 1 ringing and 0 idle; other
			// values are ignored.
			switch (state) {
			case 2:
				mDispatcher.sendMessage(mDispatcher.obtainMessage(4));
				break;

			case 1:
				mDispatcher.sendMessage(mDispatcher.obtainMessage(3));

				break;

			case 0:
				mDispatcher.sendMessage(mDispatcher.obtainMessage(5));
				break;
			}
		}
	}

	/**
	 * 判断wap是否打开
	 */
	@Override
	public boolean isDCOpened() {
		// Has the side effects of isWapConnected, including the reflective socket binding when a
		// proxied network is connected.
		return isWapConnected();
	}

	BroadcastReceiver mSystemIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			logger.i("onReceive(), Got Intent: " + action);

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				mDispatcher.sendEmptyMessage(12);
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				mDispatcher.sendEmptyMessage(13);
			} else if (action.equalsIgnoreCase(AudioManager.RINGER_MODE_CHANGED_ACTION) || action.equalsIgnoreCase(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = audioManager.getRingerMode();
				// Vibrate is grouped with silent, so only normal ringer mode sends 10.
				boolean mSilent = (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE);
				if (!mSilent) {
					mDispatcher.sendEmptyMessage(10);
				} else {
					mDispatcher.sendEmptyMessage(9);
				}
			} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
				logger.e("----in----airmode----ds-f-sdf-sd-f-sd-f----");
				// Forwarded as code 15 without reading whether airplane mode is now on or off.
				mDispatcher.sendEmptyMessage(15);
			}
		}
	};

	BroadcastReceiver mSdcardIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			logger.i("onReceive(), Got Intent: " + action);

			if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT) || action.equalsIgnoreCase("android.intent.action.MEDIA_KILL_ALL") || action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
				// changeStore runs before the message is queued, so the dispatcher sees the
				// switched store for both 6 and 7.
				Utils.changeStore(context);
				mDispatcher.sendEmptyMessage(6);
			} else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
				Utils.changeStore(context);
				mDispatcher.sendEmptyMessage(7);
			}
		}
	};

	/**
	 * 查找第一个使用 wap 代理的网络，返回其连接状态；已连接时把该网络的接口名绑定到 Socket
	 */
	private boolean isWapConnected() {
		// connectM is not null-checked here, so init must have run. Only the first network whose
		// APN passes checkProxy is used: its isConnected decides the result, and later networks
		// are not examined.
		NetworkInfo[] arrInfo = connectM.getAllNetworkInfo();
		int len = arrInfo.length;
		boolean bConn = false;

		for (int i = 0; i < len; i++) {
			NetworkInfo ni = arrInfo[i];
			String sTypeName = ni.getTypeName();
			// Entries without a type name are skipped before any APN lookup.
			if (sTypeName == null) {
				continue;
			}

			if (checkProxy(ni)) {
				bConn = ni.isConnected();
				if (bConn) {
					try {
						// getInterfaceName and a static Socket.setInterface are found by
						// reflection. If either is missing or throws, the exception is logged and
						// true is still returned. LOCAL_PARAM_SOCKET_NAME keeps the last value it
						// was given.
						Method method1 = Class.forName("android.net.NetworkInfo").getMethod("getInterfaceName", new Class[] {});
						GlobalSetting.LOCAL_PARAM_SOCKET_NAME = (String) method1.invoke(ni, new Object[] {});
						logger.e(GlobalSetting.LOCAL_PARAM_SOCKET_NAME);
						Method method2 = Class.forName("java.net.Socket").getMethod("setInterface", new Class[] {String.class});
						// A null target makes this a static call, so the name is set on the Socket
						// class, not on any one socket.
						method2.invoke(null, new Object[] { GlobalSetting.LOCAL_PARAM_SOCKET_NAME });
					} catch (Exception e) {
						logger.e(e);
					}
				}

				return bConn;
			}
		}

		return false;
	}

	/**
	 * The APN name comes from getExtraInfo and the type from a reflective getApType. If either is
	 * null, including when the reflection throws, no query runs and the result is false.
	 */
	private boolean checkProxy(NetworkInfo ni) {
		boolean result = false;
		String apnName = ni.getExtraInfo();
		String apnType = null;
		try {
			Method method1 = Class.forName("android.net.NetworkInfo").getMethod("getApType", new Class[] {});
			apnType = (String) method1.invoke(ni, new Object[] {});
		} catch (Exception e) {
			logger.e(e);
		}
		if (apnName != null && apnType != null) {
			String where = "(type = ? ) AND ( apn = ? )";
			final String[] PROJECTION = new String[] { "type", "apn", "proxy", "port", "mcc", "mnc" };

			// Rows must match both type and APN name; several may match, and the first with a
			// matching proxy and port ends the loop.
			Cursor cursor = resolver.query(APN_TABLE_URI, PROJECTION, where, new String[] { apnType, apnName }, null);
			try {

				if (cursor != null) {
					while (cursor.moveToNext()) {

						String type = cursor.getString(0);
						String apn = cursor.getString(1);
						String proxy = cursor.getString(2);
						String port = cursor.getString(3);
						String mcc = cursor.getString(4);
						String mnc = cursor.getString(5);
						logger.i("-----find-----");
						// The proxy is compared as text, so both the plain and zero-padded dotted
						// spellings are listed; the port must be exactly the string "80".
						if (("10.0.0.172".equals(proxy) || "010.000.000.172".equals(proxy)) && "80".equals(port)) {
							logger.e("info:" + apn + "--" + type + "--" + proxy + "----" + port + "--" + mcc + "--" + mnc);
							result = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.e(e);
			} finally {
				// Closed in finally so an exception while reading rows does not leave the cursor
				// open.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	class ApnNode {
		String type;
		String apn;
	}

	@Override
	public void openDC() {
		// Starting at 0 allows checks with the counter at 0 through 101, up to 102 checks. On the
		// delayed path that is about 2 s + 101 × 300 ms = 32.3 s.
		currentTimes = 0;
		logger.d("------open----open----open-----");

		if (isAirplaneModeOn()) {
			handler.sendEmptyMessage(3);
		} else {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// An ISO that is empty after trimming is treated like a missing SIM.
			if (telManager.getSimCountryIso() == null
					|| "".equals(telManager.getSimCountryIso().trim())) {
				handler.sendEmptyMessage(4);
			} else {
				logger.d("startUsingNetworkFeature " + GlobalSetting.apType);
				int result = connectM.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, GlobalSetting.apType);
				logger.d("wap connect = " + result);
				switch (result) {
				case APN_ALREADY_ACTIVE:
					logger.d("APN_ALREADY_ACTIVE");
					// 相同的apn已经存在，直接检查网络是否可以用
					handler.sendEmptyMessage(1);		//0, already active and ready to use
					break;
				case APN_TYPE_NOT_AVAILABLE:
					logger.d("APN_TYPE_NOT_AVAILABLE");
					handler.sendEmptyMessage(5); //2, currently is not available
					break;
				default:
					handler.sendEmptyMessageDelayed(1, 2000); //连通网络需要时间
					break;
				}
			}
		}
	}

	boolean isAirplaneModeOn() {
		// A missing setting is read as 0, which counts as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	// 1: 检查连接 2: 连接成功 3: 飞行模式 4: 无sim卡 5: 超时或不可用
	Handler handler = new Handler() {
		// Code 1 polls and reschedules itself, and 2 reports success as dispatcher what 1. Codes
		// 3, 4 and 5 send dispatcher what 2 after 500 ms, with obj 3, 1 or 2 for airplane mode, no
		// SIM, and timeout or unavailable.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				logger.i("----connecting------");
				if (isWapConnected()) {
					handler.sendEmptyMessage(2);
				} else {
					if (currentTimes > CONNECT_TIMES) {
						logger.i("-----times---is----out-----");
						handler.sendEmptyMessage(5);
					} else {
						logger.i("-----times---in----retry------");
						handler.sendEmptyMessageDelayed(1, 300);
					}
				}
				// The counter goes up after the decision, so a check that sees 101 gives up;
				// openDC resets it for the next attempt.
				currentTimes++;

			} else if (msg.what == 2) {
				logger.i("---connect----success------");
				mDispatcher
						.sendEmptyMessage(1);

			} else if (msg.what == 3) {
				logger.i("----connect----fail-------");
				mDispatcher
						.sendMessageDelayed(mDispatcher.obtainMessage(2,
								3), 500);

			} else if (msg.what == 4) {
				mDispatcher.sendMessageDelayed(mDispatcher.obtainMessage(2, 1),
						500);

			} else if (msg.what == 5) {
				mDispatcher.sendMessageDelayed(mDispatcher
						.obtainMessage(2, 2), 500);

			}
		};
	};

	/**
	 * Only raises the global IS_EXITING flag; nothing registered in init is undone here.
	 */
	@Override
	public void exitMobileVideoApplication() {
		GlobalSetting.IS_EXITING = true;
	}

}
