/*
 * Hosts the screen the engine draws in. onCreate records this activity in shared static fields,
 * resets the engine's service cache, creates the call and system-player observers, registers the
 * phone-call receiver and sets up Dolby. It then shows the view that VenusEngine.start returns and
 * lays an IxveVikObserver player over the content area. A new intent restarts the engine in this
 * same activity with that intent's "ID" extra. onDestroy unregisters the receiver and clears the
 * shared fields only while they still point at this instance.
 */
package com.calnolor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.call.CallObserver;
import com.calnolor.video.engine.VenusEngine;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.monitor.MonitorPhoneCall;
import com.calnolor.video.player.IxveVikObserver;
import com.calnolor.video.sysPlayer.SysPlayerObserver;
import com.calnolor.video.utils.DolbyUtils;

/**
 * 主界面: the screen the Venus engine draws in. It starts an engine run with the start
 * parameter and the "ID" it was opened with, and creates the engine-side observers the engine
 * calls (phone call, phone state monitor, Dolby).
 */
public class AppActivity extends Activity {
	private static AppActivity instance = null;
	private MonitorPhoneCall monitorPhoneCall = null;

	public static AppActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.Trace("AppActivity onCreate");
		instance = this;
		VenusActivity.appActivity = this;
		VenusActivity.screenWidth = getResources().getDisplayMetrics().widthPixels;
		MyApplication.getInstance().setAppRunning(true);
		LuaManager.getInstance().reset();

		VenusActivity venus = VenusActivity.getInstance();
		CallObserver.getInstance(venus);
		SysPlayerObserver.getInstance(venus);
		monitorPhoneCall = new MonitorPhoneCall();
		monitorPhoneCall.Init(venus);
		registerReceiver(monitorPhoneCall, monitorPhoneCall.getIntentFilter());
		DolbyUtils.getInstance().initDolby(this);

		setContentView(VenusEngine.start(this, venus.startParam, getIntent().getIntExtra("ID", 0)));
		// The player is made after setContentView, so the engine view is already in the content
		// frame and the player's views are laid over it.
		venus.player = new IxveVikObserver(this, this, (ViewGroup) findViewById(android.R.id.content));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the one the
		// activity was first created with.
		setIntent(intent);
		setContentView(VenusEngine.start(this, VenusActivity.getInstance().startParam, intent.getIntExtra("ID", 0)));
	}

	@Override
	protected void onDestroy() {
		Util.Trace("AppActivity onDestroy");
		unregisterReceiver(monitorPhoneCall);
		monitorPhoneCall.DeInit(VenusActivity.getInstance());
		// A newer AppActivity may already have taken over these shared fields; this check stops an
		// older one that is being destroyed from clearing them.
		if (instance == this) {
			instance = null;
			VenusActivity.appActivity = null;
			MyApplication.getInstance().setAppRunning(false);
		}
		super.onDestroy();
	}
}
