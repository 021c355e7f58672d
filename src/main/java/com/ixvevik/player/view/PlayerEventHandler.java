/*
 * Keeps MGBaseVideoView's playState, targetState and video size in step with the player's events.
 * Each callback first forwards to view.playerListener when one is set, then updates the view, so
 * the listener still sees the earlier state. Preparation applies a pending seek and starts
 * playback when targetState is STATE_PLAYING. Errors and completion overwrite both states.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;

/**
 * The base view's player listener: it keeps the view's state and size, starts the player once
 * prepared if the view was asked to play, and passes every event on to the view's listener.
 */
class PlayerEventHandler implements IMGPlayerListener {
    final MGBaseVideoView view;

    PlayerEventHandler(MGBaseVideoView view) {
        this.view = view;
    }

    @Override
    public void onPrepared(IMGPlayer player) {
        if (view.playerListener != null) {
            view.playerListener.onPrepared(player);
        }
        // prepared
        view.playState = IMGPlayer.STATE_PREPARED;
        view.videoWidth = player.getVideoWidth();
        view.videoHeight = player.getVideoHeight();
        // Either dimension being 0 is enough: 1280 by 0 counts as audio only.
        view.audioOnly = view.videoWidth == 0 || view.videoHeight == 0;
        // A seekPosition of 0 means no pending seek; any other value is applied now that the
        // player is prepared.
        if (view.seekPosition != 0) {
            view.seekTo(view.seekPosition);
        }
        // playing asked for
        if (view.targetState == IMGPlayer.STATE_PLAYING) {
            view.start();
        }
    }

    @Override
    public boolean onError(IMGPlayer player, int what, int extra) {
        if (view.playerListener != null) {
            view.playerListener.onError(player, what, extra);
        }
        // Both states go to STATE_ERROR, so a later onPrepared would no longer start playback on
        // its own.
        view.playState = IMGPlayer.STATE_ERROR;
        view.targetState = IMGPlayer.STATE_ERROR;
        // Returns true whatever the view's listener returned.
        return true;
    }

    @Override
    public void onCompletion(IMGPlayer player) {
        if (view.playerListener != null) {
            view.playerListener.onCompletion(player);
        }
        // Completion likewise sets both states, clearing a STATE_PLAYING target.
        view.playState = IMGPlayer.STATE_PLAYBACK_COMPLETED;
        view.targetState = IMGPlayer.STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean onInfo(IMGPlayer player, int what, int extra) {
        if (view.playerListener != null) {
            view.playerListener.onInfo(player, what, extra);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(IMGPlayer player, int percent) {
        if (view.playerListener != null) {
            view.playerListener.onBufferingUpdate(player, percent);
        }
    }

    @Override
    public void onSeekComplete(IMGPlayer player) {
        if (view.playerListener != null) {
            view.playerListener.onSeekComplete(player);
        }
    }

    @Override
    public void onPlayPercent(IMGPlayer player, int percent) {
        if (view.playerListener != null) {
            view.playerListener.onPlayPercent(player, percent);
        }
    }

    @Override
    public boolean dataCallback(IMGPlayer player, int type, int size, byte[] data) {
        if (view.playerListener != null) {
            view.playerListener.dataCallback(player, type, size, data);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen) {
        if (view.playerListener != null) {
            view.playerListener.onVideoSizeChanged(player, width, height, sarNum, sarDen);
        }
        // Only width and height are stored; sarNum and sarDen reach the view's listener alone.
        view.videoWidth = width;
        view.videoHeight = height;
        // A new layout pass follows so measurement can use the new size.
        view.requestLayout();
    }
}
