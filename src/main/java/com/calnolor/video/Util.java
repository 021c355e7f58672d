/*
 * Shell helpers for the engine: debug logging under one tag, a lowercase
 * manufacturer_model_android device string, the SDK level, and a launch intent that is held until
 * the engine asks for it.
 */
package com.calnolor.video;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calnolor.video.engine.VenusEngine;

/**
 * 引擎外壳的工具函数: log, device id, and the launch intent kept for the engine.
 */
public class Util {
	private static final String TAG = "Venus";
	private static Intent intentData = null;

	public static void Trace(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	// 设备标识, 如 samsung_gt-i9158p_android
	public static String getUserAgent() {
		return (Build.MANUFACTURER + "_" + Build.MODEL + "_android").toLowerCase();
	}

	public static int GetSDK() {
		return Build.VERSION.SDK_INT;
	}

	// 保存启动intent
	public static synchronized void SetIntentData(Intent intent) {
		intentData = intent;
	}

	// 把保存的启动intent的数据交给引擎
	public static synchronized void executeIntentData() {
		if (intentData != null && intentData.getData() != null) {
			VenusEngine.executeIntent(intentData.getDataString());
		}
		// The stored intent is cleared even when it has no data, so each stored intent reaches the
		// engine at most once.
		intentData = null;
	}
}
