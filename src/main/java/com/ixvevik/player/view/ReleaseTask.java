package com.ixvevik.player.view;

import com.ixvevik.player.IMGPlayer;

/**
 * Resets and releases a player the view has let go, off the main thread.
 */
class ReleaseTask extends Thread {
    private final IMGPlayer player;

    ReleaseTask(MGVideoView view, IMGPlayer player) {
        super("ReleaseTask");
        this.player = player;
    }

    @Override
    public void run() {
        player.reset();
        player.release();
    }
}
