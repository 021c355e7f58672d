package android.media.dolby;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Dolby Surround 0.7 device service client (android.media.dolby), which only
 * Dolby devices have. It keeps the service's state in memory, shared by its clients as the
 * device's: on/off, six profiles (names, settings, intelligent EQ preset, whether changed) and the
 * selected one; binding reports the connection to the listener later, on the main thread, as a
 * device's service answers a bind.
 */
public class DolbySurroundClient {
	private static final String[] NAMES = {"Movie", "Music", "Game", "Voice", "Custom 1", "Custom 2"};

	private IDsClientEvents listener = null;
	private static boolean on = false;
	private static int selected = 0;
	private static final String[] names = NAMES.clone();
	private static final DsClientSettings[] settings = new DsClientSettings[NAMES.length];
	private static final int[] ieqPresets = new int[NAMES.length];
	private static final boolean[] modified = new boolean[NAMES.length];

	public void setEventListener(IDsClientEvents listener) {
		this.listener = listener;
	}

	public boolean bindToRemoteRunningService(Context context) {
		final IDsClientEvents events = listener;
		if (events != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					events.onClientConnected();
				}
			});
		}
		return true;
	}

	public void unBindFromRemoteRunningService(Context context) {
	}

	public boolean getDolbySurroundOn() {
		return on;
	}

	public void setDolbySurroundOn(boolean on) {
		DolbySurroundClient.on = on;
	}

	public int getProfileCount() {
		return names.length;
	}

	public String[] getProfileNames() {
		return names.clone();
	}

	public void setSelectedProfile(int profile) {
		selected = profile;
	}

	public int getSelectedProfile() {
		return selected;
	}

	public void setProfileSettings(int profile, DsClientSettings value) {
		settings[profile] = value;
		modified[profile] = true;
	}

	public DsClientSettings getProfileSettings(int profile) {
		if (settings[profile] == null) {
			settings[profile] = new DsClientSettings();
		}
		return settings[profile];
	}

	public void resetProfile(int profile) {
		settings[profile] = null;
		ieqPresets[profile] = 0;
		names[profile] = NAMES[profile];
		modified[profile] = false;
	}

	public void setProfileName(int profile, String name) {
		names[profile] = name;
	}

	public boolean isProfileModified(int profile) {
		return modified[profile];
	}

	public void setIeqPreset(int profile, int preset) {
		ieqPresets[profile] = preset;
		modified[profile] = true;
	}

	public int getIeqPreset(int profile) {
		return ieqPresets[profile];
	}
}
