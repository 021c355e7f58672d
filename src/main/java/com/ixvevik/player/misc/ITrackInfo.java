package com.ixvevik.player.misc;

/**
 * One track of the stream the player has open.
 */
public interface ITrackInfo {

    /** The track's MIME type, e.g. "video/avc". */
    String getCodecName();

    /** "widthxheight", e.g. "1280x720". */
    String getVideoResolution();

    /** Frames a second. */
    String getVideoFrameRate();

    int getAudioChannels();

    int getAudioSampleRate();
}
