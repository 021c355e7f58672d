package com.ixvevik.player;

import android.os.SystemClock;

/**
 * Watches one stall, from a buffering start: once it has lasted the player's reconnect timeout, the
 * player reports MG_MEDIA_ERROR_TIMED_OUT. It ends when buffering ends or the player is released.
 */
class BufferingWatchdog extends Thread {
    private final MGMediaPlayer player;
    private final long timeout;
    private final long end;

    BufferingWatchdog(MGMediaPlayer player) {
        super("BufferingWatchdog");
        this.player = player;
        timeout = player.getReconnectTimeoutMs();
        end = SystemClock.uptimeMillis() + timeout;
        setDaemon(true);
    }

    @Override
    public void run() {
        if (timeout <= 0) {
            return;
        }
        while (player.mNativeMediaPlayer != 0 && player.mBufferingPercentage < 100) {
            if (SystemClock.uptimeMillis() >= end) {
                MGLogUtil.MGLog.w(MGMediaPlayer.TAG, "buffering timed out after " + timeout + " ms");
                player.postEvent(100, IMGPlayer.MG_MEDIA_ERROR_TIMED_OUT, 0, null);
                return;
            }
            try {
                sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
