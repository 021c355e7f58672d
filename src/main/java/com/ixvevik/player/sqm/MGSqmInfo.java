package com.ixvevik.player.sqm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first-time reports of a stream: its first play command, first video packet and first
 * rendered frame. Each string is an object with one key, the event name, whose array holds the
 * report ("code" and the report's name with its value), then the media, buffer and general info,
 * as MGSqmErrorInfo builds its reports.
 */
public class MGSqmInfo {
    private PlayerSqmReporter mSqmReport;

    protected String mFirstVideoPlayCmd;
    protected String mFirstVideoPlayCmdEvent;
    protected String mFirstVideoPlayCmdValues;

    protected String mFirstVideoRendering;
    protected String mFirstVideoRenderingEvent;
    protected String mFirstVideoRenderingValues;

    protected String mFirstVideoReceived;
    protected String mFirstVideoReceivedEvent;
    protected String mFirstVideoReceivedValues;

    public MGSqmInfo(PlayerSqmReporter sqmReport) {
        mSqmReport = sqmReport;
    }

    public String toFirstPlayerCmdString() {
        return report(mFirstVideoPlayCmdEvent, "firstPlayCmdInfo", "26000006", mFirstVideoPlayCmd, mFirstVideoPlayCmdValues);
    }

    public String toVideoReceivedString() {
        return report(mFirstVideoReceivedEvent, "firstReceivedInfo", "26000005", mFirstVideoReceived, mFirstVideoReceivedValues);
    }

    public String toFirstRenderingString() {
        return report(mFirstVideoRenderingEvent, "firstRenderingInfo", "26000004", mFirstVideoRendering, mFirstVideoRenderingValues);
    }

    private String report(String event, String infoName, String code, String name, String value) {
        try {
            JSONObject info = new JSONObject();
            info.put("code", code);
            info.put(name, value);
            return report(mSqmReport, event, infoName, info);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * {"event":[{"infoName":[info]},{"mediaInfo":[..]},{"bufferInfo":[..]},{"generalInfo":[..]}]}
     */
    static String report(PlayerSqmReporter sqmReport, String event, String infoName, JSONObject info) throws JSONException {
        JSONObject named = new JSONObject();
        named.put(infoName, new JSONArray().put(info));
        JSONArray array = new JSONArray();
        array.put(named);
        array.put(sqmReport.buildMediaInfoJson());
        array.put(sqmReport.buildBufferInfoJson());
        array.put(sqmReport.buildGeneralInfoJson());
        return new JSONObject().put(event, array).toString();
    }
}
