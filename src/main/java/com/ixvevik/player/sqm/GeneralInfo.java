package com.ixvevik.player.sqm;

/**
 * Who reported and when.
 */
class GeneralInfo {
    String id;
    String time;
    String playerVersion;
}
