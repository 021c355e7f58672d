/*
 * Shows video frames on a TextureView and hands its surface to a player. The system's
 * SurfaceTexture callbacks store or clear surfaceTexture and relay each event to every registered
 * RenderCallback. A callback then calls bindToMediaPlayer on the holder it receives, which wraps
 * the texture in a Surface made once and kept until the texture is destroyed. Video size, sample
 * aspect ratio, rotation and aspect mode are stored, and each setter asks for a new layout, so
 * onMeasure reruns measure with the latest values.
 */
package com.ixvevik.player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import com.ixvevik.player.IMGPlayer;

import java.util.ArrayList;

/**
 * Draws the video on a TextureView, which can give back the frame it shows (getBitmap) and turn
 * with the video.
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    /**
     * Listeners told about surface events. An ArrayList allows duplicates, so a callback added
     * twice is called twice, and one remove drops only one entry.
     */
    private final ArrayList<RenderCallback> callbacks = new ArrayList<RenderCallback>();
    private SurfaceTexture surfaceTexture;
    /**
     * Surface built over surfaceTexture on the first bind after a texture appears. It is released
     * and cleared when the texture goes, so a later texture gets a fresh one.
     */
    private Surface videoSurface;
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int rotation;
    private int aspectRatio;

    private final IRenderHolder holder = new IRenderHolder() {
        @Override
        public IRenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMGPlayer mp) {
            // The Surface is reused across binds, so the player keeps drawing to the same object;
            // with no texture the player is given null instead.
            if (videoSurface == null && surfaceTexture != null) {
                videoSurface = new Surface(surfaceTexture);
            }
            mp.setSurface(surfaceTexture != null ? videoSurface : null);
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return null;
        }
    };

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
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
        requestLayout();
    }

    @Override
    public void setDisplaySize(int sarNum, int sarDen) {
        setVideoSampleAspectRatio(sarNum, sarDen);
    }

    @Override
    public void setVideoRotation(int degrees) {
        rotation = degrees;
        // setRotation turns the whole view, and measure reads the stored rotation to swap the
        // width and height specs to match.
        setRotation(degrees);
        requestLayout();
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measure(widthMeasureSpec, heightMeasureSpec, videoWidth, videoHeight, sarNum, sarDen, rotation, aspectRatio);
        setMeasuredDimension(size[0], size[1]);
    }

    /**
     * The size of a render view: the space given, or with aspect ratio 0 the largest part of it
     * with the video's shape (its size stretched by the sample aspect ratio). A view turned a
     * quarter takes the space the other way round.
     */
    static int[] measure(int widthSpec, int heightSpec, int videoWidth, int videoHeight, int sarNum, int sarDen,
            int rotation, int aspectRatio) {
        // At 90 or 270 degrees the view's width runs vertically on screen, so the specs trade
        // places before sizing.
        if (rotation == 90 || rotation == 270) {
            int spec = widthSpec;
            widthSpec = heightSpec;
            heightSpec = spec;
        }
        // getDefaultSize gives the spec's size under AT_MOST or EXACTLY, and the video dimension
        // under UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthSpec);
        int height = getDefaultSize(videoHeight, heightSpec);
        // Any nonzero aspectRatio keeps the full space. Example: video 1280x720 in 1000x500 gives
        // shape 1.778; 1000 > 500 * 1.778 = 888.9, so width becomes 889 and the result is 889x500.
        if (aspectRatio == 0 && videoWidth > 0 && videoHeight > 0) {
            float shape = (float) videoWidth / videoHeight;
            if (sarNum > 0 && sarDen > 0) {
                // A sample aspect ratio stretches the shape: 720x576 with 16:11 gives 1.25 * 16 /
                // 11 ≈ 1.82. A zero or negative part leaves the shape as it is.
                shape = shape * sarNum / sarDen;
            }
            if (width > height * shape) {
                width = Math.round(height * shape);
            } else {
                height = Math.round(width / shape);
            }
        }
        return new int[] {width, height};
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        // Iterating a copy lets a callback add or remove callbacks while it is being notified. A
        // new texture is reported as created and then as changed, with format 0.
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.surfaceCreated(holder, width, height);
            callback.surfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.surfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.surfaceDestroyed(holder);
        }
        surfaceTexture = null;
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself. The stored
        // reference is already cleared, so bindToMediaPlayer cannot wrap it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
