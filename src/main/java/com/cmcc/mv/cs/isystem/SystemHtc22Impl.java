/*
 * Bridges Android system events and a polled data-connection request to a Dispatcher. init must
 * run first: it stores the context and dispatcher, looks up the connectivity and telephony
 * services, and registers a call-state listener and two broadcast receivers. These turn call,
 * screen, ringer and storage changes into dispatcher message codes. openDC checks airplane mode
 * and the SIM and turns off an active Wi-Fi link, then hands off to the inner handler, which keeps
 * asking isWapConnected until it succeeds or runs out of retries. currentTimes is the retry
 * counter shared by openDC and the handler.
 */
package com.cmcc.mv.cs.isystem;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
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

/**
 * 通过 enableHTTPPROXY 网络特性开启 wap 连接的系统实现
 */

public class SystemHtc22Impl implements ISystem {
	private static final MyLogger logger = MyLogger.getLogger();
	private static SystemHtc22Impl sInstance = null;
	public static final Uri APN_TABLE_URI = Uri
			.parse("content://telephony/carriers");
	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	private Context context = null;
	private Dispatcher mDispatcher = null;
	private TelephonyManager mTelephonyManager = null;
	private PhoneListener mPhoneStatusListener = null;
	private BroadcastReceiver mSystemIntentReceiver = null;
	private ConnectivityManager mConnMgr = null;
	boolean mAbanndonConnectivity;
	private ContentResolver resolver = null;

	/**
	 * 连接重试的次数
	 */
	private static final int CONNECT_TIMES = 100;

	/**
	 * id用于获取网络
	 */
	private final String FEATURE_ENABLE_HTTPPROXY = "enableHTTPPROXY";
	
	/**
	 * 轮询检查是否连接的次数
	 */
	private int currentTimes = 1;

	public SystemHtc22Impl() {

	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; the handler
	 * field is created with it, so it uses the looper of the thread that makes that first call.
	 */
	public static ISystem getInstance() {
		if (sInstance == null) {
			sInstance = new SystemHtc22Impl();
		}
		return sInstance;
	}

	/**
	 * Other methods read the dispatcher, context and service fields set here; only isWapConnected
	 * checks for a missing connectivity manager, returning false.
	 */
	@Override
	public void init(Dispatcher disp, Context cxt) {
		logger.v("SystemControllerImpl() ---> Enter");
		context = cxt;
		mDispatcher = disp;
		resolver = cxt.getContentResolver();
		mConnMgr = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		mPhoneStatusListener = new PhoneListener();
		mTelephonyManager = (TelephonyManager) cxt
				.getSystemService(Context.TELEPHONY_SERVICE);

		mTelephonyManager.listen(mPhoneStatusListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		IntentFilter iF = new IntentFilter();
		iF.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		iF.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
		iF.addAction(Intent.ACTION_SCREEN_OFF);
		iF.addAction(Intent.ACTION_SCREEN_ON);
		cxt.registerReceiver(mSystemIntentReceiver1, iF);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, and a filter with no data scheme does not match
		// intents that have data, so these actions would not arrive without this line.
		intentFilter.addDataScheme("file");
		cxt.registerReceiver(mSdcardIntentReceiver, intentFilter);

		logger.v("SystemControllerImpl() ---> Exit");
	}

	private class PhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			// These are the TelephonyManager call states: 2 off-hook, 1 ringing and 0 idle; each
			// is forwarded as its own dispatcher code, and any other value is ignored.
			switch (state) {
			case 2:
				mDispatcher.sendMessage(mDispatcher
						.obtainMessage(4));
				break;

			case 1:
				mDispatcher.sendMessage(mDispatcher
						.obtainMessage(3));

				break;

			case 0:
				mDispatcher.sendMessage(mDispatcher
						.obtainMessage(5));
				break;
			}

		}

	}

