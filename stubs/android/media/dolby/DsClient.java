package android.media.dolby;

/**
 * Stand-in for the Dolby Surround 1.0 device service client (android.media.dolby): the 0.7
 * client with on/off named getDsOn/setDsOn.
 */
public class DsClient extends DolbySurroundClient {
	public boolean getDsOn() {
		return getDolbySurroundOn();
	}

	public void setDsOn(boolean on) {
		setDolbySurroundOn(on);
	}
}
