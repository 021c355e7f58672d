/*
 * Tracks the ad surface's lifetime in view.adRenderHolder; size changes need no action.
 */
package com.ixvevik.player.view;

/**
 * Keeps the view's ad surface while it exists.
 */
class AdSurfaceCallback implements RenderCallback {
    final MGVideoView view;

    AdSurfaceCallback(MGVideoView view) {
        this.view = view;
    }

    @Override
    public void surfaceCreated(IRenderHolder holder, int width, int height) {
        view.adRenderHolder = holder;
    }

    @Override
    public void surfaceChanged(IRenderHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(IRenderHolder holder) {
        // Detaches the advert player first so it is not left drawing on a surface being destroyed.
        if (view.adController2 != null) {
            view.adController2.setDisplay(null);
        }
        view.adRenderHolder = null;
    }
}
