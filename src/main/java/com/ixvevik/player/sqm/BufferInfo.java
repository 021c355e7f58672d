package com.ixvevik.player.sqm;

/**
 * The player's buffer when a report was made: sizes in MB, what is buffered ahead in seconds.
 */
class BufferInfo {
    long totalSizeMb;
    long usedSizeMb;
    long availSizeMb;
    long availSeconds;
}
