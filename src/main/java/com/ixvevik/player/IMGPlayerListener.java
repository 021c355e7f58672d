package com.ixvevik.player;

/**
 * What a player tells its user, on the thread of the looper the player was made on.
 */
public interface IMGPlayerListener {

    void onPrepared(IMGPlayer player);

    /**
     * @param what an MG_MEDIA_ERROR_* code
     * @return true if handled; false makes the player report completion too
     */
    boolean onError(IMGPlayer player, int what, int extra);

    void onCompletion(IMGPlayer player);

    /**
     * @param what a MEDIA_INFO_* code
     */
    boolean onInfo(IMGPlayer player, int what, int extra);

    /**
     * @param percent how much of the duration is buffered, 0 to 100
     */
    void onBufferingUpdate(IMGPlayer player, int percent);

    void onSeekComplete(IMGPlayer player);

    void onPlayPercent(IMGPlayer player, int percent);

    /**
     * @param type MEDIA_DATACALLBACK_SNAPSHOT_COMPLETE: data holds the snapshot as a PNG
     */
    boolean dataCallback(IMGPlayer player, int type, int size, byte[] data);

    void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen);
}
