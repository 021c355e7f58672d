package com.calnolor.video.upnp.core;

import com.calnolor.video.upnp.service.BeyondUpnpService;
import com.calnolor.video.upnp.service.SystemService;

/**
 * Holds the two bound services of the DLNA control for the device list and the playback
 * commands; each is null until its binding connects.
 */
public class SystemManager {
	private static SystemManager instance = null;
	private BeyondUpnpService upnpService = null;
	private SystemService systemService = null;

	public static synchronized SystemManager getInstance() {
		if (instance == null) {
			instance = new SystemManager();
		}
		return instance;
	}

	/** The services were unbound: forget them. */
	public void destroy() {
		upnpService = null;
		systemService = null;
		synchronized (SystemManager.class) {
			instance = null;
		}
	}

	public BeyondUpnpService getUpnpService() {
		return upnpService;
	}

	public void setUpnpService(BeyondUpnpService upnpService) {
		this.upnpService = upnpService;
	}

	public SystemService getSystemService() {
		return systemService;
	}

	public void setSystemService(SystemService systemService) {
		this.systemService = systemService;
	}
}
