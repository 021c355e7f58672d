package com.ixvevik.player.view;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;

/**
 * A second listener the base view keeps for a player of its own; no player reports to it, so it
 * leaves every event alone.
 */
class PlayerAuxHandler implements IMGPlayerListener {

    PlayerAuxHandler(MGBaseVideoView view) {
    }

    @Override
    public void onPrepared(IMGPlayer player) {
    }

    @Override
    public boolean onError(IMGPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(IMGPlayer player) {
    }

    @Override
    public boolean onInfo(IMGPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(IMGPlayer player, int percent) {
    }

    @Override
    public void onSeekComplete(IMGPlayer player) {
    }

    @Override
    public void onPlayPercent(IMGPlayer player, int percent) {
    }

    @Override
    public boolean dataCallback(IMGPlayer player, int type, int size, byte[] data) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen) {
    }
}
