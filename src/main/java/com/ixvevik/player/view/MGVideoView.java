/*
 * Hosts video playback in a FrameLayout that owns a player built through MGMediaFactory, a render
 * view whose surface the player draws to, an optional ad render view with its AdController, and a
 * media controller. setVideoPath calls openVideo, which releases any old player, configures a new
 * one and starts an async prepare; MainSurfaceCallback then binds the surface, or opens the video
 * if no player exists, and starts playback on a surface change. playerState records what the
 * player has reached, while targetState2 and seekPosition2 record what the caller asked for, so
 * requests made before preparation can be applied later. Quality, live-seek and audio-track
 * changes go through startSwitching, which covers the gap with a snapshot image while a fresh
 * player and render view are created. Most queries defer to the ad controller while it is active.
 */
package com.ixvevik.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvevik.player.CompatMGPlayer;
import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGMediaFactory;
import com.ixvevik.player.sqm.PlaybackStats;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class MGVideoView extends MGBaseVideoView {

    private static final String TAG = "MGVideoView";
    // settable by the client
    private String videoUrl;
    private Context appContext;

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Only element 0 (STATE_IDLE, value 0) is ever read, to seed aspectRatio.
     */
    private static final int[] STATE_VALUES = {STATE_IDLE, STATE_PREPARING, STATE_PREPARED, STATE_PAUSED, STATE_PLAYBACK_COMPLETED};

    /**
     * Starts at 0 and is passed to every render view that setRenderView or setAdRenderView
     * installs.
     */
    private int aspectRatio = STATE_VALUES[0];
    /**
     * -1 means no track has been chosen yet, so the first switchAudio call with any index of 0 or
     * more differs and triggers a switch.
     */
    private int currentAudioTrack = -1;

    // video view of normal player, implements IRenderView
    IRenderView renderView;
    /**
     * Set by MainSurfaceCallback.surfaceCreated and cleared to null by surfaceDestroyed.
     */
    IRenderHolder renderSurface = null;    // render Surface to bind player

    // MiGu Media Player instance
    IMGPlayer player = null;

    // internal states
    int videoWidth2;
    int videoHeight2;
    int surfaceWidth;
    int surfaceHeight;
    /**
     * What the player has actually reached; canPlaybackState reads it, and openVideo moves it to
     * PREPARING or ERROR.
     */
    int playerState = STATE_IDLE;
    int videoRotation;
    int targetState2 = STATE_IDLE;         // target video playback state
    private boolean canPause = true;
    private boolean canSeekBackward = true;
    private boolean canSeekForward = true;
    /**
     * When true, openVideo plays liveUrl instead of videoUrl and marks the player as
     * live-seekable; playLiveSeek and playQuality keep liveUrl in step.
     */
    private boolean liveSeekable = false;
    private String liveUrl;               //for time-shift
    private String hlsKeyPath;
    /**
     * Pending seek in milliseconds; 0 means none. MainSurfaceCallback.surfaceChanged replays it,
     * and seekTo clears it once the seek reaches the player.
     */
    int seekPosition2;
    boolean audioOnly2 = false;
    int bufferPercentage;
    private boolean hwDecoderEnabled = false;
    int displayWidth;
    int displayHeight;
    private static String dolbyOutputPath = null;

    // external objects
    IMediaController mediaController2;
    IMGPlayerListener playerListener2 = null;

    // AdController, adPlayer instance
    IRenderView adRenderView = null;
    IRenderHolder adRenderHolder = null;
    AdController adController2 = null;
    IMGPlayerListener adListener2 = null;
    /**
     * Makes initAd build the ad render view and AdController only once; stopPlayback clears it so
     * the next initAd builds fresh ones.
     */
    private boolean adInitialized = false;

    // switching view
    private Bitmap snapshotBitmap = null;
    private ImageView switchingImageView = null;
    /**
     * True from startSwitching or stopPlayback until endSwitching, which removes the snapshot
     * image only while this is set.
     */
    private boolean switching = false;

    // audio & volume
    private AudioManager audioManager;
    private Visualizer visualizer = null;
    AudioSpectrumView audioSpectrumView2 = null;
    /**
     * Read once in initVideoView; setVolume scales its 0-to-1 argument against it.
     */
    private int maxVolume;

    private boolean ipv6Support = false;
    private boolean hlsAutoGslb = false;


    /**
     * Both render callbacks and both listeners keep a reference to this view so they can reach its
     * package-visible state.
     */
    RenderCallback surfaceCallback = new MainSurfaceCallback(this);

    RenderCallback adSurfaceCallback = new AdSurfaceCallback(this);

    private IMGPlayerListener playerEventListener = new PlayerListener(this);
    private IMGPlayerListener adEventListener = new AdPlayerListener(this);

    /**
     * Every constructor ends in initVideoView, so audio services, the first render view and the
     * idle states are set up whichever one is used.
     */
    public MGVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public MGVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public MGVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MGVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    /**
     * Builds HHMMSS with no separators, e.g. 3,725,000 ms gives 3725 s, so 1 hour, 2 minutes, 5
     * seconds and "010205"; hours are not wrapped, so 100 hours or more gives more digits.
     * Locale.US keeps the digits ASCII.
     */
    private String formatTime(int timeMs){
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        StringBuilder sb = new StringBuilder();
        Formatter mFormatter = new Formatter(sb, Locale.US);
        sb.setLength(0);

        String value = mFormatter.format("%02d%02d%02d", hours, minutes, seconds).toString();
        return value;
    }

    /**
     * Does nothing until both a player and a controller exist, which is why openVideo and
     * setMediaController both call it; right after openVideo the state is PREPARING, so the
     * controller starts disabled.
     */
    private void updateMediaController() {
        if (player != null && mediaController2 != null) {
            mediaController2.setMediaPlayer(this);
            if (renderView != null) {
                mediaController2.setAnchorView(renderView.getView());
            }
            mediaController2.setEnabled(canPlaybackState());
        }
    }

    /**
     * A null player is ignored; a null holder detaches the player's display instead of binding.
     */
    final void bindSurface(IMGPlayer mp, IRenderHolder holder) {
        MGLog.i(TAG , "bindSurfaceHolder, mp: " + mp + " holder: "
                + holder);
        if(mp == null) {
            return;
        }
        if (holder == null) {
            mp.setDisplay(null);
            return;
        }
        holder.bindToMediaPlayer(mp);
    }

    /*
    *  called before a new player initialized & prepared
    *  @param clear_state clear play state when true(user interaction), false for switching
    */
    private void setScreenOn(boolean clear_state) {
        // The old player is handed to a ReleaseTask and the reference is dropped right after the
        // task starts, so the next openVideo can assign a new player.
        MGLog.i(TAG, "release clear:" + clear_state);
        if (player != null) {
            new ReleaseTask(this, player).start();

            player = null;
            playerState = STATE_IDLE;
            // With false, targetState2 is kept, so a switch resumes playing if playing had been
            // requested.
            if (clear_state) {
                targetState2 = STATE_IDLE;

            }
        }
        // Reset even when no player existed, so every new source begins as not audio-only.
        audioOnly2 = false;
    }

    /**
     * Callers must ensure mediaController2 is non-null; every caller here checks it first.
     */
    private void toggleControls(){
        if (mediaController2.isShowing()) {
            mediaController2.hide();
            MGLog.i(TAG, "toggleMediaControlsVisiblity hide");
        } else {
            mediaController2.show();
            MGLog.i(TAG, "toggleMediaControlsVisiblity show");
        }
    }

    /**
     * Needs a player for its audio session id, so nothing happens before openVideo. Any earlier
     * Visualizer is disabled and released before being replaced.
     */
    private void setupVisualizer(){
        if(player == null) {
            return;
        }
        MGLog.v(TAG, "setupVisualizerFxAndUI");
        int MaxRate = Visualizer.getMaxCaptureRate();
        if(visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
        }
        visualizer = new Visualizer(player.getAudioSession());
        // Created disabled; setEnableAudioSpectrum turns capture on. Capture delivers FFT data
        // only (waveform false, fft true) at half the maximum rate, 1024 samples per capture.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(1024);
        visualizer.setDataCaptureListener(new VisualizerListener(this), MaxRate / 2, false, true);
        // A spectrum view is created only when none was supplied; -1 and 17 are MATCH_PARENT and
        // center gravity, so it fills this layout.
        if ( audioSpectrumView2 == null){
            audioSpectrumView2 = new AudioSpectrumView(getContext());
            android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1, 17);
            audioSpectrumView2.setLayoutParams(layoutParams);
            addView(audioSpectrumView2);
        }

    }

    @TargetApi(23)
    final void openVideo() {
        // Without a URL there is nothing to open; the current player is left untouched.
        if (videoUrl == null) {
            MGLog.i(TAG, "openVideo() failed for null url");
            return;
        }
        MGLog.i(TAG, "openVideo()");

        // create a new player
        // reset various states
        setScreenOn(false/*not user's operation*/);

        IMGPlayer mp = null;
        try {

            player = createPlayer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
               // From Jelly Bean on, the player is wrapped in CompatMGPlayer, and player refers
               // to the wrapper.
               player= new CompatMGPlayer(player);
            }

            // These options are set before setDataSource and prepareAsync so the new player is
            // configured before it begins loading.
            player.setHlsAutoGslb(hlsAutoGslb);
            player.setIPV6Support(ipv6Support);
            if(hlsKeyPath != null) {
               player.setHLSKeyPath(hlsKeyPath);
            }
            player.setDolbyOutputWave(dolbyOutputPath);
            mp = player;

            // set various player listeners
            if(mp != null) {
               mp.setDolbyOutputWave(dolbyOutputPath);
               mp.setPlayerEventLisenter(playerEventListener);

               mp.setEnableHWDecoder(hwDecoderEnabled);

               bufferPercentage = 0;
               // A time-shift request plays liveUrl instead of videoUrl.
               if(liveSeekable) {
                  mp.setDataSource(liveUrl);
                  mp.setLivePlaySeekable(liveSeekable);
               } else {
                  mp.setDataSource(videoUrl);
               }
               int  time = 1000*1000*20;
               mp.setReconnectTimeout(time);
               mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
               mp.setScreenOnWhilePlaying(true);
               // prepareAsync returns before preparation finishes, so the state becomes PREPARING
               // and canPlaybackState stays false; until then start, pause and seekTo only record
               // their targets.
               mp.prepareAsync();
               playerState = STATE_PREPARING;

               updateMediaController();
            }

        } catch (IOException ex) {
            // Both failures set current and target state to ERROR; the player reference stays
            // assigned, but canPlaybackState reports false.
            MGLog.w(TAG, "Unable to open url: " + videoUrl);
            playerState = STATE_ERROR;
            targetState2 = STATE_ERROR;
        } catch (IllegalArgumentException ex) {
            MGLog.w(TAG, "Unable to open url: " + videoUrl);
            playerState = STATE_ERROR;
            targetState2 = STATE_ERROR;
        }
    }

    /**
     * Called from MainSurfaceCallback.surfaceDestroyed so the player stops drawing to a surface
     * that is going away.
     */
    final void clearDisplay() {
        IMGPlayer mp = player;
        if(mp == null) {
            return;
        }
        mp.setDisplay(null);
    }

    private IMGPlayer createPlayer() {
        return MGMediaFactory.getPlayer(appContext);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void captureSnapshot() {
        // Only a TextureRenderView can hand back a frame; with any other render view, or an
        // unknown video size, snapshotBitmap keeps whatever it held before.
        if (renderView !=null && renderView instanceof TextureRenderView){
            TextureRenderView textureRenderView = ((TextureRenderView) renderView);
            if (videoWidth2 > 0 && videoHeight2 > 0) {
                snapshotBitmap = Bitmap.createBitmap(videoWidth2, videoHeight2, Bitmap.Config.ARGB_8888);
                snapshotBitmap = textureRenderView.getBitmap(videoWidth2, videoHeight2);
            }
        }
    }

    /**
     * Rescales the snapshot to the current video size, e.g. a 1280x720 frame is scaled to
     * 1920x1080 when the video now reports that size, then shows it in the switching image if one
     * exists.
     */
    final void updateSwitchingBitmap(){
        if (snapshotBitmap != null &&
                (videoWidth2!= snapshotBitmap.getWidth() || videoHeight2 != snapshotBitmap.getHeight())){
            snapshotBitmap = Bitmap.createScaledBitmap(snapshotBitmap, videoWidth2, videoHeight2, true);
        }
        if( switchingImageView != null) {
            switchingImageView.setImageBitmap(snapshotBitmap);
        }
    }

    /**
     * Removing first keeps at most one switching image attached; the new image fills the layout
     * and shows the captured frame.
     */
    private void addSwitchingView() {
        MGLog.i(TAG, "addSwitchingView");
        removeSwitchingView();
        switchingImageView = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1, 17);
        switchingImageView.setLayoutParams(layoutParams);
        updateSwitchingBitmap();
        addView(switchingImageView);

    }

    private void removeSwitchingView() {
        // indexOfChild gives -1 for a null or detached view, so this is a no-op when no image is
        // attached.
        if (indexOfChild(switchingImageView) >= 0) {
            MGLog.i(TAG, "removeSwitchingView");
            removeView(switchingImageView);
        }
    }

    /**
     * The frame is captured before openVideo releases the current player. A new render view is
     * then created for the new player, and the switch start time is recorded.
     */
    private void startSwitching() {
        MGLog.i(TAG, "startSwitching");
        // The flag lets endSwitching know there is a snapshot image to remove.
        switching = true;
        captureSnapshot();
        addSwitchingView();
        // openVideo runs before initRender, so when the new render view reports surfaceCreated a
        // player already exists and MainSurfaceCallback binds it instead of opening the video
        // again.
        openVideo();
        initRender();
        // Written to a static field shared by every view.
        PlaybackStats.switchStartTime = System.currentTimeMillis();
    }

    /**
     * No-op unless a switch or stopPlayback put up the snapshot image.
     */
    final void endSwitching() {
        if (switching) {
            MGLog.i(TAG, "endSwitching");
            removeSwitchingView();
            switching = false;
        }
    }

    /**
     * Tears down any current ad view first: the ad controller's display is cleared and
     * adSurfaceCallback is detached before the view is removed, so the discarded view no longer
     * reports to it.
     */
    private void setAdRenderView(IRenderView adView) {
        if(adRenderView != null){
            if(adController2 != null) {
                adController2.setDisplay((SurfaceHolder)null);
            }
            View renderUIView = adRenderView.getView();
            adRenderView.removeRenderCallback(adSurfaceCallback);
            adRenderView = null;
            removeView(renderUIView);
        }
        if(adView != null){
            adRenderView = adView;
            // The new ad view gets the same aspect ratio, known video and display sizes, and
            // rotation as the main view, so both lay out alike.
            adView.setAspectRatio(aspectRatio);
            if(videoWidth2 > 0 && videoHeight2 > 0) {
                adView.setVideoSize(videoWidth2, videoHeight2);
            }
            if(displayWidth>0 && displayHeight > 0){
                adView.setDisplaySize(displayWidth, displayHeight);
            }
            View renderUIView = adRenderView.getView();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1, 17);
            renderUIView.setLayoutParams(layoutParams);
            addView(renderUIView);
            adRenderView.addRenderCallback(adSurfaceCallback);
            adRenderView.setVideoRotation(videoRotation);
        }
    }

    /**
     * Same teardown-then-install as setRenderView for ads; the player's display is cleared before
     * the old view goes, and a null argument only removes the current view, as stopPlayback uses
     * it.
     */
    private void setRenderView(IRenderView renderView) {
        if (this.renderView != null) {
            if (player != null) {
                player.setDisplay(null);
            }

            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(surfaceCallback);
            this.renderView = null;
            removeView(renderUIView);
        }

        if (renderView == null) {
            return;
        }

        this.renderView = renderView;
        renderView.setAspectRatio(aspectRatio);
        if(videoWidth2 > 0 && videoHeight2 > 0) {
            renderView.setVideoSize(videoWidth2, videoHeight2);
        }
        if(displayWidth>0 && displayHeight > 0){
            renderView.setDisplaySize(displayWidth, displayHeight);
        }

        View renderUIView = this.renderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1, 17);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);
        this.renderView.addRenderCallback(surfaceCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canPlaybackState() {
        // True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED; start, pause, seekTo and the
        // snapshot calls use it to decide whether the player can be driven directly.
        return (player != null &&
                playerState != STATE_ERROR &&
                playerState != STATE_IDLE &&
                playerState != STATE_PREPARING);
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public void clearAdCache() {
        if(adController2 != null) {
            MGLog.i(TAG, "clearAdCache");
            adController2.clearCache();
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        if(adController2 != null && adController2.isActive() || player == null){
            return 0;
        }
        return 0;
    }

    @Override
    public int getBufferingPercentage(){
        // The ad's buffering wins while an ad is active; with no player at all this reports 100.
        if(adController2 != null && adController2.isActive()) {
            return adController2.getBufferingPercentage();
        } else if(player != null) {
            return player.getBufferingPercentage();
        } else {
            return 100;
        }
    }

    @Override
    public int getCurrentPosition() {
        // Ad position while an ad is active, else the player's position once playable or in ERROR,
        // else 0; playQuality and switchAudio use it to carry the position into the new player.
        if (adController2 != null && adController2.isActive()) {
            return adController2.getCurrentPosition();
        } else if (canPlaybackState() || playerState == STATE_ERROR) {
            return (int) player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    @Deprecated
    public int getCurrentSnapshot(){
        // Returns -1 when refused and 0 once the snapshot request has been passed on; 0 does not
        // mean an image is ready.
        if (!canPlaybackState()) {
            MGLog.i(TAG, "Player not prepared, do not snapshot");
            return -1;
        }
        if (audioOnly2){
            MGLog.i(TAG, "audio only, do not snapshot");
            return -1;
        }
        MGLog.i(TAG, "getCurrentSnapshot");
        if (adController2 != null && adController2.isActive()) {
            adController2.takeSnapshot();
        } else {
            player.getCurrentSnapshot();
        }
        return 0;
    }

    @Override
    public Bitmap getCurrentSnapshot(int dstWidth, int dstHeight) {
        // Returns null when the player is not playable, the source is audio-only, or an ad is
        // active.
        if (!canPlaybackState()) {
            MGLog.i(TAG, "Player not prepared, do not snapshot");
            return null;
        }
        if (audioOnly2){
            MGLog.i(TAG, "audio only, do not snapshot");
            return null;
        }
        if (adController2 != null && adController2.isActive()) {
            return null;
        } else {
            MGLog.i(TAG, "getSnapshot");
            return player.getCurrentSnapshot(dstWidth, dstHeight);
        }
    }

    @Override
    public int getDuration() {
       // -1 means the duration is not known yet.
       if(adController2 != null && adController2.isActive()){
            return adController2.getDuration();
       } else if( canPlaybackState() ){
            return (int) player.getDuration();
        } else {
            return -1;
        }
    }

    @Override
    public IMGPlayer getPlayer() {
       return player;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight2;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth2;
    }

    @Override
    public void initAd(String adUrl){
        // The first call builds a SurfaceRenderView for ads and the AdController; later calls only
        // re-initialise it with the new URL and re-attach the listener.
        if(!adInitialized) {
            MGLog.i(TAG, "initAd");
            adInitialized = true;
            IRenderView adView = new SurfaceRenderView(getContext());
            setAdRenderView(adView);
            adController2 = new AdController(getContext(), this);
        }
        if(adController2 != null) {
            MGLog.i(TAG, "initAd");
            adController2.init(adUrl);
            adController2.setListener(adEventListener);
        }
    }

    @Override
    public void initRender(){
        // TextureRenderView from API 14 on, else SurfaceRenderView; each call replaces the current
        // render view through setRenderView.
        IRenderView renderUIView = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            MGLog.i(TAG, "use TextureRenderView");
            renderUIView = new TextureRenderView(getContext());
        }
        if(renderUIView == null){
            MGLog.i(TAG, "use SurfaceRenderView");
            renderUIView = new SurfaceRenderView(getContext());
        }
        setRenderView(renderUIView);
    }

    @Override
    public void initVideoView(Context context) {
        // Runs from every constructor, when renderView is still null, so the first render view is
        // created here.
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (renderView == null) {
            initRender();
        }
        videoWidth2 = 0;
        videoHeight2 = 0;
        hlsKeyPath =null;

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        playerState = STATE_IDLE;
        targetState2 = STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        // While an ad is active its state is reported; otherwise this is true only while
        // playerState is PLAYING.
        if (adController2 != null && adController2.isActive()) {
            return adController2.isPlaying();
        } else {
            return canPlaybackState() && (playerState == STATE_PLAYING || playerState == STATE_ERROR);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are never handled here and always go to the superclass.
        boolean handle_key = !(
                keyCode == KeyEvent.KEYCODE_BACK ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ||
                        keyCode == KeyEvent.KEYCODE_MENU ||
                        keyCode == KeyEvent.KEYCODE_CALL ||
                        keyCode == KeyEvent.KEYCODE_ENDCALL
        );

        MGLog.i(TAG, "onKeyDown keyCode:" + keyCode);

        // Other keys act only once the player is playable and a controller is set; play/pause keys
        // consult the player directly, not the ad state.
        if(canPlaybackState() && handle_key && mediaController2!=null) {
            if(keyCode==KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            {
                if(player.isPlaying()){
                    pause();
                    mediaController2.show();
                } else {
                    start();
                    mediaController2.hide();
                }
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY){
                MGLog.i(TAG, "onKeyDown KEYCODE_MEDIA_PLAY");
                if(!player.isPlaying()) {
                    start();
                    mediaController2.hide();
                }
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode  == KeyEvent.KEYCODE_MEDIA_PAUSE )
            {
                if(player.isPlaying()){
                    pause();
                    mediaController2.show();
                }
                return true;
            } else {
                // Unmatched keys toggle the controls and still fall through to the superclass.
                toggleControls();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mediaController2 != null) {
            toggleControls();
        }

        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        MGLog.i(TAG, "onTrackballEvent");
        if (mediaController2 != null) {
            toggleControls();
        }
        return false;
    }

    @Override
    public void pause() {
        MGLog.i(TAG, "pause()");
        // Even when not yet playable, targetState2 becomes PAUSED so a later surface change does
        // not auto-start; the ad, if any, is paused as well.
        if (canPlaybackState()) {
            if (player.isPlaying()) {
                player.pause();
                playerState = STATE_PAUSED;
            }
        }
        targetState2 = STATE_PAUSED;
        if(adController2 != null) {
            adController2.pause();
        }

    }

    @Override
    public void playLiveSeek(int seekTimeMs) {
        // Builds a time-shift URL, e.g. 90,000 ms gives "000130" and liveUrl = videoUrl +
        // "&playseek=000130"; 0 or less returns to live with liveUrl equal to videoUrl.
        if(seekTimeMs > 0) {
            String strSeekTime = formatTime(seekTimeMs);
            liveSeekable = true;
            liveUrl = videoUrl + "&playseek=" + strSeekTime;
            MGLog.i(TAG, "playLiveSeek:" + liveUrl);
        } else {
            MGLog.i(TAG, "playLiveSeek to live:"+liveUrl );
            liveSeekable = false;
            liveUrl = videoUrl;
        }
        startSwitching();
        start();
    }

    @Override
    public void playQuality(String url) {
        // videoUrl must already be set, as by setVideoPath; asking for the current URL does
        // nothing.
        if (videoUrl.equals(url)) {
            MGLog.i(TAG, "quality path equals current playing path");
            return;
        }
        if (liveSeekable) {
            // Keeps the current time-shift suffix on the new URL, e.g. url "b?y" with liveUrl
            // "a?x&playseek=000130" gives "b?y&playseek=000130".
            liveUrl = url + liveUrl.substring(liveUrl.lastIndexOf("&playseek="));
        }
        videoUrl = url;
        MGLog.i(TAG, "playQuality:" + videoUrl);
        // The position is stored before the switch; openVideo leaves seekPosition2 alone, so
        // surfaceChanged seeks the new player there.
        seekPosition2 = getCurrentPosition();
        startSwitching();
        start();
        if ( player != null) {

           MGLog.d(TAG,"mIsSwitchRatio=" + this.switchRatio);
           // Applies the inherited switchRatio to the player that startSwitching just created.
           player.setSwitchRatio(this.switchRatio);


        }
    }

    @Override
    public String queryPlayerFeatures() {
        if(player != null) {
            return player.queryPlayerFeatures();
        } else {
            return null;
        }
    }

    @Override
    public void registerAdListener(IMGPlayerListener listener) {
        this.adListener2 = listener;
    }

    @Override
    public void registerListener(IMGPlayerListener listener) {
        this.playerListener2 = listener;
    }

    @Override
    public void resume() {

        // Both branches call start, which itself chooses between the ad and the main player.
        if(adController2 != null && adController2.isActive()) {       //resume ad
            start();
        } else {
            start();
        }
    }

    /**
     * The path is static, so it is shared by every view. It is applied at the next openVideo.
     */
    @Override
    public String saveDolbyFile(String path) {
        MGVideoView.dolbyOutputPath = path;
        return MGVideoView.dolbyOutputPath;
    }

    @Override
    public void seekTo(int msec) {
        MGLog.i(TAG, "seekTo");
        // Seeks at once when playable and clears any pending seek; otherwise the position is
        // stored for MainSurfaceCallback.surfaceChanged to replay.
        if (canPlaybackState()) {
            player.seekTo(msec);
            seekPosition2 = 0;

        } else {
            seekPosition2 = msec;

        }
    }

    @Override
    public void setAd(String path) {
        // Audio-only sources never show ads.
        if(audioOnly2) {
            MGLog.i(TAG, "audio only, do not play advert");
            return;
        }
        if(adController2 != null) {
            MGLog.i(TAG, "setAd");
            adController2.setAd(path);
        }
    }

    @Override
    public void setAdVisual(boolean adVisual) {
        // Only alpha changes, so the ad view keeps its place in the layout and its surface.
        if(adRenderView != null) {
            View renderView = adRenderView.getView();
            if(renderView != null)
                renderView.setAlpha(adVisual ? 1.0f : 0);
        }
    }

    @Override
    public void setAudioSpectrumView(AudioSpectrumView audioSpectrumView){
        // The old view is hidden, not removed. A non-null replacement is not added to this layout
        // here; passing null lets setupVisualizer create and add one, provided a player exists.
        if(audioSpectrumView2 != null) {
            audioSpectrumView2.setVisibility(View.GONE);
            audioSpectrumView2.requestLayout();
        }
        audioSpectrumView2 = audioSpectrumView;
        setupVisualizer();
    }

    @Override
    public void setBrightness(float value) {
        // Ignored until a player exists.
        if(player != null) {
            player.setBrightness(getContext(), value);
        }
    }
    @Override
    public void setEnableAudioSpectrum(boolean enabled){
        MGLog.v(TAG, "setEnableAudioSpectrum " + enabled);
        if(visualizer != null) {
            visualizer.setEnabled(enabled);
        }
    }

    /**
     * This setting and the three below take effect only at the next openVideo.
     */
    @Override
    public void setEnableHWDecoder(boolean enable){
        hwDecoderEnabled = enable;
    }

    @Override
    public void setHLSKeyPath(String path) {
        this.hlsKeyPath = path;
    }
    @Override
    public void setHlsAutoGslb(boolean use_gslb) {
        this.hlsAutoGslb = use_gslb;
    }
    @Override
    public void setIPV6Support(boolean support) {
        this.ipv6Support = support;
    }

    @Override
    public void setMediaController( IMediaController controller) {
        if (mediaController2 != null) {
            mediaController2.hide();
        }
        mediaController2 = controller;
        updateMediaController();
    }

    @Override
    public void setVideoPath(String path) {
        // After stopPlayback the render view is null, so a new one is created before opening.
        if (renderView == null) {
            MGLog.i(TAG, "setVideoPath mRenderView null, initRender");
            initRender();
        }
        videoUrl = path;
        // A new source starts from the beginning, dropping any pending seek.
        seekPosition2 = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    @Override
    public void setVideoVisual(boolean videoVisual) {
        if(renderView != null) {
            View renderView = this.renderView.getView();
            if(renderView != null)
                renderView.setAlpha(videoVisual ? 1.0f : 0);
        }
    }

    @Override
    public void setVolume(float volume) {
        // Truncates, e.g. maxVolume 15 and volume 0.5 give 7; flag 0 shows no system volume UI.
        int value = (int) (maxVolume*volume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    @Override
    public void skipAd() {
        if (adController2 != null) {
            MGLog.i(TAG, "skipAd");
            adController2.skip();
        }
    }

    @Override
    public void start() {
        MGLog.i(TAG, "start()");

        // The ad starts only once the main player is playable and the ad surface holder exists;
        // targetState2 is not changed on this path.
        if (adController2 != null && adController2.isActive() ) {
            if(canPlaybackState() && adRenderHolder!=null) {
                adController2.setDisplay(adRenderHolder.getSurfaceHolder());
                adController2.start();
            }
        } else {
            if (canPlaybackState()) {
                player.start();
                playerState = STATE_PLAYING;
            }
            // Set even before preparation, so MainSurfaceCallback.surfaceChanged starts playback
            // later.
            targetState2 = STATE_PLAYING;
        }
    }

    @Override
    public void stopPlayback() {
        // The last frame stays on screen as an image; switching stays true so the next
        // endSwitching removes it.
        switching = true;
        captureSnapshot();
        addSwitchingView();

        if(visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }

        // Passing true also clears targetState2, so no later surface change restarts playback; the
        // render view is then removed, and setVideoPath recreates it.
        setScreenOn(/*clear player states when calling from user*/ true);

        if(adController2 != null) {
            adController2.release();
            adInitialized = false;
        }
        liveSeekable = false;

        setRenderView(null);

    }

   /**
    * The track index is applied to the new player created by startSwitching, before it starts.
    */
   @Override
   public void switchAudio(int index){
        // Requesting the current track does nothing; otherwise the position is carried over
        // through seekPosition2 like a quality switch.
        if (index != currentAudioTrack) {
            MGLog.i(TAG, "switchAudio:" + index);
            seekPosition2 = getCurrentPosition();
            startSwitching();
            this.getPlayer().setDolbyMainIndex(index);
            currentAudioTrack = index;
            start();
        }
   }
}
