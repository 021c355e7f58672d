package android.media.dolby;

/** Stand-in for the device's Dolby Surround 0.7/1.0 service events (android.media.dolby). */
public interface IDsClientEvents {
	void onClientConnected();

	void onClientDisconnected();

	void onDolbySurroundOn(boolean on);

	void onProfileNameChanged(int profile, String name);

	void onProfileSelected(int profile);

	void onProfileSettingsChanged(int profile);
}
