/*
 * Relays surface events of the main render view to MGVideoView, ignoring events from any render
 * view that is no longer the current one. Creation stores the holder and binds it to the existing
 * player, or opens the video when none exists; destruction clears the holder and detaches the ad
 * and main displays; a size change records the surface size and, when playing was requested and
 * the size is acceptable, replays any pending seek and starts playback.
 */
package com.ixvevik.player.view;

import android.support.annotation.NonNull;
import android.view.SurfaceHolder;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.MGLogUtil.MGLog;

class MainSurfaceCallback implements RenderCallback {
    final MGVideoView view;

    MainSurfaceCallback(MGVideoView view) {
        this.view = view;
    }

    @Override
    public void surfaceDestroyed(@NonNull IRenderHolder holder) {
        MGLog.i("MGVideoView", "onSurfaceDestroyed");
        // Render views replaced by setRenderView may still report; only the current one may touch
        // the view's state.
        if (holder.getRenderView() != this.view.renderView) {
            MGLog.e("MGVideoView", "onSurfaceDestroyed: unmatched render callback\n");
            return;
        }
        this.view.renderSurface = null;
        if (this.view.adController2 != null && this.view.adController2.isActive()) {
            this.view.adController2.setDisplay((SurfaceHolder) null);
        }
        this.view.clearDisplay();
    }

    @Override
    public void surfaceCreated(@NonNull IRenderHolder holder, int width, int height) {
        MGLog.i("MGVideoView", "onSurfaceCreated");
        if (holder.getRenderView() != this.view.renderView) {
            MGLog.e("MGVideoView", "onSurfaceCreated: unmatched render callback\n");
            return;
        }

        this.view.renderSurface = holder;

        if (this.view.player != null) {
            this.view.bindSurface(this.view.player, holder);
        } else {
            // No player yet, e.g. after a URL was set while no surface existed, so the video is
            // opened now.
            this.view.openVideo();
        }
    }

    @Override
    public void surfaceChanged(@NonNull IRenderHolder holder, int format, int width, int height) {
        MGLog.i("MGVideoView", "onSurfaceChanged");
        if (holder.getRenderView() != this.view.renderView) {
            MGLog.e("MGVideoView", "onSurfaceChanged: unmatched render callback\n");
            return;
        }

        this.view.surfaceWidth = width;
        this.view.surfaceHeight = height;
        boolean isValidState = this.view.targetState2 == IMGPlayer.STATE_PLAYING;
        // If the render view waits for resize, the surface must match the video, e.g. a 1280x720
        // video starts only on a 1280x720 surface and waits on 640x360.
        boolean hasValidSize = !this.view.renderView.shouldWaitForResize() || (this.view.videoWidth2 == width && this.view.videoHeight2 == height);
        if (this.view.player != null && isValidState && hasValidSize) {
            // seekTo clears seekPosition2 once the player is playable, so the pending seek is
            // applied only once.
            if (this.view.seekPosition2 != 0) {
                this.view.seekTo(this.view.seekPosition2);
            }
            this.view.start();
        }
    }
}
