package android.dolby;

/** Stand-in for the device's Dolby DS 1.3+ service events (android.dolby). */
public interface IDsClientEvents {
	void onClientConnected();

	void onClientDisconnected();

	void onDsOn(boolean on);

	void onProfileNameChanged(int profile, String name);

	void onProfileSelected(int profile);

	void onProfileSettingsChanged(int profile);

	void onEqSettingsChanged(int profile, int preset);
}
