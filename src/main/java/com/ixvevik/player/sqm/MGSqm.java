package com.ixvevik.player.sqm;

import android.content.Context;

import com.ixvevik.player.MGMediaPlayer;

/**
 * Playback quality (SQM): the listener every report goes to and the traffic counted over all
 * players. An instance is one player's report: it gets the player's engine events and calls, and
 * hands them to that player's PlayerSqmReporter.
 */
public class MGSqm implements MGMediaPlayer.OnEventListener {
    static long mDataUsage = 0;
    static long mWifiDataUsage = 0;

    private final PlayerSqmReporter reporter;

    public static void setSqmListener(IMGSqmListener listener) {
        PlayerSqmReporter.setListener(listener);
    }

    /** Bytes received over mobile networks since the counter was cleared. */
    public static long getMobileBytes() {
        return mDataUsage;
    }

    /** Bytes received over other networks since the counter was cleared. */
    public static long getWifiBytes() {
        return mWifiDataUsage;
    }

    public static void clearMobileBytes() {
        mDataUsage = 0;
    }

    public static void clearWifiBytes() {
        mWifiDataUsage = 0;
    }

    public MGSqm(MGMediaPlayer player, Context context) {
        reporter = new PlayerSqmReporter(new PlaybackStats(), player, context);
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 201:
                reporter.onPrepared();
                break;
            case 202:
                reporter.onComplete();
                break;
            case 204:
                reporter.onSeekComplete();
                break;
            case 208:
                reporter.onError(arg1, arg2);
                break;
            case 209:
                reporter.onInfo(arg1, arg2, obj);
                break;
            default:
                break;
        }
    }

    public void onPrepareAsync() {
        reporter.onPrepareAsync();
    }

    public void onStart(int state) {
        reporter.onStart(state);
    }

    public void onPause() {
        reporter.onPause();
    }

    public void onStop() {
        reporter.onStop();
    }

    public void onSeekStart(int msec) {
        reporter.onSeekStart(msec);
    }

    public void onVideoRatioSwitching(boolean switching) {
        reporter.onVideoRatioSwitching(switching);
    }

    public void onReset() {
        reporter.onReset();
    }

    public void onRelease() {
        reporter.onRelease();
    }
}
