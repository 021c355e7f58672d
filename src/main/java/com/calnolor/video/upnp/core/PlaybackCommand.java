package com.calnolor.video.upnp.core;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.upnp.service.BeyondUpnpService;
import com.calnolor.video.upnp.service.SystemService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;

/**
 * 播放控制: the AVTransport and RenderingControl actions sent to the paired renderer, one after
 * the other in the order given; nothing is sent while no renderer is paired. A getter's value
 * comes back when the renderer answers, and reaches the engine as event EVENT_UPNP with the text
 * "luaAction|value" (getPositionInfo, getVolume, getTransportInfo or getFileTimeLen).
 */
public class PlaybackCommand {
	public static final int EVENT_UPNP = 40;

	private static final ExecutorService commands = Executors.newSingleThreadExecutor();

	/** Sets the renderer's media and starts it. */
	public static void playNewItem(String url, String metadata) {
		send("AVTransport", "SetAVTransportURI", null, null, "CurrentURI", url, "CurrentURIMetaData", metadata);
		play();
	}

	public static void play() {
		send("AVTransport", "Play", null, null, "Speed", "1");
	}

	public static void stop() {
		send("AVTransport", "Stop", null, null);
	}

	public static void pause() {
		send("AVTransport", "Pause", null, null);
	}

	/** relTime as "H:MM:SS" */
	public static void seek(String relTime) {
		send("AVTransport", "Seek", null, null, "Unit", "REL_TIME", "Target", relTime);
	}

	public static void getPositionInfo() {
		send("AVTransport", "GetPositionInfo", "getPositionInfo", "RelTime");
	}

	public static void getVolume() {
		send("RenderingControl", "GetVolume", "getVolume", "CurrentVolume", "Channel", "Master");
	}

	public static void setVolume(int volume) {
		send("RenderingControl", "SetVolume", null, null, "Channel", "Master", "DesiredVolume", String.valueOf(volume));
	}

	public static void getTransportInfo() {
		send("AVTransport", "GetTransportInfo", "getTransportInfo", "CurrentTransportState");
	}

	/** The media's duration, for getFileTimeLen. */
	public static void getMediaInfo() {
		send("AVTransport", "GetMediaInfo", "getFileTimeLen", "MediaDuration");
	}

	/**
	 * @param answer the Lua action whose value the output argument is, or null
	 * @param inputs input argument names and values, after InstanceID 0
	 */
	private static void send(String serviceType, String action, final String answer, final String output, String... inputs) {
		BeyondUpnpService upnpService = SystemManager.getInstance().getUpnpService();
		SystemService systemService = SystemManager.getInstance().getSystemService();
		Device device = systemService == null ? null : systemService.getSelectedDevice();
		if (upnpService == null || device == null) {
			Util.Trace("upnp " + action + ": no renderer paired");
			return;
		}
		Service service = device.findService(new UDAServiceType(serviceType));
		ActionInvocation invocation = new ActionInvocation(service.getAction(action));
		invocation.setInput("InstanceID", "0");
		for (int i = 0; i < inputs.length; i += 2) {
			invocation.setInput(inputs[i], inputs[i + 1]);
		}
		commands.execute(new ActionCallback(invocation, upnpService.getControlPoint()) {
			@Override
			public void success(ActionInvocation invocation) {
				if (answer != null) {
					VenusActivity.getInstance().nativesendeventstring(EVENT_UPNP, answer + "|" + invocation.getOutput(output));
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
				Util.Trace("upnp " + invocation.getAction().getName() + ": " + message);
			}
		});
	}
}
