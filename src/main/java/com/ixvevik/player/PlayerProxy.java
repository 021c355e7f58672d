/*
 * Wraps another IMGPlayer and forwards each interface call to it unchanged, returning its results
 * and letting its exceptions propagate. Subclasses reach the wrapped instance through the
 * protected field and can override selected methods to add behaviour around the delegate, while
 * the rest keep passing straight through. getPlayer exposes the wrapped instance to callers that
 * need it directly.
 */
package com.ixvevik.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixvevik.player.misc.IMediaDataSource;
import com.ixvevik.player.misc.ITrackInfo;

import java.io.FileDescriptor;
import java.io.IOException;

public class PlayerProxy implements IMGPlayer{
    private static final String TAG = "MediaPlayerProxy";
    /**
     * Final, so the delegate is fixed for the proxy's lifetime; the constructor does not check it,
     * and a null player only fails with NullPointerException on the first forwarded call.
     */
    protected final IMGPlayer player;
    public PlayerProxy(IMGPlayer player) {
        this.player = player;
    }
    
    /**
     * Calls made on the returned object bypass any overrides a subclass adds to this proxy.
     */
    public IMGPlayer getPlayer() {
    	return player;
    }

    @Override
    public boolean isPlayable() {
        return player.isPlayable();
    }

