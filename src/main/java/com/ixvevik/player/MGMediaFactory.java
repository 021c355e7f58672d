package com.ixvevik.player;

import android.content.Context;

/**
 * Makes the players the views use.
 */
public class MGMediaFactory {

    public static IMGPlayer getPlayer(Context appContext) {
        return new MGMediaPlayer(appContext);
    }
}
