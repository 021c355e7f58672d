package com.ixvevik.player.view;

import android.view.SurfaceHolder;

import com.ixvevik.player.IMGPlayer;

/**
 * The surface of a render view, while it exists.
 */
public interface IRenderHolder {

    IRenderView getRenderView();

    /** Makes the player draw on this surface. */
    void bindToMediaPlayer(IMGPlayer mp);

    /** The SurfaceView's holder, or null for a view that has none. */
    SurfaceHolder getSurfaceHolder();
}
