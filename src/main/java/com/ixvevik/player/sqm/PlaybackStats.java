package com.ixvevik.player.sqm;

import java.util.ArrayList;

/**
 * What one player's SQM report recorded.
 */
public class PlaybackStats {
    /** When the last ratio, quality or time-shift switch started, in ms since the epoch. */
    public static long switchStartTime = 0;

    ArrayList<MGSqmStuckInfo> stuckInfoList = new ArrayList<MGSqmStuckInfo>();
    ArrayList<MGSqmManualSwitchInfo> switchInfoList = new ArrayList<MGSqmManualSwitchInfo>();
    ArrayList<MGSqmErrorInfo> errorInfoList = new ArrayList<MGSqmErrorInfo>();
    ArrayList<BufferInfo> bufferInfoList = new ArrayList<BufferInfo>();
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    ArrayList<GeneralInfo> generalInfoList = new ArrayList<GeneralInfo>();
}
