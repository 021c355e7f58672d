package com.calnolor.video;

import android.app.Activity;
import android.content.Context;

import com.calnolor.video.engine.VenusEngine;
import com.calnolor.video.player.PlayerCommon;

/**
 * 引擎的Java门面. One per process, made before any activity (the launcher sets startParam on it);
 * AppActivity, the screen the engine draws in, sets appActivity and screenWidth. The native...
 * methods hand events to the engine and may be called from any thread.
 */
public class VenusActivity {
	public static Context appContext = null;
	public static Activity appActivity = null;
	public static int screenWidth = 0;

	private static VenusActivity instance = null;

	public String startParam = null;
	// 引擎的播放器: the engine makes its javaPlayer... calls on it
	public PlayerCommon player = null;

	public static synchronized VenusActivity getInstance() {
		if (instance == null) {
			instance = new VenusActivity();
		}
		return instance;
	}

	public static VenusActivity getInstance(Activity activity) {
		return getInstance();
	}

	public void nativesendevent(int event, int arg1, int arg2) {
		VenusEngine.nativesendevent(event, arg1, arg2);
	}

	public void nativesendeventstring(int event, String text) {
		VenusEngine.nativesendeventstring(event, text);
	}

	// 播放结束后恢复引擎的界面
	public void resetVenusView() {
		VenusEngine.resetVenusView();
	}

	public void javaSetMediaplayerType(int type) {
		VenusEngine.javaSetMediaplayerType(type);
	}
}
