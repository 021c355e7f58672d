package com.ixvevik.player.view;

/**
 * Told when a render view's surface is created, changes size, and is destroyed.
 */
public interface RenderCallback {

    void surfaceCreated(IRenderHolder holder, int width, int height);

    void surfaceChanged(IRenderHolder holder, int format, int width, int height);

    void surfaceDestroyed(IRenderHolder holder);
}
