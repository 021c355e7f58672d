package com.ixvevik.player.sqm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A switch of ratio or quality: when it began and ended ("yy/MM/dd HH:mm:ss:SSS"), how long it
 * took in ms, and the stream before and after.
 */
public class MGSqmManualSwitchInfo {
    private PlayerSqmReporter mSqmReport;
    protected String mSwitchCodeEvent;
    protected String mSwitchBegin;
    protected String mSwitchEnd;
    protected long mSwitchDuration;
    protected String mSwitchFromUrl;
    protected String mSwitchToUrl;

    public MGSqmManualSwitchInfo(PlayerSqmReporter sqmReport) {
        mSqmReport = sqmReport;
    }

    public String toStringInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("code", "26000016");
            info.put("switch_begin", mSwitchBegin);
            info.put("switch_end", mSwitchEnd);
            info.put("switch_duration", mSwitchDuration);
            info.put("switch_from_url", mSwitchFromUrl);
            info.put("switch_to_url", mSwitchToUrl);
            return MGSqmInfo.report(mSqmReport, mSwitchCodeEvent, "switchInfo", info);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
