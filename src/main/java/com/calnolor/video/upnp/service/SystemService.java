package com.calnolor.video.upnp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.model.meta.Device;

/**
 * 当前配对的设备: bound by upnpControl, it keeps the renderer chosen by pair, which the playback
 * commands go to, for as long as the DLNA control is bound.
 */
public class SystemService extends Service {
	private final IBinder binder = new LocalBinder();
	private Device selectedDevice = null;

	public class LocalBinder extends Binder {
		public SystemService getService() {
			return SystemService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public Device getSelectedDevice() {
		return selectedDevice;
	}

	public void setSelectedDevice(Device device) {
		selectedDevice = device;
	}
}