	BroadcastReceiver mSystemIntentReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			logger.i("onReceive(), Got Intent: " + action);

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				mDispatcher.sendEmptyMessage(12);
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				mDispatcher.sendEmptyMessage(13);
			} else if (action
					.equalsIgnoreCase(AudioManager.RINGER_MODE_CHANGED_ACTION)
					|| action
							.equalsIgnoreCase(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)) {
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = audioManager.getRingerMode();
				// Vibrate counts as silent, so only normal ringer mode sends 10; silent or vibrate
				// sends 9.
				boolean mSilent = (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE);
				if (!mSilent) {
					mDispatcher
							.sendEmptyMessage(10);
				} else {
					mDispatcher
							.sendEmptyMessage(9);
				}
			}
		}

	};

	BroadcastReceiver mSdcardIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			logger.i("onReceive(), Got Intent: " + action);

			if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)
					|| action.equalsIgnoreCase("android.intent.action.MEDIA_KILL_ALL")
					|| action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
				// Utils.changeStore runs before the message is queued, so the storage change is
				// done by the time the dispatcher handles 6 or 7.
				Utils.changeStore(context);
				 mDispatcher.sendEmptyMessage(6);
			} else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
				Utils.changeStore(context);
				 mDispatcher.sendEmptyMessage(7);
			}
		}

	};

	/**
	 * Each call asks the connectivity manager to start the enableHTTPPROXY feature on network type
	 * 0 (TYPE_MOBILE), so every check is also a request. Only status 0 counts as connected; any
	 * other status, a missing manager or a thrown exception yields false.
	 */
	public boolean isWapConnected() {
		logger.d("enter startConnectivityImplement");
		int status;
		Boolean bResult = false;
		try {
			if (mConnMgr != null) {
				status = mConnMgr.startUsingNetworkFeature(0,
						"enableHTTPPROXY");
				logger.d("-------------status--------------" + status);

				switch (status) {
				case 0:
					bResult = true;
					break;
				case 1:
					bResult = false;
					break;
				case 2:
					bResult = false;
					break;
				case 3:
					bResult = false;
					break;
				default:
					bResult = false;
					break;
				}
			}
		} catch (Exception e) {

		}
		return bResult;
	}

	/**
	 * Delegates to isWapConnected, so this query also issues a startUsingNetworkFeature request.
	 */
	@Override
	public boolean isDCOpened() {
		logger.v("isDCOpened() ---> Enter");
		boolean mIsOpened = false;
		 boolean isWapOpened = isWapConnected();
		if (isWapOpened) {
			logger.i("isDCOpened()--wap---is---connected--->");
			mIsOpened = true;
		} else {
			logger.i("isDCOpened()--wap---not---connected->");
			mIsOpened = false;
		}
		return mIsOpened;
	}

	/**
	 * A missing setting is read as 0, which counts as off.
	 */
	boolean isAirplaneModeOn() {
		return Settings.System.getInt(resolver,
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	boolean mConnectResult;

	/**
	 * Checks run in order: airplane mode (handler code 3), then an empty SIM country ISO (code 4).
	 * Otherwise Wi-Fi is switched off and the first connection check is scheduled.
	 */
	@Override
	public void openDC() {
		logger.d("openDC---Enter---");
		// Resetting to 1 gives each call a fresh retry budget. The check that sees 101 is the
		// last, so one attempt makes up to 101 checks, about 2 s + 100 × 300 ms = 32 s.
		currentTimes = 1;
		if (isAirplaneModeOn()) {
			handler.sendEmptyMessage(3);
		} else if ((mTelephonyManager != null
				&& mTelephonyManager.getSimCountryIso() == null) || "".equals(mTelephonyManager
				.getSimCountryIso().trim())) {
			handler.sendEmptyMessage(4);

		} else {
			// 打开wap前检查当前是否为wifi，如果是则关闭
			NetworkInfo net = mConnMgr.getActiveNetworkInfo();
			if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI) {
				// 关闭掉wifi
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				wifi.setWifiEnabled(false);
			}
			handler.sendEmptyMessageDelayed(1, 2000);//2秒后，后续步骤	 
		}
	}

	// 1: 检查连接 2: 连接成功 3: 飞行模式 4: 无sim卡 5: 超时
	Handler handler = new Handler() {
		// Runs on the handler's looper. Code 1 polls and reschedules itself, and 2 reports success
		// as dispatcher what 1. Codes 3, 4 and 5 report failure as dispatcher what 2 after 500 ms,
		// with obj 3, 1 or 2 telling airplane mode, no SIM and timeout apart.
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
						handler.sendEmptyMessageDelayed(1, 300);//300毫秒后，进行下一次检测。
					}
				}
				// The counter goes up after the decision, so a check that sees 101 gives up. It
				// also goes up on success, and openDC resets it before the next attempt.
				currentTimes++;

			} else if (msg.what == 2) {
				logger.i("---connect----success------");
				mDispatcher
						.sendEmptyMessage(1);

			} else if (msg.what == 3) {
				logger.i("----connect----fail-------");
				mDispatcher.sendMessageDelayed(mDispatcher
						.obtainMessage(2, 3), 500);

			} else if (msg.what == 4) {
				mDispatcher.sendMessageDelayed(mDispatcher
						.obtainMessage(2, 1), 500);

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
