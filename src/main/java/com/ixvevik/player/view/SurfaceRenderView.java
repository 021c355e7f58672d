/*
 * Wraps a SurfaceView as an IRenderView: it registers itself for its SurfaceHolder's events and
 * forwards each to every RenderCallback, always passing the same IRenderHolder. Video size, sample
 * aspect ratio and aspect ratio mode are stored, and each change requests a layout. After that,
 * onMeasure computes the view's size from them.
 */
package com.ixvevik.player.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixvevik.player.IMGPlayer;

import java.util.ArrayList;

/**
 * Draws the video on a SurfaceView. The surface takes the video's size, and the video starts once
 * it has; a SurfaceView cannot turn.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {
    private final ArrayList<RenderCallback> callbacks = new ArrayList<RenderCallback>();
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int aspectRatio;

    /**
     * One holder serves every callback; binding a player hands it this view's SurfaceHolder.
     */
    private final IRenderHolder holder = new IRenderHolder() {
        @Override
        public IRenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMGPlayer mp) {
            mp.setDisplay(getHolder());
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return getHolder();
        }
    };

    public SurfaceRenderView(Context context) {
        super(context);
        // Without this registration no surface event would reach the render callbacks.
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // Fixes the surface buffer at the video's pixel size, e.g. 1280 by 720, whatever size the
        // view is laid out at.
        getHolder().setFixedSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setDisplaySize(int sarNum, int sarDen) {
        // The display size arguments are taken as the sample aspect ratio.
        setVideoSampleAspectRatio(sarNum, sarDen);
    }

    @Override
    public void setVideoRotation(int degrees) {
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 0 passed here stays fixed whatever setVideoRotation receives, and until setVideoSize
        // is called the video size is 0 by 0.
        int[] size = TextureRenderView.measure(widthMeasureSpec, heightMeasureSpec, videoWidth, videoHeight, sarNum, sarDen, 0, aspectRatio);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Iterates over a copy so a callback may add or remove callbacks without a
        // ConcurrentModificationException; the same holds for the other two events.
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            // Width and height are passed as 0 here; the real size arrives with surfaceChanged.
            callback.surfaceCreated(holder, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.surfaceDestroyed(holder);
        }
    }
}
