/*
 * Delivers player events on the given Looper's thread, turning each message code into a listener
 * event code and, where one exists, the matching notify call on the player. The handler holds the
 * player only through a weak reference and checks its native handle first, so events that arrive
 * after the player is collected or its native handle is zero are logged and dropped. Besides
 * forwarding, it writes shared player fields (buffering percentage, HLS byte count, download
 * speed, video size and SAR) that other player methods read later.
 */
package com.ixvevik.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvevik.player.MGLogUtil.MGLog;

import java.lang.ref.WeakReference;

/**
 * Handle event messages asynchronously.
 */
class PlayerMessageHandler extends Handler {
    /**
     * Weak so that queued messages do not keep a discarded player reachable; it may become null at
     * any time, hence the check on every message.
     */
    private final WeakReference<MGMediaPlayer> playerRef;

    /**
     * The looper decides which thread runs handleMessage, and with it the thread of every listener
     * callback.
     */
    public PlayerMessageHandler(MGMediaPlayer mediaPlayer,Looper looper) {
        super(looper);
        playerRef = new WeakReference<MGMediaPlayer>(mediaPlayer);
    }

    @Override
    public void handleMessage(Message msg) {
        MGLog.i(MGMediaPlayer.TAG, "handleMessage:" + msg.what + " " + msg.arg1 + " " + msg.arg2);
        MGMediaPlayer player = playerRef.get();
        // Events arriving after the native player is gone are dropped.
        if (player == null || player.mNativeMediaPlayer == 0) {
            MGLog.w(MGMediaPlayer.TAG, "MGMediaPlayer went away with unhandled events");
            return;
        }
        // Message codes map to listener events 200 to 209; the listener hears each event first,
        // then the player's own notify method runs where there is one.
        switch (msg.what) {
            case 0: {
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(200, 0, 0, null);
                }
                return;
            }
            case 1: {
                MGLog.d(MGMediaPlayer.TAG, "handleMessage MEDIA_PREPARED");
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(201, 0, 0, null);
                }

                player.notifyOnPrepared();
                return;
            }
            case 2: {
                MGLog.d(MGMediaPlayer.TAG, "handleMessage MEDIA_PLAYBACK_COMPLETE");
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(202, 0, 0, null);
                }
                // Drops the stay-awake request before the completion callback runs.
                player.stayAwake(false);
                player.notifyOnCompletion();
                return;
            }
            case 3: {
                // Position reported in arg1, turned into a percentage of the duration.
                long position = (long) msg.arg1;
                // A negative position is treated as zero, so the percentage cannot go below 0.
                if (position < 0) {
                    position = 0;
                }
                long duration = player.getDuration();
                long update;
                // arg1 was widened to long first, so position * 100 cannot overflow int. Example:
                // position 30000 and duration 120000 give 3000000 / 120000 = 25. An unknown or
                // zero duration yields 0 instead of dividing by zero.
                if (duration > 0) {
                    update = (position * 100) / duration;
                } else {
                    update = 0;
                }
                // A position past the duration is clamped, e.g. 130000 of 120000 would give 108
                // and becomes 100.
                if (update >= 100) {
                    update = 100;
                }
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(203, (int) update, 0, null);
                }
                player.notifyOnBufferingUpdate((int) update);
                return;
            }
            case 4: {
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(204, 0, 0, null);
                }
                player.notifyOnSeekComplete();
                return;
            }
            case 99: {
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(207, 0, 0, null);
                }
                return;
            }
            case 100: {
                MGLog.e(MGMediaPlayer.TAG, "Error:" + msg.arg1 + ", value:" + msg.arg2);
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(208, msg.arg1, msg.arg2,
                            null);
                }
                // Always log errors.
                if ((msg.arg1 == IMGPlayer.MG_MEDIA_ERROR_AV_STALL) ||
                        (msg.arg1 == IMGPlayer.MG_MEDIA_ERROR_RENDER) ||
                        (msg.arg1 == IMGPlayer.MG_MEDIA_ERROR_LOST_FRAME)) {
                    // These three error codes reach the listener only; they skip stayAwake(false)
                    // and the onError and completion callbacks.
                    return;
                }
                player.stayAwake(false);
                // 交由用户处理错误，而不是直接停止播放
                if (!player.notifyOnError(msg.arg1, msg.arg2)) {
                    // A false result from notifyOnError makes the handler fall back to signalling
                    // completion.
                    player.notifyOnCompletion();
                }
                return;
            }
            case 200:
                // Every info code, including ones the switch below ignores, reaches the listener
                // as event 209 with arg1, arg2 and obj unchanged.
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(209, msg.arg1,
                            msg.arg2, msg.obj);
                }
                switch (msg.arg1) {
                    case  IMGPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        MGLog.i(MGMediaPlayer.TAG, "Info: MEDIA_INFO_VIDEO_RENDERING_START\n");
                        break;
                    case  IMGPlayer.MEDIA_INFO_UNKNOWN:
                        break;
                    case  IMGPlayer.MEDIA_INFO_STARTED_AS_NEXT:
                        break;
                    case  IMGPlayer.MEDIA_INFO_BUFFERING_START:
                        // The percentage resets to 0 at buffering start and is set to 100 at
                        // buffering end; a new BufferingWatchdog is started for each start
                        // message.
                        player.mBufferingPercentage = 0;
                        new BufferingWatchdog(player).start();
                        break;
                    case  IMGPlayer.MEDIA_INFO_BUFFERING_END:
                        player.mBufferingPercentage = 100;
                        break;
                    case IMGPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        break;
                    case IMGPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        break;
                    case IMGPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        break;
                    case IMGPlayer.MEDIA_INFO_METADATA_UPDATE:
                        break;
                    case IMGPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                        break;
                    case IMGPlayer.MEDIA_INFO_TIMED_TEXT_ERROR:
                        break;
                    case IMGPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        break;
                    case IMGPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        break;

                    // HLS byte count and download speed only update player fields and return, so
                    // they never reach notifyOnInfo.
                    case IMGPlayer.MEDIA_INFO_HLSDOWNLOAD_BYTES:
                        MGLog.i(MGMediaPlayer.TAG, "Info: MEDIA_INFO_HLSDOWNLOAD_BYTES " + msg.arg2 / 1024 + " kb");
                        player.mHlsDownloadBytes = msg.arg2;
                        return;
                    case IMGPlayer.MEDIA_INFO_HLSDOWNLOAD_SPEED:
                        MGLog.i(MGMediaPlayer.TAG, "Info: MEDIA_INFO_HLSDOWNLOAD_SPEED " + msg.arg2 + " kbps");
                        player.mDownloadSpeed = msg.arg2;
                        return;
                    case IMGPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        break;
                    case IMGPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        break;
                    case IMGPlayer.MEDIA_DATACALLBACK_SNAPSHOT_COMPLETE:
                        break;
                    default:
                        // Other info codes are not forwarded.
                        return;
                }

                // The snapshot code carries its payload in obj, which must be a byte[] or the cast
                // throws ClassCastException; every other forwarded code goes to notifyOnInfo
                // without obj.
                if (msg.arg1 == IMGPlayer.MEDIA_DATACALLBACK_SNAPSHOT_COMPLETE) {
                    player.notifyOnDataCallback(msg.arg1, msg.arg2, (byte[]) msg.obj);
                } else {
					player.notifyOnInfo(msg.arg1,msg.arg2);
                }
                return;
            // Size and SAR arrive as separate messages; each stores its own pair and reports all
            // four current values, so whichever arrives first reports the other's previous values.
            case 5:
                MGLog.i(MGMediaPlayer.TAG, "handleMessage MEDIA_SET_VIDEO_SIZE");
                player.mVideoWidth = msg.arg1;
                player.mVideoHeight = msg.arg2;
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(205, msg.arg1, msg.arg2, null);
                }
                player.notifyOnVideoSizeChanged(player.mVideoWidth, player.mVideoHeight, player.mVideoSarNum, player.mVideoSarDen);
                return;
            // Same notify call as case 5, with the newly stored SAR and the last known width and
            // height.
            case 10001:
                MGLog.i(MGMediaPlayer.TAG, "handleMessage MEDIA_SET_VIDEO_SAR");
                player.mVideoSarNum = msg.arg1;
                player.mVideoSarDen = msg.arg2;
                if (player.mEventListener != null) {
                    player.mEventListener.onEvent(206, msg.arg1, msg.arg2, null);
                }
                player.notifyOnVideoSizeChanged(player.mVideoWidth, player.mVideoHeight, player.mVideoSarNum, player.mVideoSarDen);
                return;

            default:
                // Unknown codes are only logged; nothing reaches the listener.
                MGLog.e(MGMediaPlayer.TAG, "Unknown message type " + msg.what);
        }
    }

}
