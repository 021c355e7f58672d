package com.ixvevik.player.sqm;

/**
 * The stream playing when a report was made.
 */
class MediaInfo {
    /** "Audio", "Video" or "AV". */
    String type;
    String segmentIp;
    String programUrl;
    String videoCodec;
    String videoResolution;
    String videoFrameRate;
    String videoBitrate;
    String audioCodec;
    String audioChannels;
    String audioSampleRate;
}
