package com.ixvevik.player.view;

import android.view.View;

/**
 * A view the video is drawn on. It sizes itself to the video within the space it is given.
 */
public interface IRenderView {

    View getView();

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    /**
     * @param aspectRatio 0 fits the video in the view keeping its shape; any other fills the view
     */
    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    /** The video's sample aspect ratio, numerator and denominator. */
    void setDisplaySize(int sarNum, int sarDen);

    void setVideoRotation(int degrees);

    /** True if the video waits for the surface to take its size before it starts. */
    boolean shouldWaitForResize();

    void setVideoSampleAspectRatio(int sarNum, int sarDen);
}
