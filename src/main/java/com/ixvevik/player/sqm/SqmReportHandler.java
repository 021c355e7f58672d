/*
 * Turns messages posted by a PlayerSqmReporter back into calls on that same reporter, now on the
 * main thread. The message's arg1 picks one of ten report methods and the event name passed with
 * it, while obj and arg2 go through unchanged.
 */
package com.ixvevik.player.sqm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Reports the events a PlayerSqmReporter posted (arg1 the event code, arg2 its value, obj the
 * report), on the main thread. The event's name is the key of its report's JSON.
 */
class SqmReportHandler extends Handler {
    private final PlayerSqmReporter reporter;

    SqmReportHandler(PlayerSqmReporter reporter) {
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread sent
        // the message.
        super(Looper.getMainLooper());
        this.reporter = reporter;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes not listed here are dropped without a report.
        switch (msg.arg1) {
            case 0x20000004:
                reporter.reportFirstRendering("SQM_FIRST_RENDERING", msg.obj, msg.arg2);
                break;
            case 0x20000005:
                reporter.reportFirstVideoReceived("SQM_FIRST_RECEIVED", msg.obj, msg.arg2);
                break;
            case 0x20000006:
                reporter.reportFirstPlayCmd("SQM_FIRST_PLAY_CMD", msg.obj, msg.arg2);
                break;
            case 0x20000007:
                reporter.reportDecodeError("SQM_DECODE_ERROR", msg.obj, msg.arg2);
                break;
            case 0x20000009:
                reporter.reportAvStall("SQM_AV_STALL", msg.obj, msg.arg2);
                break;
            case 0x20000010:
                reporter.reportLostFrame("SQM_LOST_FRAME", msg.obj, msg.arg2);
                break;
            case 0x20000011:
                reporter.reportFirstPlayFailed("SQM_FIRST_PLAY_FAILED", msg.obj, msg.arg2);
                break;
            case 0x20000014:
                reporter.reportSegmentFailed("SQM_SEGMENT_FAILED", msg.obj, msg.arg2);
                break;
            case 0x20000015:
                // Stuck and switch reports carry all their data in obj, so arg2 is not passed on
                // for them.
                reporter.reportStuck("SQM_STUCK", msg.obj);
                break;
            case 0x20000016:
                reporter.reportSwitch("SQM_SWITCH", msg.obj);
                break;
            default:
                break;
        }
    }
}
