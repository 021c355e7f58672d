package com.calnolor.video.upnp.core;

import com.calnolor.video.upnp.service.BeyondUpnpService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * DLNA设备列表: the renderers (devices with an AVTransport service) that the bound UPnP service
 * finds, in the order they were found, for the Lua side to pick by index. The list grows while
 * scanning; once a device is paired the scan stops and no new device joins it.
 */
public class DeviceListManager extends DefaultRegistryListener {
	public static DeviceListManager instance = null;

	private final BeyondUpnpService upnpService;
	private final List<Device> devices = new ArrayList<Device>();
	private boolean scanning = false;

	/** The list of the bound UPnP service; one made before that service was bound is made anew. */
	public static synchronized DeviceListManager newInstance() {
		if (instance == null || instance.upnpService != SystemManager.getInstance().getUpnpService()) {
			instance = new DeviceListManager();
		}
		return instance;
	}

	private DeviceListManager() {
		upnpService = SystemManager.getInstance().getUpnpService();
		if (upnpService != null) {
			upnpService.getRegistry().addListener(this);
			refreshDeviceList();
		}
	}

	/** Forgets the devices found and searches again. */
	public void refreshDeviceList() {
		if (upnpService == null) {
			return;
		}
		synchronized (this) {
			scanning = true;
			devices.clear();
		}
		upnpService.getRegistry().removeAllRemoteDevices();
		upnpService.getControlPoint().search(1);
	}

	public synchronized void stopScan() {
		scanning = false;
	}

	public synchronized int getDeviceCount() {
		return devices.size();
	}

	public synchronized String getDeviceFriendName(int index) throws JSONException {
		return device(index).getDetails().getFriendlyName();
	}

	public synchronized String getDeviceIp(int index) throws JSONException {
		return ((RemoteDevice) device(index)).getIdentity().getDescriptorURL().getHost();
	}

	/** Pairs the device: the playback commands go to it from now on. */
	public synchronized void setSelectedDevice(int index) throws JSONException {
		SystemManager.getInstance().getSystemService().setSelectedDevice(device(index));
	}

	/** An index outside the list is a bad argument, answered as the Lua bridge answers those. */
	private Device device(int index) throws JSONException {
		if (index < 0 || index >= devices.size()) {
			throw new JSONException("no device " + index + " of " + devices.size());
		}
		return devices.get(index);
	}

	@Override
	public synchronized void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		if (scanning && device.findService(new UDAServiceType("AVTransport")) != null) {
			devices.add(device);
		}
	}

	@Override
	public synchronized void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		devices.remove(device);
	}
}
