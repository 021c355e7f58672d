package com.ixvevik.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGMediaFactory;

import java.io.IOException;

/**
 * Plays an advert on a player of its own, on the view's ad surface. The advert is active from
 * its open until it ends, fails or is skipped; while it is, the view's controls act on it.
 */
class AdController {
    private final Context context;
    private IMGPlayer adPlayer = null;
    private IMGPlayerListener listener = null;

    AdController(Context context, MGVideoView view) {
        this.context = context;
    }

    void init(String adUrl) {
        setAd(adUrl);
    }

    void setAd(String path) {
        release();
        adPlayer = MGMediaFactory.getPlayer(context);
        adPlayer.setPlayerEventLisenter(listener);
        try {
            adPlayer.setDataSource(path);
            adPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            adPlayer.prepareAsync();
        } catch (IOException e) {
            MGLog.w("AdController", "Unable to open advert: " + path);
            release();
        }
    }

    void setListener(IMGPlayerListener listener) {
        this.listener = listener;
        if (adPlayer != null) {
            adPlayer.setPlayerEventLisenter(listener);
        }
    }

    boolean isActive() {
        return adPlayer != null;
    }

    boolean isPlaying() {
        return adPlayer != null && adPlayer.isPlaying();
    }

    int getDuration() {
        return adPlayer != null ? (int) adPlayer.getDuration() : -1;
    }

    int getCurrentPosition() {
        return adPlayer != null ? (int) adPlayer.getCurrentPosition() : 0;
    }

    int getBufferingPercentage() {
        return adPlayer != null ? adPlayer.getBufferingPercentage() : 100;
    }

    /** Starts the advert once it is prepared. */
    void start() {
        if (adPlayer != null && adPlayer.isPlayable()) {
            adPlayer.start();
        }
    }

    void pause() {
        if (isPlaying()) {
            adPlayer.pause();
        }
    }

    void setDisplay(SurfaceHolder holder) {
        if (adPlayer != null) {
            adPlayer.setDisplay(holder);
        }
    }

    void setSurface(Surface surface) {
        if (adPlayer != null) {
            adPlayer.setSurface(surface);
        }
    }

    void takeSnapshot() {
        if (adPlayer != null) {
            adPlayer.getCurrentSnapshot();
        }
    }

    /** Adverts are streamed; nothing of them is kept. */
    void clearCache() {
    }

    void skip() {
        release();
    }

    void release() {
        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
    }

    // the names the base view calls these by

    boolean isAdPlaying() {
        return isActive();
    }

    void clearAdCache() {
        clearCache();
    }

    void getCurrentSnapshot() {
        takeSnapshot();
    }

    void skipAd() {
        skip();
    }

    void stop() {
        release();
    }
}
