/*
 * Relays each player callback first to the view's optional outer listener (playerListener2) and
 * then applies it to the shared MGVideoView fields: playback and target state, video size, sample
 * aspect ratio, rotation and buffer percentage. The prepare path decides whether playback starts
 * by reading the target state, the pending seek position and the render surface size. The info
 * path ends the switching view when video rendering starts, and the size-change path resizes the
 * render view, the ad render view and the controller anchor. The outer listener's return values
 * are never used; each boolean callback returns a fixed value.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;

// implements IMGPlayer callback methods.
class PlayerListener implements IMGPlayerListener {

    /**
     * View whose package-visible fields every callback here reads and writes; set once by the
     * constructor.
     */
    final MGVideoView videoView;

    PlayerListener(MGVideoView videoView){
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(IMGPlayer player) {
        MGLog.i("MGVideoView", "onPrepared() " + player.getVideoWidth() + "x" + player.getVideoHeight() + "cached:" + player.getVideoCachedDuration());

        // The outer listener runs before any local handling, so during its onPrepared call
        // playerState still holds its earlier value.
        if (videoView.playerListener2 != null) {
            videoView.playerListener2.onPrepared(player);
        }

        // A zero in either dimension counts as audio-only, for example 0x720. This method only
        // ever sets audioOnly2 to true and never clears it.
        if (player.getVideoWidth() == 0 || player.getVideoHeight() == 0) {
            videoView.audioOnly2 = true;
            videoView.skipAd();
        }

        // prepared
        videoView.playerState = IMGPlayer.STATE_PREPARED;

        // The prepared size is stored so that the surface check below and the later comparison in
        // onVideoSizeChanged can use it.
        videoView.videoWidth2 = player.getVideoWidth();
        videoView.videoHeight2 = player.getVideoHeight();

        int seekToPosition = videoView.seekPosition2;
        // A pending seek, for example seekPosition2 = 5000, triggers seekTo(5000) after the state
        // becomes prepared. A value of 0 means no seek.
        if (seekToPosition != 0) {
            videoView.seekTo(seekToPosition);
        }

        if (!videoView.audioOnly2) {
            // With video present but no render view, nothing starts here, even when the target
            // state is playing.
            if (videoView.renderView != null) {
                videoView.renderView.setVideoSize(videoView.videoWidth2, videoView.videoHeight2);
                videoView.renderView.setVideoSampleAspectRatio(videoView.displayWidth, videoView.displayHeight);
                // start only when no resize is pending or the surface already has the video size
                if (!videoView.renderView.shouldWaitForResize()
                        || (videoView.surfaceWidth == videoView.videoWidth2 && videoView.surfaceHeight == videoView.videoHeight2)) {
                    // target state: started
                    if (videoView.targetState2 == IMGPlayer.STATE_PLAYING) {
                        // Playback starts only when the target state asks for it; the controller
                        // is then shown without an argument.
                        videoView.start();
                        if (videoView.mediaController2 != null) {
                            videoView.mediaController2.show();
                        }
                    } else if (!videoView.isPlaying() &&
                            (seekToPosition != 0 || videoView.getCurrentPosition() > 0)) {
                        if (videoView.mediaController2 != null) {
                            // Reached when playback is not wanted but the view is paused at a
                            // position, for example a pending seek of 1000 or a current position
                            // above 0; the controller is shown with argument 0.
                            videoView.mediaController2.show(0);
                        }
                    }
                }
            }
        } else if (videoView.targetState2 == IMGPlayer.STATE_PLAYING) {
            // The audio-only path starts playback without any render view or surface size check.
            videoView.start();
        }
    }

    @Override
    public boolean onError(IMGPlayer player, int framework_err, int impl_err) {
        MGLog.i("MGVideoView", "Error: " + framework_err + "," + impl_err + ", datasource:" + player.getDataSource());
        if (videoView.playerListener2 != null) {
            videoView.playerListener2.onError(player, framework_err, impl_err);
        }
        // error
        videoView.playerState = IMGPlayer.STATE_ERROR;
        // Both the current and the target state become ERROR. The outer listener's result is
        // ignored, and true is always returned.
        videoView.targetState2 = IMGPlayer.STATE_ERROR;
        return true;
    }

    @Override
    public void onCompletion(IMGPlayer player) {
        MGLog.i("MGVideoView", "onCompletion");
        if (videoView.playerListener2 != null) {
            videoView.playerListener2.onCompletion(player);
        }
        // playback completed
        videoView.playerState = IMGPlayer.STATE_PLAYBACK_COMPLETED;
        // Both states become completed, so the prepare logic no longer sees a playing target.
        videoView.targetState2 = IMGPlayer.STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean onInfo(IMGPlayer player, int arg1, int arg2) {
        if (videoView.playerListener2 != null) {
            videoView.playerListener2.onInfo(player, arg1, arg2);
        }
        // The info code selects the action; most codes are only logged, and unknown codes fall to
        // the default branch and do nothing.
        switch (arg1) {
            case IMGPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Rendering start removes the switching view.
                videoView.endSwitching();
                MGLog.i("MGVideoView", "MEDIA_INFO_VIDEO_RENDERING_START:");
                break;
            case IMGPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                MGLog.i("MGVideoView", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            case IMGPlayer.MEDIA_INFO_BUFFERING_START:
                MGLog.i("MGVideoView", "MEDIA_INFO_BUFFERING_START:");
                break;
            case IMGPlayer.MEDIA_INFO_BUFFERING_END:
                MGLog.i("MGVideoView", "MEDIA_INFO_BUFFERING_END:");
                break;
            case IMGPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                MGLog.i("MGVideoView", "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                break;
            case IMGPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                MGLog.i("MGVideoView", "MEDIA_INFO_BAD_INTERLEAVING:");
                break;
            case IMGPlayer.MEDIA_INFO_NOT_SEEKABLE:
                MGLog.i("MGVideoView", "MEDIA_INFO_NOT_SEEKABLE:");
                break;
            case IMGPlayer.MEDIA_INFO_METADATA_UPDATE:
                MGLog.i("MGVideoView", "MEDIA_INFO_METADATA_UPDATE:");
                break;
            case IMGPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                MGLog.i("MGVideoView", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                break;
            case IMGPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                MGLog.i("MGVideoView", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                break;
            case IMGPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                // The rotation is stored even when there is no render view to receive it.
                videoView.videoRotation = arg2;
                MGLog.i("MGVideoView", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
                if (videoView.renderView != null)
                    videoView.renderView.setVideoRotation(arg2);
                break;
            case IMGPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                MGLog.i("MGVideoView", "MEDIA_INFO_AUDIO_RENDERING_START:");
                break;
            case IMGPlayer.MEDIA_INFO_CONNEC_DNS:
                MGLog.i("MGVideoView", "MEDIA_INFO_CONNEC_DNS: " + arg2);
                break;
            case IMGPlayer.MEDIA_INFO_CONNEC_REDIRECT:
                MGLog.i("MGVideoView", "MEDIA_INFO_CONNEC_REDIRECT " + arg2);
                break;
            case IMGPlayer.MEDIA_INFO_CONNEC_HIT:
                MGLog.i("MGVideoView", "MEDIA_INFO_CONNEC_HIT " + arg2);
                break;
            default:
                break;
        }
        // False is returned whatever the outer listener answered.
        return false;
    }

    @Override
    public void onBufferingUpdate(IMGPlayer player, int percent) {
        if (videoView.playerListener2 != null) {
            videoView.playerListener2.onBufferingUpdate(player, percent);
        }
        // The percent is stored as given, with no clamping.
        videoView.bufferPercentage = percent;
    }

    @Override
    public void onSeekComplete(IMGPlayer player) {
        if (videoView.playerListener2 != null) {
            videoView.playerListener2.onSeekComplete(player);
        }
    }

    /**
     * Play-percent events are neither forwarded nor stored.
     */
    @Override
    public void onPlayPercent(IMGPlayer player, int percent) {
    }

    @Override
    public boolean dataCallback(IMGPlayer player, int type, int size, byte[] data) {
        if (videoView.playerListener2 != null) {
            videoView.playerListener2.dataCallback(player, type, size, data);
        }
        // The outer listener's answer is discarded, and false is always returned.
        return false;
    }


    @Override
    public void onVideoSizeChanged(IMGPlayer player, int width, int height, int sar_num, int sar_den) {
        MGLog.i("MGVideoView", "onVideoSizeChanged");
        if (videoView.playerListener2 != null) {
            videoView.playerListener2.onVideoSizeChanged(player, width, height, sar_num, sar_den);
        }
        // Work happens only when the size or the aspect ratio differs from the stored values. For
        // example, a repeat of 1280x720 with ratio 1/1 does nothing. The sar_num and sar_den
        // values are kept in displayWidth and displayHeight.
        if (videoView.videoWidth2 != width
                || videoView.videoHeight2 != height
                || videoView.displayWidth != sar_num
                || videoView.displayHeight != sar_den) {

            // Without a render view, the stored values stay old, so a later call with the same
            // values is still treated as a change.
            if (videoView.renderView != null) {
                videoView.videoWidth2 = width;
                videoView.videoHeight2 = height;
                videoView.displayWidth = sar_num;
                videoView.displayHeight = sar_den;
                MGLog.i("MGVideoView", "setVideoSize " + width + "x" + height);
                // The switching image is rescaled to the new size before the render view is
                // resized; the switching view is removed when rendering starts.
                videoView.updateSwitchingBitmap();
                videoView.renderView.setVideoSize(videoView.videoWidth2, videoView.videoHeight2);
                videoView.renderView.setVideoSampleAspectRatio(videoView.displayWidth, videoView.displayHeight);
                if (videoView.mediaController2 != null) {
                    // The controller is re-anchored to the render view's view after each resize.
                    videoView.mediaController2.setAnchorView(videoView.renderView.getView());
                }
                if (videoView.adRenderView != null) {
                    // The ad render view is given the same size and ratio as the main render view.
                    videoView.adRenderView.setVideoSize(videoView.videoWidth2, videoView.videoHeight2);
                    videoView.adRenderView.setVideoSampleAspectRatio(videoView.displayWidth, videoView.displayHeight);
                }

                // A layout pass is requested so that the view's measurement picks up the new video
                // size.
                videoView.requestLayout();
            }
        }
    }
}