    /**
     * All four setDataSource overloads pass their argument to the matching overload of the wrapped
     * player; the checked IOException and the unchecked exceptions come from there.
     */
    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        player.setDataSource(context, uri);
    }

	@Override
	public void setDataSource(FileDescriptor descriptor) throws IOException,
			IllegalArgumentException, IllegalStateException {
		player.setDataSource(descriptor);
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		player.setDataSource(path);
	}

	@Override
	public void setDataSource(IMediaDataSource mediaDataSource) {
		player.setDataSource(mediaDataSource);;
	}

	@Override
	public String getDataSource() {
		return player.getDataSource();
	}

	/**
	 * pause, start and stop add no state checks; any IllegalStateException is thrown by the
	 * wrapped player.
	 */
	@Override
	public void pause() throws IllegalStateException {
		player.pause();
	}

	@Override
	public void start() throws IllegalStateException {
		player.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		player.stop();
	}

	/**
	 * The deprecated no-argument snapshot is forwarded as is; the sized variant further down
	 * returns a Bitmap instead.
	 */
	@Override
	public void getCurrentSnapshot() {
		player.getCurrentSnapshot();
	}

	/**
	 * release and reset are forwarded without clearing the proxy's reference, so the proxy still
	 * points at the same player afterward.
	 */
	@Override
	public void release() {
		player.release();
	}

	@Override
	public void reset() {
		player.reset();
	}

	@Override
	public void setAudioStreamType(int streamType) {
		player.setAudioStreamType(streamType);
	}

	/**
	 * The listener is registered on the wrapped player, not on this proxy.
	 */
	@Override
	public void setPlayerEventLisenter(IMGPlayerListener listener) {
		player.setPlayerEventLisenter(listener);
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		player.setDisplay(sh);
	}

	@Override
	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	@Override
	public void setBrightness(Context context, float brightness) {
		player.setBrightness(context, brightness);
	}

	/**
	 * Position and duration are returned exactly as the wrapped player reports them, in
	 * milliseconds per the interface.
	 */
	@Override
	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return player.getDuration();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		player.setVolume(leftVolume, rightVolume);
	}

	/**
	 * msec is passed through with no range check.
	 */
	@Override
	public void seekTo(long msec) throws IllegalStateException {
		player.seekTo(msec);
	}

	@Override
	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	@Override
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public boolean isLooping() {
		return player.isLooping();
	}

	@Override
	public void setHlsAutoGslb(boolean auto_gslb) {
		player.setHlsAutoGslb(auto_gslb);
	}

	@Override
	public void setEnableHWDecoder(boolean enable) {
		player.setEnableHWDecoder(enable);
	}

	@Override
	public String getPlayerVersion(Context context) {
		return player.getPlayerVersion(context);
	}

	@Override
	public String queryPlayerFeatures() {
		return player.queryPlayerFeatures();
	}

	@Override
	public void setHLSKeyPath(String dir) {
		player.setHLSKeyPath(dir);
	}

	/**
	 * The statistics getters below are plain pass-throughs; the proxy caches nothing, so each call
	 * queries the wrapped player again.
	 */
	@Override
	public float getDecoderFPS() {
		return player.getDecoderFPS();
	}

	@Override
	public float getDisplayFPS() {
		return player.getDisplayFPS();
	}

	@Override
	public long getFrameDropped() {
		return player.getFrameDropped();
	}

	@Override
	public int getVideoBitrate() {
		return player.getVideoBitrate();
	}

	@Override
	public int getAudioBitrate() {
		return player.getAudioBitrate();
	}

	@Override
	public long getAudioCachedDuration() {
		return player.getAudioCachedDuration();
	}

	@Override
	public long getVideoCachedDuration() {
		return player.getVideoCachedDuration();
	}

	@Override
	public int getAudioSession() {
		return player.getAudioSession();
	}

	@Override
	public long getBufferAvailSize() {
		return player.getBufferAvailSize();
	}

	@Override
	public long getBufferUsedSize() {
		return player.getBufferUsedSize();
	}

	@Override
	public long getBufferTotalSize() {
		return player.getBufferTotalSize();
	}

	@Override
	public int getBufferingPercentage() {
		return player.getBufferingPercentage();
	}

	@Override
	public long getBufferAvailMSec() {
		return player.getBufferAvailMSec();
	}

	@Override
	public int getDownloadSpeed() {
		return player.getDownloadSpeed();
	}

	/**
	 * Deprecated in the interface, yet still forwarded.
	 */
	@Override
	public void setRtmpLowLatencyEnable(boolean rtmp_low_latency) {
		player.setRtmpLowLatencyEnable(rtmp_low_latency);
	}

	@Override
	public void setLivePlaySeekable(boolean enable) {
		player.setLivePlaySeekable(enable);
	}

	@Override
	public void httpKeepAlive(int httpKeepaliveCount) {
		player.httpKeepAlive(httpKeepaliveCount);
	}

	@Override
	public void setReconnectTimeout(int value) {
		player.setReconnectTimeout(value);
	}

	@Override
	public void setSwitchRatio(boolean enable) {
		player.setSwitchRatio(enable);
	}

	@Override
	public void setIPV6Support(boolean enable) {
		player.setIPV6Support(enable);
	}

	/**
	 * Width and height go to the wrapped player unchanged, and the Bitmap it returns is handed
	 * back as is.
	 */
	@Override
	public Bitmap getCurrentSnapshot(int rgb32Width, int rgb32Height) {
		return player.getCurrentSnapshot(rgb32Width, rgb32Height);
	}

	@Override
	public float getAVDiff() {
		return player.getAVDiff();
	}

	/**
	 * The Dolby setters forward raw ints; values such as DLB_DECODE_ENDP_STEREO_SPEAKER or
	 * DLB_DECODE_DAP_ON from IMGPlayer are not validated here.
	 */
	@Override
	public void setDolbyEndpoint(int endpoint) {
		player.setDolbyEndpoint(endpoint);
	}

	@Override
	public void setDolbyDialogEnhancementGain(int enhancement) {
		player.setDolbyDialogEnhancementGain(enhancement);
	}

	@Override
	public void setDolbyDapOnoff(int dapon_off) {
		player.setDolbyDapOnoff(dapon_off);
	}

	@Override
	public void setDolbyMixerSwitch(int mixer_switch) {
		player.setDolbyMixerSwitch(mixer_switch);
	}

	@Override
	public void setDolbyOutputWave(String output_waveform) {
		player.setDolbyOutputWave(output_waveform);
	}

	@Override
	public void setDolbyMainAssoPref(int main_asso) {
		player.setDolbyMainAssoPref(main_asso);
	}

	@Override
	public void setDolbyMainIndex(int main_idx) {
		player.setDolbyMainIndex(main_idx);
	}

	@Override
	public void setDolbyAssociatedIndex(int assoc_idx) {
		player.setDolbyAssociatedIndex(assoc_idx);
	}

	@Override
	public boolean isUsingDolbyCodec() {
		return player.isUsingDolbyCodec();
	}

	/**
	 * Track indices and the mix ratio are forwarded unchecked.
	 */
	@Override
	public void mixAudioTracks(int index1, int index2, int ratio) {
		player.mixAudioTracks(index1, index2, ratio);
	}

	/**
	 * Returns the wrapped player's int result unchanged.
	 */
	@Override
	public int enableTrack(int type, int streamNum, boolean enable) {
		return player.enableTrack(type, streamNum, enable);
	}

	/**
	 * The track arrays are returned as received from the wrapped player.
	 */
	@Override
	public ITrackInfo[] getVideoTracks() {
		return player.getVideoTracks();
	}

	@Override
	public ITrackInfo[] getAudioTracks() {
		return player.getAudioTracks();
	}

	/**
	 * The SAR numerator and denominator come from separate calls to the wrapped player.
	 */
	@Override
	public int getVideoSarNum() {
		return player.getVideoSarNum();
	}

	@Override
	public int getVideoSarDen() {
		return player.getVideoSarDen();
	}

	/**
	 * Forwarded without a state check; any IllegalStateException comes from the wrapped player.
	 */
	@Override
	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}
}
