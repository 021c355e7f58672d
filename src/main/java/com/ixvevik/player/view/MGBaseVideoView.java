/*
 * Wraps a media player from MGMediaFactory in a FrameLayout and implements
 * MediaController.MediaPlayerControl. While adController reports an ad playing, control calls go
 * to the ad; otherwise they go to the player. playState records what the player is doing and
 * targetState what the caller last asked for, and canPlaybackState gates every direct player call.
 * openVideo builds a player from settings stored earlier, so setters such as setHLSKeyPath or
 * setEnableHWDecoder only affect the next open. Quality, audio-track and live-seek changes all
 * reopen through startSwitching, which covers the view with an ImageView until endSwitching
 * removes it.
 */
package com.ixvevik.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.ixvevik.player.CompatMGPlayer;
import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGMediaFactory;
import com.ixvevik.player.sqm.PlaybackStats;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public abstract class MGBaseVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "MGBaseVideoView";
    /**
     * Static, so shared by every instance: saveDolbyFile sets it and each later openVideo hands it
     * to the new player.
     */
    private static String dolbyFile = null;
    /**
     * Also static and shared; playQuality passes it to the player only after a quality switch has
     * reopened it.
     */
    protected static boolean switchRatio = false;
    private String videoPath;
    /**
     * Holds videoPath plus "&playseek=HHmmss" while liveSeekable is true, and openVideo opens it
     * instead of videoPath in that case.
     */
    private String liveUrl;
    private String hlsKeyPath;
    IMediaController mediaController;
    private Context appContext;
    private AudioManager audioManager;
    View anchorView;
    Surface surface;
    Surface adSurface;
    int videoWidth;
    int videoHeight;
    private int savedWidth;
    private int savedHeight;
    int retryCount;
    int playbackStart;
    /**
     * Pending seek in milliseconds: seekTo stores it while the player cannot take a seek, and
     * switches store the old position here before reopening.
     */
    int seekPosition;
    int bufferedPosition;
    int frameCount;
    private int maxVolume;
    /**
     * Starts at -1 so the first switchAudio call with any real index passes the equality check.
     */
    private int currentAudioIndex = -1;
    private IMGPlayer player = null;
    /**
     * Unlike playState, targetState survives a reopen via release(false), so a start() or pause()
     * issued during preparation is remembered.
     */
    int playState = IMGPlayer.STATE_IDLE;
    int targetState = IMGPlayer.STATE_IDLE;

    private boolean pausable = true;
    private boolean seekBackwardable = true;
    private boolean seekForwardable = true;
    private boolean liveSeekable = false;
    boolean audioOnly = false;
    private boolean hwDecoderEnabled = false;
    IMGPlayerListener playerListener = null;
    AdController adController = null;
    IMGPlayerListener adListener = null;
    private boolean adActive = false;
    private Bitmap snapshotBitmap = null;
    private ImageView switchingView = null;
    private boolean switching = false;
    private Visualizer visualizer = null;
    AudioSpectrumView audioSpectrumView = null;
    private boolean ipv6Support = false;
    private boolean hlsAutoGslb = false;
    /**
     * Each handler is built with this view; playerEventHandler is attached to every new player in
     * openVideo.
     */
    private IMGPlayerListener playerEventHandler = new PlayerEventHandler(this);
    private IMGPlayerListener auxEventListener = new PlayerAuxHandler(this);

    public MGBaseVideoView(Context context) {
        super(context);
    }

    public MGBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MGBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Formats a millisecond offset as "HHmmss" for the playseek parameter.
    private String formatTime(int milliseconds) {
        // Example: 3725000 ms gives 3725 s, then 5 s, 2 min and 1 h, formatted as "010205". Hours
        // do not wrap at 24, and past 99 hours the field grows beyond two digits.
        int seconds = milliseconds / 1000;
        int remainSec = seconds % 60;
        int remainMin = (seconds / 60) % 60;
        int remainHour = seconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        // Locale.US keeps the digits ASCII whatever the device locale is.
        Formatter formatter = new Formatter(stringBuilder, Locale.US);
        stringBuilder.setLength(0);
        return formatter.format("%02d%02d%02d", Integer.valueOf(remainHour), Integer.valueOf(remainMin), Integer.valueOf(remainSec)).toString();
    }

    private void updateMediaController() {
        // Does nothing until both a player and a controller exist. Right after openVideo the state
        // is PREPARING, so the controller starts out disabled.
        if (player != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            if (anchorView != null) {
                mediaController.setAnchorView(anchorView);
            }
            mediaController.setEnabled(canPlaybackState());
        }
    }

    /**
     * A null surface detaches video output; setVideoVisual(false) relies on this to hide the
     * picture while the player keeps running.
     */
    private void bindSurface(IMGPlayer mp, Surface surface1) {
        MGLog.i(TAG, "bindSurface, mp: " + mp + " surface: " + surface1);
        if (mp != null) {
            if (surface1 == null) {
                mp.setSurface(null);
            } else {
                mp.setSurface(surface1);
            }
        }
    }

    private void setScreenOn(boolean on) {
        setKeepScreenOn(on);
    }

    private void toggleControls() {
        // Callers must check mediaController for null first, as onTouchEvent, onTrackballEvent and
        // onKeyDown do.
        if (mediaController.isShowing()) {
            mediaController.hide();
            MGLog.i(TAG, "toggleMediaControlsVisiblity hide");
            return;
        }
        mediaController.show();
        MGLog.i(TAG, "toggleMediaControlsVisiblity show");
    }

    private void release(boolean clearTargetState) {
        MGLog.i(TAG, "release clear:" + clearTargetState);
        // The visualizer is built on the player's audio session, so it is torn down before the
        // player it listens to.
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            playState = IMGPlayer.STATE_IDLE;
            // openVideo passes false so a requested state carries over into the new player;
            // stopPlayback passes true to forget it.
            if (clearTargetState) {
                targetState = IMGPlayer.STATE_IDLE;
            }
        }
        // Reset even when there was no player, so every reopen starts with audio-only cleared.
        audioOnly = false;
    }

    private void setupVisualizer() {
        // Needs a live player for its audio session; without one the call does nothing.
        if (player != null) {
            MGLog.v(TAG, "setupVisualizerFxAndUI");
            int maxCR = Visualizer.getMaxCaptureRate();
            if (visualizer != null) {
                visualizer.setEnabled(false);
                visualizer.release();
            }
            visualizer = new Visualizer(player.getAudioSession());
            // Left disabled; capture only begins when setEnableAudioSpectrum(true) is called.
            visualizer.setEnabled(false);
            visualizer.setCaptureSize(1024);
            // FFT data only, at half the maximum capture rate
            visualizer.setDataCaptureListener(new VisualizerDataListener(this), maxCR / 2, false, true);
            // A spectrum view is created and added as a child only when none is set; a view given
            // through setAudioSpectrumView is used as is.
            if (audioSpectrumView == null) {
                audioSpectrumView = new AudioSpectrumView(getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1, 17);
                audioSpectrumView.setLayoutParams(lp);
                addView(audioSpectrumView);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void openVideo() {
        if (videoPath == null) {
            MGLog.i(TAG, "openVideo() failed for null url");
            return;
        }
        MGLog.i(TAG, "openVideo()");
        // Drops any previous player but keeps targetState, so a switch or a reopen preserves the
        // caller's requested play or pause.
        release(false);
        try {
            player = createPlayer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From Jelly Bean on, the factory player is wrapped in CompatMGPlayer, and every
                // later call goes through the wrapper.
                player = new CompatMGPlayer(player);
            }
            player.setHlsAutoGslb(hlsAutoGslb);
            player.setIPV6Support(ipv6Support);
            if (this.hlsKeyPath != null) {
                player.setHLSKeyPath(hlsKeyPath);
            }
            player.setDolbyOutputWave(dolbyFile);
            if (player != null) {
                player.setDolbyOutputWave(dolbyFile);
                player.setPlayerEventLisenter(playerEventHandler);
                player.setEnableHWDecoder(hwDecoderEnabled);
                playbackStart = 0;
                // A live seek opens liveUrl, which carries the playseek parameter, and tells the
                // player that live seeking is on.
                if (liveSeekable) {
                    player.setDataSource(liveUrl);
                    player.setLivePlaySeekable(liveSeekable);
                } else {
                    player.setDataSource(videoPath);
                }
                player.setReconnectTimeout(20000000);
                player.setAudioStreamType(3);
                player.setScreenOnWhilePlaying(true);
                player.prepareAsync();
                // PREPARING keeps canPlaybackState false, so start and seek calls only record
                // targets until the state moves on.
                playState = IMGPlayer.STATE_PREPARING;
                updateMediaController();
            }
        } catch (IOException ex) {
            // Open failures are not rethrown; they set both states to ERROR and leave the caller
            // to check the state.
            MGLog.w(TAG, "Unable to open url: " + videoPath);
            playState = IMGPlayer.STATE_ERROR;
            targetState = IMGPlayer.STATE_ERROR;
        } catch (IllegalArgumentException ex) {
            MGLog.w(TAG, "Unable to open url: " + videoPath);
            playState = IMGPlayer.STATE_ERROR;
            targetState = IMGPlayer.STATE_ERROR;
        } catch (Throwable th) {
            throw th;
        }
    }

    private void clearDisplay() {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    private IMGPlayer createPlayer() {
        return MGMediaFactory.getPlayer(appContext);
    }

    private void updateSwitchingBitmap() {
        // Scaling happens only when the size differs. The scaled copy replaces snapshotBitmap, so
        // later calls with the same video size reuse it.
        if (snapshotBitmap != null && (videoWidth != snapshotBitmap.getWidth() || videoHeight != snapshotBitmap.getHeight())) {
            snapshotBitmap = Bitmap.createScaledBitmap(snapshotBitmap, videoWidth, videoHeight, true);
        }
        if (switchingView != null) {
            switchingView.setImageBitmap(snapshotBitmap);
        }
    }

    private void addSwitchingView() {
        MGLog.i(TAG, "addSwitchingView");
        // Removing first means repeated switches never stack several overlays.
        removeSwitchingView();
        switchingView = new ImageView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1, 17);
        switchingView.setLayoutParams(lp);
        // The bitmap is set before the view is attached; a null snapshotBitmap leaves the overlay
        // empty.
        updateSwitchingBitmap();
        addView(switchingView);
    }

    private void removeSwitchingView() {
        // indexOfChild returns a negative index for null or a view that is not a child, so this is
        // a no-op before the first overlay and after removal.
        if (indexOfChild(switchingView) >= 0) {
            MGLog.i(TAG, "removeSwitchingView");
            removeView(switchingView);
        }
    }

    /**
     * The overlay is added before openVideo() so it covers the view while the old player is
     * released and the new one prepares. switchStartTime is stamped only after the open call
     * returns.
     */
    private void startSwitching() {
        MGLog.i(TAG, "startSwitching");
        switching = true;
        addSwitchingView();
        openVideo();
        PlaybackStats.switchStartTime = System.currentTimeMillis();
    }

    private void endSwitching() {
        // The flag makes repeated calls harmless; only the first removes the overlay.
        if (switching) {
            MGLog.i(TAG, "endSwitching");
            removeSwitchingView();
            switching = false;
        }
    }

    @Override
    public boolean canPause() {
        return pausable;
    }

    /**
     * True only with a player in a state past preparation, for example prepared, playing or
     * paused.
     */
    public boolean canPlaybackState() {
        return (player == null || playState == IMGPlayer.STATE_ERROR || playState == IMGPlayer.STATE_IDLE || playState == IMGPlayer.STATE_PREPARING) ? false : true;
    }

    @Override
    public boolean canSeekBackward() {
        return seekBackwardable;
    }

    @Override
    public boolean canSeekForward() {
        return seekForwardable;
    }

    public void clearAdCache() {
        if (adController != null) {
            MGLog.i(TAG, "clearAdCache");
            adController.clearAdCache();
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        if ((adController == null || !adController.isAdPlaying()) && player != null) {
        }
        return 0;
    }

    public int getBufferingPercentage() {
        // During an ad it reports the ad's buffering; with no player it reports 100, otherwise the
        // player's value.
        return (adController == null || !adController.isAdPlaying()) ? player != null ? player.getBufferingPercentage() : 100 : adController.getBufferingPercentage();
    }

    @Override
    public int getCurrentPosition() {
        if (adController != null && adController.isAdPlaying()) {
            return adController.getCurrentPosition();
        }
        // ERROR is accepted here, unlike in canPlaybackState, so the player is still asked for its
        // position after a failure.
        if (canPlaybackState() || playState == IMGPlayer.STATE_ERROR) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns -1 when a snapshot is refused and 0 once the request is passed to the ad or the
     * player; the image is not returned here.
     */
    public int getCurrentSnapshot() {
        if (!canPlaybackState()) {
            MGLog.i(TAG, "Player not prepared, do not snapshot");
            return -1;
        } else if (audioOnly) {
            MGLog.i(TAG, "audio only, do not snapshot");
            return -1;
        } else if (adController != null && adController.isAdPlaying()) {
            adController.getCurrentSnapshot();
            return 0;
        } else {
            player.getCurrentSnapshot();
            return 0;
        }
    }

    public Bitmap getCurrentSnapshot(int width, int height) {
        if (!canPlaybackState()) {
            MGLog.i(TAG, "Player not prepared, do not snapshot");
            return null;
        } else if (audioOnly) {
            MGLog.i(TAG, "audio only, do not snapshot");
            return null;
        } else if (adController == null || !adController.isAdPlaying()) {
            MGLog.i(TAG, "getSnapshot");
            return player.getCurrentSnapshot(width, height);
        } else {
            return null;
        }
    }

    public int getDisplayMode() {
        return -1;
    }

    @Override
    public int getDuration() {
        if (adController != null && adController.isAdPlaying()) {
            return adController.getDuration();
        }
        if (canPlaybackState()) {
            return (int) player.getDuration();
        }
        // -1 marks a duration that is not known yet, which differs from 0.
        return -1;
    }

    public int getInteractiveMode() {
        return -1;
    }

    public IMGPlayer getPlayer() {
        return player;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    public void initAd(String serialNo) {
        MGLog.w(TAG, "vr player do not support advert");
    }

    public void initRender() {
    }

    /**
     * Must run before openVideo and setVolume: createPlayer reads appContext, and setVolume uses
     * audioManager and maxVolume. None of the constructors call it.
     */
    public void initVideoView(Context context) {
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(3);
        videoWidth = 0;
        videoHeight = 0;
        hlsKeyPath = null;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = IMGPlayer.STATE_IDLE;
        targetState = IMGPlayer.STATE_IDLE;
    }

    public boolean isMotionModeSupportted() {
        // Motion mode is reported as supported only when the device has a default rotation vector
        // sensor.
        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) {
            MGLog.d(TAG, "Rotation Vector Sensor not found");
            return false;
        }
        return true;
    }

    @Override
    public boolean isPlaying() {
        if (adController != null && adController.isAdPlaying()) {
            return adController.isPlaying();
        }
        if (canPlaybackState()) {
            return playState == IMGPlayer.STATE_PLAYING || playState == IMGPlayer.STATE_ERROR;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Codes in this list skip all handling below and go straight to the superclass.
        boolean isKeyCodeSupported = keyCode != 4 && keyCode != 24 && keyCode != 25 && keyCode != 164 && keyCode != 82 && keyCode != 5 && keyCode != 6;
        MGLog.i(TAG, "onKeyDown keyCode:" + keyCode);
        if (canPlaybackState() && isKeyCodeSupported && mediaController != null) {
            // For these two codes: pause and show the controller when playing, otherwise start and
            // hide it.
            if (keyCode == 79 || keyCode == 85) {
                if (player.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == 126) {
                MGLog.i(TAG, "onKeyDown KEYCODE_MEDIA_PLAY");
                if (player.isPlaying()) {
                    return true;
                }
                start();
                mediaController.hide();
                return true;
            } else if (keyCode == 86 || keyCode == 127) {
                if (player.isPlaying()) {
                    pause();
                    mediaController.show();
                }
                return true;
            } else {
                // Any other supported key toggles the controller and then still reaches the
                // superclass.
                toggleControls();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mediaController != null) {
            toggleControls();
        }
        // Returning false leaves the touch unconsumed, so parent views still receive it.
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        MGLog.i(TAG, "onTrackballEvent");
        if (mediaController != null) {
            toggleControls();
        }
        return false;
    }

    @Override
    public void pause() {
        MGLog.i(TAG, "pause()");
        // Screen-on is cleared even when nothing is playing.
        setScreenOn(false);
        if (canPlaybackState() && player.isPlaying()) {
            player.pause();
            playState = IMGPlayer.STATE_PAUSED;
        }
        // The target is recorded even when the player is not ready, so a pause during preparation
        // is kept.
        targetState = IMGPlayer.STATE_PAUSED;
        if (adController != null) {
            adController.pause();
        }
    }

    public void playLiveSeek(int seekTime) {
        // Example: seekTime 3725000 makes liveUrl videoPath + "&playseek=010205"; zero or a
        // negative value returns to the plain live URL.
        if (seekTime > 0) {
            String timeDesc = formatTime(seekTime);
            liveSeekable = true;
            liveUrl = videoPath + "&playseek=" + timeDesc;
            MGLog.i(TAG, "playLiveSeek:" + liveUrl);
        } else {
            MGLog.i(TAG, "playLiveSeek to live:" + liveUrl);
            liveSeekable = false;
            liveUrl = videoPath;
        }
        // The reopen releases the current player, then start() records PLAYING as the target so
        // playback begins once preparation finishes.
        startSwitching();
        start();
    }

    public void playQuality(String url) {
        if (videoPath.equals(url)) {
            MGLog.i(TAG, "quality path equals current playing path");
            return;
        }
        if (liveSeekable) {
            // Keeps the playseek suffix on the new quality: liveUrl "a&playseek=010205" with url
            // "b" becomes "b&playseek=010205". It needs liveUrl to contain "&playseek=", which
            // playLiveSeek guarantees whenever it sets liveSeekable.
            liveUrl = url + liveUrl.substring(liveUrl.lastIndexOf("&playseek="));
        }
        videoPath = url;
        MGLog.i(TAG, "playQuality:" + videoPath);
        // Read before startSwitching, because the reopen releases the player whose position this
        // is.
        seekPosition = getCurrentPosition();
        startSwitching();
        start();
        if (player != null) {
            MGLog.d(TAG, "mIsSwitchRatio=" + switchRatio);
            // Applied to the new player only after open and start have run.
            player.setSwitchRatio(switchRatio);
        }
    }

    public String queryPlayerFeatures() {
        return player != null ? player.queryPlayerFeatures() : null;
    }

    public void registerAdListener(IMGPlayerListener listener) {
        adListener = listener;
    }

    public void registerListener(IMGPlayerListener listener) {
        playerListener = listener;
    }

    public void resume() {
        if (adController == null || !adController.isAdPlaying()) {
            start();
        } else {
            start();
        }
    }

    public String saveDolbyFile(String filePath) {
        // Affects every instance, but only from each one's next openVideo.
        dolbyFile = filePath;
        return dolbyFile;
    }

    @Override
    public void seekTo(int msec) {
        MGLog.i(TAG, "seekTo");
        // A ready player seeks at once and the pending value is cleared; otherwise the value waits
        // in seekPosition.
        if (canPlaybackState()) {
            player.seekTo(msec);
            seekPosition = 0;
            return;
        }
        seekPosition = msec;
    }

    public void setAd(String path) {
        if (audioOnly) {
            MGLog.i(TAG, "audio only, do not play advert");
        } else if (adController != null) {
            MGLog.i(TAG, "setAd");
            adController.setAd(path);
        }
    }

    public void setAdSurface(Surface surface1) {
        adSurface = surface1;
    }

    public void setAdVisual(boolean showAd) {
        // Assumes adController is set; adSurface may still be null, which detaches the ad output.
        if (showAd) {
            adController.setSurface(adSurface);
        } else {
            adController.setSurface((Surface) null);
        }
    }

    public void setAudioSpectrumView(AudioSpectrumView audioSpectrumView1) {
        // The old view is only hidden, not removed from the layout.
        if (audioSpectrumView != null) {
            audioSpectrumView.setVisibility(View.GONE);
            audioSpectrumView.requestLayout();
        }
        audioSpectrumView = audioSpectrumView1;
        // Rebuilds the visualizer on the current player; with no player it has no effect.
        setupVisualizer();
    }

    public void setBrightness(float brightness) {
        if (player != null) {
            player.setBrightness(getContext(), brightness);
        }
    }

    public void setEnableAudioSpectrum(boolean enable) {
        MGLog.v(TAG, "setEnableAudioSpectrum " + enable);
        if (visualizer != null) {
            visualizer.setEnabled(enable);
        }
    }

    public void setEnableHWDecoder(boolean enabled) {
        hwDecoderEnabled = enabled;
    }

    public void setHLSKeyPath(String keypath) {
        hlsKeyPath = keypath;
    }

    public void setHlsAutoGslb(boolean enable) {
        hlsAutoGslb = enable;
    }

    public void setIPV6Support(boolean support) {
        ipv6Support = support;
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        updateMediaController();
    }

    public void setMediaControllerAnchorView(View view) {
        anchorView = view;
    }

    public void setSurface(Surface surface1) {
        surface = surface1;
    }

    public void setSwitchRatio(boolean value) {
        switchRatio = value;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        // A new path drops any pending seek, then the video is opened right away.
        seekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setVideoVisual(boolean showVisual) {
        if (showVisual) {
            bindSurface(player, surface);
        } else {
            bindSurface(player, null);
        }
    }

    public void setVolume(float percentage) {
        // percentage is a fraction of the maximum, truncated: maxVolume 15 and 0.5 give 7. Values
        // above 1 exceed the maximum.
        int volume = (int) (maxVolume * percentage);
        audioManager.setStreamVolume(3, volume, 0);
    }

    public void skipAd() {
        if (adController != null) {
            MGLog.i(TAG, "skipAd");
            adController.skipAd();
        }
    }

    @Override
    public void start() {
        MGLog.i(TAG, "start()");
        setScreenOn(true);
        if (adController == null || !adController.isAdPlaying()) {
            // The surface is rebound on each start, so video hidden with setVideoVisual(false)
            // reappears.
            bindSurface(player, surface);
            if (canPlaybackState()) {
                player.start();
                playState = IMGPlayer.STATE_PLAYING;
            }
            // Recorded even before the player is ready, so the request is kept through
            // preparation.
            targetState = IMGPlayer.STATE_PLAYING;
            return;
        }
        // During an ad, the ad starts only when playback is ready and an ad surface exists;
        // targetState is left unchanged.
        if (canPlaybackState() && adSurface != null) {
            adController.setSurface(adSurface);
            adController.start();
        }
    }

    public void stopPlayback() {
        // Passing true clears targetState, so nothing resumes by itself later.
        release(true);
        if (adController != null) {
            adController.stop();
            adActive = false;
        }
        // The next open uses videoPath rather than a stale playseek URL.
        liveSeekable = false;
    }

    public void switchAudio(int newAudioIndex) {
        // Choosing the current index does nothing; a new one reopens at the saved position.
        if (newAudioIndex != currentAudioIndex) {
            MGLog.i(TAG, "switchAudio:" + newAudioIndex);
            seekPosition = getCurrentPosition();
            startSwitching();
            // The track index goes to the freshly opened player, before start().
            getPlayer().setDolbyMainIndex(newAudioIndex);
            currentAudioIndex = newAudioIndex;
            start();
        }
    }

    public void switchDisplayMode() {
    }

    public void switchInteractiveMode() {
    }
}
