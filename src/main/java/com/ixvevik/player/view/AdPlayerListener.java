/*
 * Relays each of the advert player's events to the view's adListener2 when one is set, then adds
 * the view's own handling. Preparation, the end of the advert and a failure each lead to
 * view.start when targetState2 is STATE_PLAYING. An ended or failed advert is first skipped
 * through adController2. Return values from adListener2 are ignored.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;

/**
 * The advert player's listener: passes its events to the view's ad listener; a prepared advert
 * starts if the view was asked to play, and one that ends or fails gives way to the video.
 */
class AdPlayerListener implements IMGPlayerListener {
    final MGVideoView view;

    AdPlayerListener(MGVideoView view) {
        this.view = view;
    }

    /**
     * Skips the advert before starting, so it has been let go by the time the view is asked to
     * play; with no controller only the start check runs.
     */
    private void giveWay() {
        if (view.adController2 != null) {
            view.adController2.skip();
        }
        if (view.targetState2 == IMGPlayer.STATE_PLAYING) {
            view.start();
        }
    }

    @Override
    public void onPrepared(IMGPlayer player) {
        if (view.adListener2 != null) {
            view.adListener2.onPrepared(player);
        }
        if (view.targetState2 == IMGPlayer.STATE_PLAYING) {
            view.start();
        }
    }

    @Override
    public boolean onError(IMGPlayer player, int what, int extra) {
        if (view.adListener2 != null) {
            view.adListener2.onError(player, what, extra);
        }
        giveWay();
        // Returns true whatever adListener2 returned.
        return true;
    }

    @Override
    public void onCompletion(IMGPlayer player) {
        if (view.adListener2 != null) {
            view.adListener2.onCompletion(player);
        }
        giveWay();
    }

    @Override
    public boolean onInfo(IMGPlayer player, int what, int extra) {
        if (view.adListener2 != null) {
            view.adListener2.onInfo(player, what, extra);
        }
        // onInfo and dataCallback always return false, again ignoring the ad listener's answer.
        return false;
    }

    @Override
    public void onBufferingUpdate(IMGPlayer player, int percent) {
        if (view.adListener2 != null) {
            view.adListener2.onBufferingUpdate(player, percent);
        }
    }

    @Override
    public void onSeekComplete(IMGPlayer player) {
        if (view.adListener2 != null) {
            view.adListener2.onSeekComplete(player);
        }
    }

    @Override
    public void onPlayPercent(IMGPlayer player, int percent) {
        if (view.adListener2 != null) {
            view.adListener2.onPlayPercent(player, percent);
        }
    }

    @Override
    public boolean dataCallback(IMGPlayer player, int type, int size, byte[] data) {
        if (view.adListener2 != null) {
            view.adListener2.dataCallback(player, type, size, data);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen) {
        if (view.adListener2 != null) {
            view.adListener2.onVideoSizeChanged(player, width, height, sarNum, sarDen);
        }
        // Resizing the ad render view lets it size itself to the advert; this is skipped when no
        // ad render view exists.
        if (view.adRenderView != null) {
            view.adRenderView.setVideoSize(width, height);
        }
    }
}
