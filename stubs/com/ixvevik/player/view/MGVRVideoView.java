package com.ixvevik.player.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for the player SDK's VR/360 video view, which draws the video on a sphere with its own
 * GL renderer and turns it by touch or by the phone's motion. Here the video is drawn flat on a
 * SurfaceView; the display mode (0 one view, 1 one for each eye) and the interactive mode (0 touch,
 * 1 motion) switch, and a touch turns nothing.
 */
public class MGVRVideoView extends MGBaseVideoView implements SurfaceHolder.Callback {
    private int displayMode = 0;
    private int interactiveMode = 0;

    public MGVRVideoView(Context context) {
        super(context);
        initVideoView(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new FrameLayout.LayoutParams(-1, -1, 17));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setSurface(holder.getSurface());
        setVideoVisual(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        setVideoVisual(false);
        setSurface(null);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public int getInteractiveMode() {
        return interactiveMode;
    }

    @Override
    public void switchDisplayMode() {
        displayMode = 1 - displayMode;
    }

    @Override
    public void switchInteractiveMode() {
        interactiveMode = 1 - interactiveMode;
    }
}
