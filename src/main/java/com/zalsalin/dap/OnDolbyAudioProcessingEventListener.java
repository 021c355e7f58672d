/*
 * Public callbacks for the connection state, the enabled state and the profile selection of Dolby
 * audio processing.
 */
package com.zalsalin.dap;

public interface OnDolbyAudioProcessingEventListener {

	public void onDolbyAudioProcessingClientConnected();
	public void onDolbyAudioProcessingClientDisconnected();
	public void onDolbyAudioProcessingEnabled(boolean enabled);
	public void onDolbyAudioProcessingProfileSelected(DolbyAudioProcessing.PROFILE profile);

}
