/*
 * Turns Android system events into numbered messages on the Dispatcher. init stores the
 * dispatcher, the context and a ConnectivityManager, starts a call-state listener and registers
 * two broadcast receivers, whose callbacks then post empty messages by event. The data connection
 * itself is left to the system: isDCOpened only reads the active network, and openDC answers on
 * the dispatcher from the airplane-mode setting and that reading. init has to run before any other
 * method, because every callback and query uses the fields it sets.
 */
package com.cmcc.mv.cs.isystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cmcc.mv.cs.controller.Dispatcher;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.port.ISystem;

/**
 * 普通 android 手机的系统实现：数据连接由系统管理，这里只查看当前网络
 */
public class SystemAndroidImpl implements ISystem {
	private static final MyLogger logger = MyLogger.getLogger();
	private static SystemAndroidImpl sInstance = null;
	private Context context = null;
	private Dispatcher mDispatcher = null;
	private ConnectivityManager mConnMgr = null;

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static ISystem getInstance() {
		if (sInstance == null) {
			sInstance = new SystemAndroidImpl();
		}
		return sInstance;
	}

	@Override
	public void init(Dispatcher disp, Context cxt) {
		logger.v("SystemAndroidImpl init() ---> Enter");
		context = cxt;
		mDispatcher = disp;
		mConnMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		// A SecurityException from registering the listener is logged, and init goes on to
		// register the receivers without call-state events.
		try {
			tm.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
		} catch (SecurityException e) {
			logger.e(e);
		}

		IntentFilter iF = new IntentFilter();
		iF.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		iF.addAction(Intent.ACTION_SCREEN_OFF);
		iF.addAction(Intent.ACTION_SCREEN_ON);
		iF.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		cxt.registerReceiver(mSystemIntentReceiver, iF);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media intents carry a file: data URI, and a filter without a data scheme matches no
		// intent that has data, so this line is what lets these actions reach the receiver.
		intentFilter.addDataScheme("file");
		cxt.registerReceiver(mSdcardIntentReceiver, intentFilter);
		logger.v("SystemAndroidImpl init() ---> Exit");
	}

	/**
	 * Maps each known call state to one dispatcher message; any other state value sends nothing.
	 */
	private class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// 2 off-hook, 1 ringing, 0 idle -> 4, 3, 5
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				mDispatcher.sendEmptyMessage(4);
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				mDispatcher.sendEmptyMessage(3);
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				mDispatcher.sendEmptyMessage(5);
			}
		}
	}

	BroadcastReceiver mSystemIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			logger.i("onReceive(), Got Intent: " + action);
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mDispatcher.sendEmptyMessage(12);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mDispatcher.sendEmptyMessage(13);
			} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = audioManager.getRingerMode();
				// The ringer mode is read again here rather than taken from the intent; normal
				// gives 10, and silent or vibrate give 9.
				mDispatcher.sendEmptyMessage(ringerMode == AudioManager.RINGER_MODE_NORMAL ? 10 : 9);
			} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
				mDispatcher.sendEmptyMessage(15);
			}
		}
	};

	BroadcastReceiver mSdcardIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			logger.i("onReceive(), Got Intent: " + action);
			// For both removal and mount, Utils.changeStore runs before the message is posted, so
			// the store is already switched when the dispatcher sees 6 or 7.
			if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				Utils.changeStore(context);
				mDispatcher.sendEmptyMessage(6);
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				Utils.changeStore(context);
				mDispatcher.sendEmptyMessage(7);
			}
		}
	};

	@Override
	public boolean isDCOpened() {
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// closed.
		NetworkInfo net = mConnMgr.getActiveNetworkInfo();
		return net != null && net.isConnected();
	}

	/**
	 * Answers on the dispatcher: 1 when a network is up, else 2 with the reason 3 airplane mode
	 * or 2 unavailable.
	 */
	@Override
	public void openDC() {
		// A missing airplane-mode setting reads as 0, meaning off. In airplane mode the dispatcher
		// gets what 2 with obj 3 after 500 ms; with no connected network it gets what 2 with obj 2
		// after 500 ms; otherwise it gets 1 at once.
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
			mDispatcher.sendMessageDelayed(mDispatcher.obtainMessage(2, 3), 500);
		} else if (!isDCOpened()) {
			mDispatcher.sendMessageDelayed(mDispatcher.obtainMessage(2, 2), 500);
		} else {
			mDispatcher.sendEmptyMessage(1);
		}
	}

	@Override
	public void exitMobileVideoApplication() {
		// Only raises the global IS_EXITING flag.
		GlobalSetting.IS_EXITING = true;
	}
}
