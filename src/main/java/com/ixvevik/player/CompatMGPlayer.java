package com.ixvevik.player;

/**
 * The player as the views hold it on current Android versions: every call goes to the wrapped
 * player unchanged.
 */
public class CompatMGPlayer extends PlayerProxy {

    public CompatMGPlayer(IMGPlayer player) {
        super(player);
    }
}
