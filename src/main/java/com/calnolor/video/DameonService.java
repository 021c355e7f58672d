package com.calnolor.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护服务: keeps the process alive while the program runs; the system restarts it when it is
 * killed.
 */
public class DameonService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Util.Trace("DameonService onStartCommand");
		return START_STICKY;
	}
}
