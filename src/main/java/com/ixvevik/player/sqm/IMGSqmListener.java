package com.ixvevik.player.sqm;

/**
 * Receives the playback quality (SQM) reports, on the main thread. Each report object turns into
 * its JSON string with its to...String method.
 */
public interface IMGSqmListener {

    void onFirstPlayCmd(MGSqmInfo firstPlayCmdInfo);

    void onFirstReceived(MGSqmInfo videoReceivedInfo);

    void onFirstRendering(MGSqmInfo firstRenderingInfo);

    void onStuckInfo(MGSqmStuckInfo stuckInfo);

    void onAVStall(MGSqmErrorInfo avStallInfo);

    void onFirstPlayFailed(MGSqmErrorInfo firstPlayErrorInfo);

    void onSwitchInfo(MGSqmManualSwitchInfo manualSwitchInfo);

    void onSegmentDownLoadFailed(MGSqmErrorInfo downLoadErrorInfo);

    void onDecodeError(MGSqmErrorInfo decodeErrorInfo);

    void onLostFrame(MGSqmErrorInfo lostFrameInfo);
}
