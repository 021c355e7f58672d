/*
 * Collects playback error details in fields that code in the same package or a subclass sets
 * directly, and turns them into JSON event strings for SQM reporting. Each builder method returns
 * an object keyed by an event-name field. That object holds an array whose first entry wraps one
 * info object: a fixed code string plus one key/value pair taken from two fields. Every builder
 * except toStringInfo then appends the reporter's media, buffer and general info blocks. Each
 * result is cached in a private field and returned, so fields must be filled before the builder is
 * called.
 */
package com.ixvevik.player.sqm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MGSqmErrorInfo {
    /**
     * Supplies the media, buffer and general info blocks; it is set once in the constructor and
     * must be non-null before any builder other than toStringInfo runs.
     */
    private PlayerSqmReporter mSqmReport;
    /**
     * Concatenation of the non-null single-error strings, used below as a JSON key. Each
     * toStringInfo call builds it anew.
     */
    private String mAllError = "";
    protected int mSingleTsLostFrameNum;                        // 当前ts丢帧数
    protected String mSingleTsLostFrameUri;                    // 丢帧的ts uri
    protected int mTsLostFrameTotalNum;                        // 累积丢帧数

    /**
     * toStringInfo joins these ten category strings in the order declared here; mErrorDecode and
     * mErrorSegmentFailed also serve as keys in their own reports.
     */
    protected String mErrorIo;
    protected String mErrorTimeOut;
    protected String mErrorUnknow;
    protected String mErrorUnsupported;
    protected String mErrorDecode;
    protected String mErrorRender;
    protected String mErrorSegmentFailed;
    protected String mErrorDemuxer;
    protected String mErrorInvalidData;
    protected String mErrorHttpType;

    /**
     * Keys for the stall and lost-frame reports; they are not part of the combined error key.
     */
    protected String mErrorAvStall;
    protected String mErrorLostFrame;

    /**
     * Values paired with the matching key field in each info object; with org.json, a null value
     * leaves that key out.
     */
    protected String mAllErrorValues;
    protected String mErrorDecodeValues;
    protected String mErrorLostFrameValues;
    protected String mErrorAvStallValues;
    protected String mErrorSegmentFailedValues;

    /**
     * Event names used as the single top-level key of each report.
     */
    protected String mAllErrorEvent;
    /**
     * These cache fields keep the last built string, so a builder that fails returns the previous
     * result, or null if none was built.
     */
    private String mAllErrorJson;
    private String mErrorDecodeJson;
    protected String mErrorDecodeEvent;
    private String mErrorLostFrameJson;
    protected String mErrorLostFrameEvent;
    private String mErrorAvStallJson;
    protected String mErrorAvStallEvent;
    private String mErrorSegmentFailedJson;
    protected String mErrorSegmentFailedEvent;

    /**
     * Key for the code entry that every info object carries.
     */
    private String mCode = "code";

    public MGSqmErrorInfo(PlayerSqmReporter sqmReport) {
        mSqmReport = sqmReport;
    }

    public String toStringInfo() {
        // Resetting here stops repeated calls from piling up text: with mErrorIo "a", mErrorDecode
        // "b" and the rest null, the key is "ab" on every call.
        mAllError = "";
        if (null != mErrorIo) {
            mAllError += mErrorIo;
        }
        if (null != mErrorTimeOut) {
            mAllError += mErrorTimeOut;
        }
        if (null != mErrorUnknow) {
            mAllError += mErrorUnknow;
        }
        if (null != mErrorUnsupported) {
            mAllError += mErrorUnsupported;
        }
        if (null != mErrorDecode) {
            mAllError += mErrorDecode;
        }
        if (null != mErrorRender) {
            mAllError += mErrorRender;
        }
        if (null != mErrorSegmentFailed) {
            mAllError += mErrorSegmentFailed;
        }
        if (null != mErrorDemuxer) {
            mAllError += mErrorDemuxer;
        }
        if (null != mErrorInvalidData) {
            mAllError += mErrorInvalidData;
        }
        if (null != mErrorHttpType) {
            mAllError += mErrorHttpType;
        }


        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            JSONObject errorJsonObject = new JSONObject();
            JSONObject errorJsonObjectInfo = new JSONObject();
            JSONArray errorJsonArray = new JSONArray();

            // If all ten category strings are null, the combined key is the empty string.
            errorJsonObjectInfo.put(mCode, "26000011");
            errorJsonObjectInfo.put(mAllError, mAllErrorValues);
            errorJsonArray.put(errorJsonObjectInfo);

            errorJsonObject.put("errorInfo", errorJsonArray);
            jsonArray.put(errorJsonObject);

            // Resulting shape: {event: [{"errorInfo": [{"code": "26000011", combinedKey:
            // values}]}]}, with no reporter blocks appended.
            jsonObject.put(mAllErrorEvent, jsonArray);
            mAllErrorJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mAllErrorJson;
    }

    public String toErrorCodeString() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            JSONObject errorJsonObject = new JSONObject();
            JSONObject errorJsonObjectInfo = new JSONObject();
            JSONArray errorJsonArray = new JSONArray();

            // The decode report uses mErrorDecode as its key, not the combined string.
            errorJsonObjectInfo.put(mCode, "26000007");
            errorJsonObjectInfo.put(mErrorDecode, mErrorDecodeValues);
            errorJsonArray.put(errorJsonObjectInfo);

            errorJsonObject.put("DecodeErrorInfo", errorJsonArray);
            jsonArray.put(errorJsonObject);
            // The reporter blocks follow the error entry in a fixed order (media, buffer,
            // general); readers of the report can index the array by position.
            jsonArray.put(mSqmReport.buildMediaInfoJson());
            jsonArray.put(mSqmReport.buildBufferInfoJson());
            jsonArray.put(mSqmReport.buildGeneralInfoJson());

            jsonObject.put(mErrorDecodeEvent, jsonArray);
            mErrorDecodeJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mErrorDecodeJson;
    }

    public String toLostFrameString() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            JSONObject errorJsonObject = new JSONObject();
            JSONObject errorJsonObjectInfo = new JSONObject();
            JSONArray errorJsonArray = new JSONArray();

            errorJsonObjectInfo.put(mCode, "26000010");
            errorJsonObjectInfo.put(mErrorLostFrame, mErrorLostFrameValues);
            // The counters are ints that default to 0, so they appear even if never set; a null
            // uri is left out.
            errorJsonObjectInfo.put("current_ts_lost_frame_num", mSingleTsLostFrameNum);
            errorJsonObjectInfo.put("current_ts_uri", mSingleTsLostFrameUri);
            errorJsonObjectInfo.put("ts_lost_frame_total_num", mTsLostFrameTotalNum);
            errorJsonArray.put(errorJsonObjectInfo);

            errorJsonObject.put("lostFrameInfo", errorJsonArray);
            jsonArray.put(errorJsonObject);

            jsonArray.put(mSqmReport.buildMediaInfoJson());
            jsonArray.put(mSqmReport.buildBufferInfoJson());
            jsonArray.put(mSqmReport.buildGeneralInfoJson());

            jsonObject.put(mErrorLostFrameEvent, jsonArray);
            mErrorLostFrameJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mErrorLostFrameJson;
    }

    /**
     * Same layout as the decode report, keyed by mErrorAvStall under "avStallInfo".
     */
    public String toAvStallString() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            JSONObject errorJsonObject = new JSONObject();
            JSONObject errorJsonObjectInfo = new JSONObject();
            JSONArray errorJsonArray = new JSONArray();

            errorJsonObjectInfo.put(mCode, "26000009");
            errorJsonObjectInfo.put(mErrorAvStall, mErrorAvStallValues);
            errorJsonArray.put(errorJsonObjectInfo);

            errorJsonObject.put("avStallInfo", errorJsonArray);
            jsonArray.put(errorJsonObject);
            jsonArray.put(mSqmReport.buildMediaInfoJson());
            jsonArray.put(mSqmReport.buildBufferInfoJson());
            jsonArray.put(mSqmReport.buildGeneralInfoJson());

            jsonObject.put(mErrorAvStallEvent, jsonArray);
            mErrorAvStallJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mErrorAvStallJson;
    }

    /**
     * Reports a segment download failure: mErrorSegmentFailed paired with its values under
     * "segmentFailedInfo", followed by the three reporter blocks.
     */
    public String toDownLoadFailedString() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            JSONObject failedJsonObject = new JSONObject();
            JSONObject failedJsonObjectInfo = new JSONObject();
            JSONArray failedJsonArray = new JSONArray();

            failedJsonObjectInfo.put(mCode, "26000014");
            failedJsonObjectInfo.put(mErrorSegmentFailed, mErrorSegmentFailedValues);
            failedJsonArray.put(failedJsonObjectInfo);

            failedJsonObject.put("segmentFailedInfo", failedJsonArray);
            jsonArray.put(failedJsonObject);
            jsonArray.put(mSqmReport.buildMediaInfoJson());
            jsonArray.put(mSqmReport.buildBufferInfoJson());
            jsonArray.put(mSqmReport.buildGeneralInfoJson());

            jsonObject.put(mErrorSegmentFailedEvent, jsonArray);
            // The builder that throws never reaches this line, so the cache keeps its earlier
            // value.
            mErrorSegmentFailedJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mErrorSegmentFailedJson;
    }
}
