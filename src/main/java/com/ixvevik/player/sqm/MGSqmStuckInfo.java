package com.ixvevik.player.sqm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stall: from a buffering start to its end, in ms since the epoch; reported when it lasted a
 * second or more.
 */
public class MGSqmStuckInfo {
    private PlayerSqmReporter mSqmReport;
    protected long mStuckStart;
    protected long mStuckEnd;
    protected long mStuckDuration;
    protected String mStuckCodeEvent;

    public MGSqmStuckInfo(PlayerSqmReporter sqmReport) {
        mSqmReport = sqmReport;
    }

    public String toStringInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("code", "26000015");
            info.put("stuck_start", mStuckStart);
            info.put("stuck_end", mStuckEnd);
            info.put("stuck_duration", mStuckDuration);
            return MGSqmInfo.report(mSqmReport, mStuckCodeEvent, "stuckInfo", info);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
