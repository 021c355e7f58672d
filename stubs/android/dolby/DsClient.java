package android.dolby;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the Dolby DS 1.3+ device service client (android.dolby), which only Dolby
 * devices have. It keeps the service's state in memory, shared by its clients as the device's:
 * on/off, six profiles (names, settings, intelligent EQ preset, graphic EQ gains per preset,
 * whether changed), the selected one and the audio processing parameters; binding reports the
 * connection to the listener later, on the main thread, as a device's service answers a bind.
 */
public class DsClient {
	private static final String[] NAMES = {"Movie", "Music", "Game", "Voice", "Custom 1", "Custom 2"};
	private static final int[] BANDS = {32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

	private IDsClientEvents listener = null;
	private static boolean on = false;
	private static int selected = 0;
	private static final String[] names = NAMES.clone();
	private static final DsClientSettings[] settings = new DsClientSettings[NAMES.length];
	private static final int[] ieqPresets = new int[NAMES.length];
	private static final boolean[] modified = new boolean[NAMES.length];
	private static final HashMap<String, int[]> apParams = new HashMap<String, int[]>();
	private static final HashMap<String, float[]> geq = new HashMap<String, float[]>();

	public void setEventListener(IDsClientEvents listener) {
		this.listener = listener;
	}

	public boolean bindDsService(Context context) {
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

	public void unBindDsService(Context context) {
	}

	public boolean getDsOn() {
		return on;
	}

	public void setDsOn(boolean on) {
		DsClient.on = on;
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

	public int[] getDsApParam(String key) {
		int[] values = apParams.get(key);
		return values == null ? new int[1] : values.clone();
	}

	public void setDsApParam(String key, int[] values) {
		apParams.put(key, values.clone());
	}

	public String getDsVersion() {
		return "1.3";
	}

	public String getDsApVersion() {
		return "1.3";
	}

	public void setIeqPreset(int profile, int preset) {
		ieqPresets[profile] = preset;
		modified[profile] = true;
	}

	public int getIeqPreset(int profile) {
		return ieqPresets[profile];
	}

	public void setNonPersistentMode(boolean mode) {
	}

	public int getBandCount() {
		return BANDS.length;
	}

	public int[] getBandFrequencies() {
		return BANDS.clone();
	}

	public void setGeq(int profile, int preset, float[] gains) {
		geq.put(profile + "/" + preset, gains.clone());
		modified[profile] = true;
	}

	public float[] getGeq(int profile, int preset) {
		float[] gains = geq.get(profile + "/" + preset);
		return gains == null ? new float[BANDS.length] : gains.clone();
	}
}
