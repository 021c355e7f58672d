package com.ixvevik.player.view;

import android.view.View;
import android.widget.MediaController;

/**
 * Playback controls over a video view; android.widget.MediaController has these members.
 */
public interface IMediaController {

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    boolean isShowing();

    void hide();

    void show();

    void show(int timeout);
}
