/*
 * Collects service-quality metrics for a media player and hands them to a listener and to a shared
 * PlaybackStats record. Player callbacks such as onPrepared, onStart, onError, onInfo and
 * onComplete fill info objects and queue them as Messages on a SqmReportHandler. The
 * package-private report methods take such an object with an event name and value, stamp those
 * onto it, call the static IMGSqmListener when one is set, and add some results to the records
 * lists. The listener, the per-source URL lists and lastDataSource are static, so they are shared
 * by every reporter instance. The build*Json methods take a snapshot of media, buffer or general
 * data on demand; general data exists only between onPrepared and onRelease.
 */
package com.ixvevik.player.sqm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGMediaPlayer;
import com.ixvevik.player.misc.ITrackInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSqmReporter {
    private static final String LOG_TAG = "MGSqmReportLog";
    private Context context;
    private MGMediaPlayer player;
    /**
     * Shared stats whose lists (stuck, switch, error, buffer, media, general) are appended to by
     * the report and build methods below.
     */
    private PlaybackStats records;
    /**
     * Static, so one listener set through setListener serves every reporter; while it is null,
     * most report methods skip both the callback and any stamping of the event object.
     */
    private static IMGSqmListener listener;
    private GeneralInfo generalInfo;
    
    /**
     * Created at each buffering start and given its end time at buffering end. It is cleared only
     * after a stall of one second or more is reported, so a shorter stall leaves it set until the
     * next buffering start replaces it.
     */
    private MGSqmStuckInfo stuckInfo = null;
    /**
     * One error object reused by onError, onInfo and onComplete; the error report methods drop it
     * so that the next callback starts a fresh one.
     */
    private MGSqmErrorInfo errorInfo = null;
    /**
     * Set by the first video rendering start and never reset here; it decides whether decode,
     * AV-stall and lost-frame events are posted directly or through the pre-rendering error path.
     */
    private boolean renderingStarted = false;
    private ITrackInfo[] audioTracks = null;
    private ITrackInfo[] videoTracks = null;
    /**
     * Running totals read from the player, plus the values from the previous updateDataUsage call,
     * used to work out per-call deltas.
     */
    private long mobileDataTotal = 0;
    private long lastMobileData = 0;
    private long wifiDataTotal = 0;
    private long lastWifiData = 0;
    private static final String HTTP_REQUEST_KEY = "http_request";
    private static final String IP_ADDRESS_KEY = "ip_address";
    /**
     * Static lists of data sources that have already had a first-rendering or first-play-command
     * report; nothing here clears them, so each source is reported once for the life of the
     * process.
     */
    private static ArrayList<String> firstRenderingUrls = new ArrayList<String>();
    private static ArrayList<String> firstPlayCmdUrls = new ArrayList<String>();
    /**
     * Static data source used as the "from" side of the next switch report.
     */
    private static String lastDataSource = null;
    /**
     * URI of the first segment seen through a TCP info bundle; a later TCP event with a different
     * URI flushes the pending lost-frame count.
     */
    private String firstSegmentUri = null;
    /**
     * Set by a lost-frame error and cleared only when reportLostFrame reaches a listener; while
     * set, buildMediaInfoJson leaves out the program URL.
     */
    private boolean lostFrameReported = false;
    /**
     * Lost-frame errors counted since the last flush; flushed and reset by onComplete or by a
     * segment change.
     */
    private int lostFrameCount = 0;
    /**
     * Latest segment request URI and server IP, taken from TCP info bundles and copied into media
     * and lost-frame data.
     */
    private String segmentUri;
    private String segmentIp;
    /**
     * Set by onPrepared so that only the first onStart after preparation posts a first-start
     * event.
     */
    private boolean firstPlayPending = false;
    
    /**
     * generalInfo is not created here; buildGeneralInfo returns null until onPrepared has run.
     */
    protected PlayerSqmReporter(PlaybackStats records, MGMediaPlayer player, Context context) {
        this.context = context;
        this.player = player;
        this.records = records;
    }
    private void postEvent(int event, Object obj, int arg) {

        enqueueMessage(event, obj, arg);
    }
    protected static void setListener(IMGSqmListener listener) {
        
        PlayerSqmReporter.listener = listener;
    }
    /**
     * The same stuck object is posted at buffering start and at buffering end; only a post whose
     * end minus start reaches 1000 ms is reported. Example: start 10000 and end 11500 give 1500,
     * which is reported and stored, while end 10800 gives 800 and is dropped.
     */
    final void reportStuck(String event, Object obj) {

        if (obj != null) {
            MGSqmStuckInfo stuckInfo = (MGSqmStuckInfo)obj;
            stuckInfo.mStuckCodeEvent = event;
            stuckInfo.mStuckDuration = stuckInfo.mStuckEnd - stuckInfo.mStuckStart;
            // only stalls of at least one second are reported
            if (stuckInfo.mStuckDuration >= 1000L) {
                if (listener != null) {
                    listener.onStuckInfo((MGSqmStuckInfo)obj);
                }
                // Stored even when no listener is set, unlike most error reports.
                records.stuckInfoList.add(stuckInfo);
                if (this.stuckInfo != null) {
                    this.stuckInfo = null;
                }
            }
        }
    }
    /**
     * The value is the int argument turned into a string. errorInfo is cleared whether or not a
     * listener was notified.
     */
    final void reportAvStall(String event, Object obj, int arg) {

        if (obj != null && listener != null) {
            MGSqmErrorInfo mgErrorinfo = (MGSqmErrorInfo)obj;
            mgErrorinfo.mErrorAvStallEvent = event;
            mgErrorinfo.mErrorAvStallValues = Integer.toString(arg);
            listener.onAVStall(mgErrorinfo);
        }
        if (errorInfo != null) {
            errorInfo = null;

        }
    }
    /**
     * Created with this reporter; each queued message is delivered through it on the thread of the
     * looper it is bound to.
     */
    private Handler handler = new SqmReportHandler(this);
    // the event code travels in arg1, the extra value in arg2
    private void enqueueMessage(int what,Object obj,int arg1) {
        // The event code goes in arg1 rather than what, so the handler has to read arg1 to route
        // the message.
        Message msg = new Message();
        msg.arg1 = what;
        msg.arg2 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
    /**
     * Duration is now minus the static PlaybackStats.switchStartTime; for example 5000 and 7300
     * give 2300 ms. Both ends are formatted as yy/MM/dd HH:mm:ss:SSS in the default locale and
     * time zone. On the first switch lastDataSource is seeded with the current source, so that
     * report shows the same from and to URL.
     */
    final void reportSwitch(String event, Object obj) {

        MGSqmManualSwitchInfo switchinfo = (MGSqmManualSwitchInfo)obj;
        if (switchinfo != null) {
            String currentDataSource = this.player.getDataSource();
            if (PlayerSqmReporter.lastDataSource == null) {
                PlayerSqmReporter.lastDataSource = currentDataSource;
            }
            long mBegin = PlaybackStats.switchStartTime;    
            long mEnd = System.currentTimeMillis();
            Date mBeginDate = new Date(mBegin);
            Date mEndDate = new Date(mEnd);  
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS");
            switchinfo.mSwitchCodeEvent = event;
            switchinfo.mSwitchBegin = dateFormat.format(mBeginDate);
            switchinfo.mSwitchEnd = dateFormat.format(mEndDate);

            switchinfo.mSwitchDuration = (mEnd - mBegin);
            switchinfo.mSwitchFromUrl = PlayerSqmReporter.lastDataSource;
            switchinfo.mSwitchToUrl = currentDataSource;
            if (listener != null) {
                listener.onSwitchInfo((MGSqmManualSwitchInfo)obj);
            }
            // Moves the "from" source forward only after the listener has seen the old one, so the
            // next switch reports this source as its origin.
            if (!PlayerSqmReporter.lastDataSource.equals(currentDataSource)) {
                PlayerSqmReporter.lastDataSource = currentDataSource;
            }
            // Recorded even when no listener is set.
            records.switchInfoList.add((MGSqmManualSwitchInfo)obj);
        }
    }
    /**
     * Stamps the event and the count value, then clears lostFrameReported so that later media JSON
     * includes the program URL again; with no listener the flag stays set.
     */
    final void reportLostFrame(String event, Object obj, int arg) {

        if (obj != null && listener != null) {
            MGSqmErrorInfo mgErrorinfo = (MGSqmErrorInfo)obj;
            mgErrorinfo.mErrorLostFrameEvent = event;
            mgErrorinfo.mErrorLostFrameValues = Integer.toString(arg);
            listener.onLostFrame((MGSqmErrorInfo)obj);
            this.lostFrameReported = false;
        }
        if (errorInfo != null) {
            errorInfo = null;

        }
        
    }
    /**
     * Same pattern as the AV-stall report, but for decode errors, which onError posts directly
     * only after rendering has started.
     */
    final void reportDecodeError(String event, Object obj, int arg) {
        if (obj != null && listener != null) {
            MGSqmErrorInfo mgErrorinfo = (MGSqmErrorInfo)obj;
            mgErrorinfo.mErrorDecodeEvent = event;
            mgErrorinfo.mErrorDecodeValues = Integer.toString(arg);
            listener.onDecodeError((MGSqmErrorInfo)obj);
        }
        if (errorInfo != null) {
            errorInfo = null;

        }
    }
    /**
     * Reached from a segment-done info event whose second argument is -1; the int argument carries
     * the info code, not a count.
     */
    final void reportSegmentFailed(String event, Object obj, int arg) {

        if (obj != null && listener != null) {
            MGSqmErrorInfo mgErrorinfo = (MGSqmErrorInfo)obj;
            mgErrorinfo.mErrorSegmentFailedEvent = event;
            mgErrorinfo.mErrorSegmentFailedValues = Integer.toString(arg);
            listener.onSegmentDownLoadFailed((MGSqmErrorInfo)obj);
        }
        if (errorInfo != null) {
            errorInfo = null;

        }
    }
    /**
     * Stamps the first-video-packet event; no errorInfo is involved, so it is left untouched.
     */
    final void reportFirstVideoReceived(String event, Object obj, int arg) {

        if (obj != null && listener != null) {
            MGSqmInfo mgInfo = (MGSqmInfo)obj;
            mgInfo.mFirstVideoReceivedEvent = event;
            mgInfo.mFirstVideoReceivedValues = Integer.toString(arg);
            listener.onFirstReceived((MGSqmInfo)obj);
        }
    }
    /**
     * Of the error reports, only this one also adds the error to records.errorInfoList, and only
     * when a listener is set.
     */
    final void reportFirstPlayFailed(String event, Object obj, int arg) {

        MGSqmErrorInfo mgErrorinfo = (MGSqmErrorInfo)obj;
        if (mgErrorinfo != null && listener != null) {
            mgErrorinfo.mAllErrorEvent = event;
            mgErrorinfo.mAllErrorValues = Integer.toString(arg);
            listener.onFirstPlayFailed((MGSqmErrorInfo)obj);
            records.errorInfoList.add(mgErrorinfo);
        }
        if (errorInfo != null) {
            errorInfo = null;

        }
    }
    // reported only once per data source
    final void reportFirstPlayCmd(String event, Object obj, int arg) {

        String currentDataSource = this.player.getDataSource();
        if (firstPlayCmdUrls == null || !firstPlayCmdUrls.isEmpty()) {
            boolean found = false;
            for (String url : firstPlayCmdUrls) {
                if (url.equals(currentDataSource)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                firstPlayCmdUrls.add(currentDataSource);
                if (obj != null && listener != null) {
                    MGSqmInfo mgInfo = (MGSqmInfo)obj;
                    mgInfo.mFirstVideoPlayCmdEvent = event;
                    mgInfo.mFirstVideoPlayCmdValues = Integer.toString(arg); 
                    listener.onFirstPlayCmd((MGSqmInfo)obj);
                }
            }
        } else {
            firstPlayCmdUrls.add(this.player.getDataSource());
            if (obj != null && listener != null) {
                MGSqmInfo mgInfo = (MGSqmInfo)obj;
                mgInfo.mFirstVideoPlayCmdEvent = event;
                mgInfo.mFirstVideoPlayCmdValues = Integer.toString(arg);
                listener.onFirstPlayCmd((MGSqmInfo)obj);
            }
        }     

    }
    // reported only once per data source
    final void reportFirstRendering(String event, Object obj, int arg) {

        String currentDataSource = this.player.getDataSource();
        if (firstRenderingUrls == null || !firstRenderingUrls.isEmpty()) {
            boolean found = false;
            for (String url : firstRenderingUrls) {
                if (url.equals(currentDataSource)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                firstRenderingUrls.add(currentDataSource);
                if (obj != null && listener != null) {
                    MGSqmInfo mgInfo = (MGSqmInfo)obj;
                    mgInfo.mFirstVideoRenderingEvent = event;

                    mgInfo.mFirstVideoRenderingValues = Integer.toString(arg);
                    listener.onFirstRendering((MGSqmInfo)obj);
                }
            }
        } else {    
            firstRenderingUrls.add(this.player.getDataSource());
            if (obj != null && listener != null) {
                MGSqmInfo mgInfo = (MGSqmInfo)obj;
                mgInfo.mFirstVideoRenderingEvent = event;
                mgInfo.mFirstVideoRenderingValues = Integer.toString(arg);
                listener.onFirstRendering((MGSqmInfo)obj);
            }
        }
    }

    /**
     * Byte counts become whole megabytes by integer division, so 3670016 bytes (3.5 MB) gives 3;
     * milliseconds become whole seconds, so 2500 ms gives 2. Each call adds a new entry to
     * records.bufferInfoList.
     */
    private  BufferInfo  buildBufferInfo() {
        BufferInfo bufferInfo = new BufferInfo();
        if (this.player != null && bufferInfo != null) {
            bufferInfo.totalSizeMb = this.player.getBufferTotalSize() / 1024L / 1024L;
            bufferInfo.usedSizeMb = this.player.getBufferUsedSize() / 1024L / 1024L;
            bufferInfo.availSizeMb = this.player.getBufferAvailSize() / 1024L / 1024L;
            bufferInfo.availSeconds = this.player.getBufferAvailMSec() / 1000L;
            this.records.bufferInfoList.add(bufferInfo);
        }
        return bufferInfo;
    }
    /**
     * Returns null when there is no player or it is not playing, and then nothing is added to
     * records.
     */
    private  MediaInfo buildMediaInfo() {
        MediaInfo info = null;
        if (this.player == null || !this.player.isPlaying()) {
            return info;
        }
        info = new MediaInfo();
        this.videoTracks = this.player.getVideoTracks();
        this.audioTracks = this.player.getAudioTracks();
        String type = null;
        // With neither track array present the type stays null.
        if (this.videoTracks == null && this.audioTracks != null) {
            type = "Audio";
        } else if (this.videoTracks != null && this.audioTracks == null) {
            type = "Video";
        } else if (this.videoTracks != null && this.audioTracks != null) {
            type = "AV";
        }
        info.type = type;
        // Taken from the latest TCP info bundle, so they describe the most recent segment request
        // rather than the whole program.
        info.segmentIp = this.segmentIp;
        
        info.programUrl = this.segmentUri;

        if (this.videoTracks != null) {
            // Each pass overwrites the same fields, so with several tracks the last one's values
            // remain. The bitrate is divided by 1000, so 1500000 gives "1500 kbps".
            for (ITrackInfo videoTrackinfo : this.videoTracks) {
                info.videoCodec = videoTrackinfo.getCodecName();
                info.videoResolution  = videoTrackinfo.getVideoResolution();
                info.videoFrameRate  = videoTrackinfo.getVideoFrameRate();
                info.videoBitrate = String.format("%d kbps", this.player.getVideoBitrate() / 1000);
            }
        }
        if (this.audioTracks != null) {
            for (ITrackInfo audioTrackinfo : this.audioTracks) {
                info.audioCodec = audioTrackinfo.getCodecName();
                info.audioChannels = audioTrackinfo.getAudioChannels()+ "";
                info.audioSampleRate = audioTrackinfo.getAudioSampleRate()+ "";
            }
        }
        this.records.mediaInfoList.add(info);
        return info;
    }
    /**
     * Returns null until onPrepared has created generalInfo. The id is set only once, with a
     * random suffix from 0 to 999, and is kept until onRelease; the time and player version are
     * refreshed on each call. The same object is added to the records list on every call.
     */
    private  GeneralInfo buildGeneralInfo() {
        GeneralInfo generalinfo = null;
        if (this.generalInfo != null) {
            String Name = "Device ID is :" + new Random().nextInt(1000);
            long mTime = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS");
            Date mDate = new Date(mTime);
            if (this.generalInfo.id == null) {
                this.generalInfo.id = Name;
            }
            this.generalInfo.time = dateFormat.format(mDate);
            this.generalInfo.playerVersion = this.player.getPlayerVersion(this.context);
            this.records.generalInfoList.add(this.generalInfo);
            generalinfo = this.generalInfo;
        }
        return generalinfo;
    }
    // adds the traffic since the last call to the global mobile and wifi counters
    private void updateDataUsage(){
        // Wifi traffic is not read directly; it is derived as total usage minus mobile usage.
        this.mobileDataTotal = this.player.getMobileDataUsage();
        this.wifiDataTotal = this.player.getTotalDataUsage() - this.mobileDataTotal;
        // If a counter drops below its previous value the delta is taken as 0 rather than
        // negative. Example: last mobile 1000 and now 1500 add 500; now 200 adds 0, and 200
        // becomes the new baseline.
        long mobileData = this.mobileDataTotal >= this.lastMobileData ? this.mobileDataTotal - this.lastMobileData : 0;    
        long wifiData = this.wifiDataTotal >= this.lastWifiData ? this.wifiDataTotal - this.lastWifiData : 0;
        // MGSqm holds process-wide totals, so every reporter adds its deltas to the same counters.
        MGSqm.mDataUsage += mobileData;
        MGSqm.mWifiDataUsage += wifiData;
        this.lastMobileData = this.mobileDataTotal;
        this.lastWifiData = this.wifiDataTotal;
    }
    protected void onPrepareAsync() {
        MGLog.d(LOG_TAG, "ReportLog player_prepareAsync");
    }
    /**
     * The player state is passed as the event value. Clearing the flag means that resumes after
     * pause do not post another first-start event until the next onPrepared.
     */
    protected void onStart(int state) {
        MGLog.d(LOG_TAG, "ReportLog player_start ");
        if (this.firstPlayPending) {
            MGSqmInfo mInfo = new MGSqmInfo(this);
            mInfo.mFirstVideoPlayCmd = "MEDIA_FIRST_START";
            postEvent(536870918, mInfo, state);
            this.firstPlayPending = false;
        }
    }
    protected void onStop() {
        MGLog.d(LOG_TAG, "ReportLog player_stop");
    }
    protected void onPause() {
        MGLog.d(LOG_TAG, "ReportLog player_pause");
    }
    /**
     * Creates generalInfo only if it is absent, so repeated prepares keep the same id until
     * onRelease clears it.
     */
    protected void onPrepared() {
        MGLog.d(LOG_TAG, "ReportLog player_prepared");
        this.firstPlayPending = true;
        if (this.generalInfo == null) {
            this.generalInfo = new GeneralInfo();
        }
    }
    /**
     * Each error code sets its own field on the shared error object, so errors of different kinds
     * add up on one object until a report clears it.
     */
    protected void onError(int arg1, int arg2) {
        MGLog.e(LOG_TAG, "ReportLog player_error arg1:" + arg1 + ", arg2:" + arg2);
        if (errorInfo == null) {
            errorInfo = new MGSqmErrorInfo(this);
        }   
        switch (arg1) {
        case IMGPlayer.MG_MEDIA_ERROR_IO:
            MGLog.e(LOG_TAG, "MG_MEDIA_ERROR_IO occurred");
            errorInfo.mErrorIo = "MG_MEDIA_ERROR_IO";

            break;
        case IMGPlayer.MG_MEDIA_ERROR_TIMED_OUT:
            MGLog.e(LOG_TAG, "MG_MEDIA_ERROR_TIMED_OUT");
            errorInfo.mErrorTimeOut = "MG_MEDIA_ERROR_TIMED_OUT";
            break;
        case IMGPlayer.MG_MEDIA_ERROR_UNKNOWN:
            MGLog.e(LOG_TAG, "MG_MEDIA_ERROR_UNKNOWN occurred");
            errorInfo.mErrorUnknow = "MG_MEDIA_ERROR_UNKNOWN";
            break;
        case IMGPlayer.MG_MEDIA_ERROR_UNSUPPORTED:
            MGLog.e(LOG_TAG, "MG_MEDIA_ERROR_UNSUPPORTED occurred");
            errorInfo.mErrorUnsupported = "MG_MEDIA_ERROR_UNSUPPORTED";
            break;
        case IMGPlayer.MG_MEDIA_ERROR_DECODE:                  
            MGLog.e(LOG_TAG, "decode frame error: " + arg2);
            errorInfo.mErrorDecode = "MG_MEDIA_ERROR_DECODE";
            // Before rendering, decode errors are not posted here; they go through the common post
            // at the end instead.
            if (this.renderingStarted) {
                postEvent(536870919, errorInfo, arg1);
            }
            break;
        case IMGPlayer.MG_MEDIA_ERROR_AV_STALL:                 
            MGLog.e(LOG_TAG, "av not sync error, diff: " + arg2);
            // Before rendering, an AV stall is neither marked nor posted here, and it reaches only
            // the common post.
            if (this.renderingStarted) {
                errorInfo.mErrorAvStall = "MG_MEDIA_ERROR_AV_STALL";
                postEvent(536870921, errorInfo, arg1);
            }
            break;
        case IMGPlayer.MG_MEDIA_ERROR_LOST_FRAME:                 
            MGLog.e(LOG_TAG, "lost video frame error: " + arg2);
            // Lost frames are not posted on their own: they are counted and sent later by
            // onComplete or on a segment change; arg2 is stored as the stream's total.
            this.lostFrameReported = true;
            errorInfo.mSingleTsLostFrameUri = this.segmentUri;
            errorInfo.mErrorLostFrame = "MG_MEDIA_ERROR_LOST_FRAME";
            errorInfo.mTsLostFrameTotalNum = arg2;
            this.lostFrameCount++;
            break;
        case IMGPlayer.MG_MEDIA_ERROR_RENDER:                                                   
            MGLog.e(LOG_TAG, "video rending error");
            errorInfo.mErrorRender = "MG_MEDIA_ERROR_RENDER";
            break;
        case IMGPlayer.MG_MEDIA_ERROR_DEMUXER:                                             
            MGLog.e(LOG_TAG, "Video demuxer error");
            errorInfo.mErrorDemuxer = "MG_MEDIA_ERROR_DEMUXER";
            break;
        case IMGPlayer.MG_MEDIA_ERROR_INVALIDDATA:                                          
            MGLog.e(LOG_TAG, "Video is invalid data");
            errorInfo.mErrorInvalidData = "MG_MEDIA_ERROR_INVALIDDATA";
            break;
        // All HTTP cases share mErrorHttpType, so when several occur before a report only the last
        // one remains.
        case IMGPlayer.MG_MEDIA_ERROR_HTTP_CONNECT_INTERRUPT:                                           
            errorInfo.mErrorHttpType = "MG_MEDIA_ERROR_HTTP_CONNECT_INTERRUPT";
            MGLog.e(LOG_TAG, "Http connect interrupt");
            break;
        case IMGPlayer.MG_MEDIA_ERROR_HTTP_BAD_REQUEST:            
            errorInfo.mErrorHttpType = "MG_MEDIA_ERROR_HTTP_BAD_REQUEST";
            MGLog.e(LOG_TAG, "400 error");
            break;
        case IMGPlayer.MG_MEDIA_ERROR_HTTP_UNAUTHORIZED:                                         
            errorInfo.mErrorHttpType = "MG_MEDIA_ERROR_HTTP_UNAUTHORIZED";
            MGLog.e(LOG_TAG, "401 error");
            break;
        case IMGPlayer.MG_MEDIA_ERROR_HTTP_FORBIDDEN:                      
            errorInfo.mErrorHttpType = "MG_MEDIA_ERROR_HTTP_FORBIDDEN";
            MGLog.e(LOG_TAG, "403 error");
            break;
        case IMGPlayer.MG_MEDIA_ERROR_HTTP_NOT_FOUND:                      
            MGLog.e(LOG_TAG, "404 error");
            errorInfo.mErrorHttpType = "MG_MEDIA_ERROR_HTTP_NOT_FOUND";
            break;
        case IMGPlayer.MG_MEDIA_ERROR_HTTP_OTHER_4XX:               
            errorInfo.mErrorHttpType = "MG_MEDIA_ERROR_HTTP_OTHER_4XX";
            MGLog.e(LOG_TAG, "4xx represent other errors");
            break;
        case IMGPlayer.MG_MEDIA_ERROR_HTTP_SERVER_ERROR:               
            errorInfo.mErrorHttpType = "MG_MEDIA_ERROR_HTTP_SERVER_ERROR";
            MGLog.e(LOG_TAG, "5xx represent all server errors");
            break;
        default:
            break;
        }
        // Until rendering has begun, every error, including unknown codes, is posted under this
        // one code along with the error object built so far.
        if (!this.renderingStarted) {
            postEvent(536870929, errorInfo, arg1);
        }
    }
    /**
     * The count is flushed only after rendering has started; otherwise it is kept and adds up
     * across completions.
     */
    protected void onComplete() {
       
        if (this.lostFrameCount != 0) {
            if (errorInfo == null) {
                errorInfo = new MGSqmErrorInfo(this);
            }
            if (errorInfo != null && this.renderingStarted) {
                errorInfo.mSingleTsLostFrameNum = this.lostFrameCount;
                // The value passed is a fixed code rather than the count, which travels in
                // mSingleTsLostFrameNum.
                postEvent(536870928, errorInfo, 10000007);
                this.lostFrameCount = 0;
            }
        }
        MGLog.d(LOG_TAG, "ReportLog player_complete");
    }
    protected void onInfo(int arg1, int arg2, Object obj) {

        // Runs for every info event, so errorInfo is usually present for the segment and TCP
        // checks below.
        if (errorInfo == null) {
            errorInfo = new MGSqmErrorInfo(this);
        }
        switch (arg1) {
        case IMGPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
            MGSqmInfo mInfo = null;
            MGLog.d(LOG_TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
            // Latches the flag before posting, so errors that arrive afterwards take the
            // post-rendering paths in onError.
            this.renderingStarted = true;
            mInfo = new MGSqmInfo(this);
            mInfo.mFirstVideoRendering = "MEDIA_INFO_VIDEO_RENDERING_START";
            postEvent(536870916, mInfo, arg1);
            break;
        }
        case IMGPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
            break;
        }
        case IMGPlayer.MEDIA_INFO_AUDIO_RENDERING_START: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
            
            break;
        }
        case IMGPlayer.MEDIA_INFO_BUFFERING_START: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_BUFFERING_START:");
            // A new stuck object replaces any earlier one still pending, so an unfinished earlier
            // stall is dropped.
            this.stuckInfo = new MGSqmStuckInfo(this);
            this.stuckInfo.mStuckStart = System.currentTimeMillis();
            postEvent(536870933, this.stuckInfo, 0);
            break;
        }
        case IMGPlayer.MEDIA_INFO_BUFFERING_END: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_BUFFERING_END:");
            // A buffering end without a matching start posts nothing.
            if (this.stuckInfo != null) {
                this.stuckInfo.mStuckEnd = System.currentTimeMillis();
                postEvent(536870933, this.stuckInfo, 0);
            }
            break;
        }
        case IMGPlayer.MEDIA_INFO_NETWORK_BANDWIDTH: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
            break;
        }
        case IMGPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
            break;
        }
        case IMGPlayer.MEDIA_INFO_NOT_SEEKABLE: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_NOT_SEEKABLE:");
            break;
        }
        case IMGPlayer.MEDIA_INFO_METADATA_UPDATE: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_METADATA_UPDATE:");
            break;
        }
        case IMGPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
            break;
        }
        case IMGPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
            break;
        }
        case IMGPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED: {
            MGLog.i(LOG_TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
            break;
        }
        case IMGPlayer.MEDIA_INFO_FIRST_VIDEO_PKT: {
            MGLog.i(LOG_TAG, "Info: MEDIA_INFO_FIRST_VIDEO_PKT");
            MGSqmInfo mgInfo = new MGSqmInfo(this);
            mgInfo.mFirstVideoReceived = "MEDIA_INFO_FIRST_VIDEO_PKT";
            postEvent(536870917, mgInfo, arg1);
            break;
        }
        case IMGPlayer.MEDIA_INFO_HLSDOWNLOAD_SEG_DONE: {
            // Data usage is updated on every finished segment download, whether it succeeded or
            // failed.
            updateDataUsage();
            // arg2 of -1 marks a failed segment download
            if (errorInfo != null && arg2 == -1) {
                errorInfo.mErrorSegmentFailed = "MG_MEDIA_ERROR_SEGMENT_DOWNLOAD_FAILED";
                postEvent(536870932, errorInfo, arg1);
            }
            break;
        }
        case IMGPlayer.MEDIA_INFO_TCP_OPEN:
        case IMGPlayer.MEDIA_INFO_TCP_READ:
        case IMGPlayer.MEDIA_INFO_TCP_TIMEOUT: {
            // When the bundle is null the previous URI and IP are kept; a bundle without the keys
            // sets them to null.
            Bundle bundle = (Bundle)obj;
            if (obj != null) {
                this.segmentUri = bundle.getString(HTTP_REQUEST_KEY);
                this.segmentIp = bundle.getString(IP_ADDRESS_KEY);
            }
            // Stays null while segmentUri is null, so the first known URI is captured on a later
            // event.
            if (this.firstSegmentUri == null) {
                this.firstSegmentUri = this.segmentUri;
            }
            // The comparison is with the first segment, not the previous one, so once playback has
            // moved past the first segment every TCP event flushes any count. Example: first A,
            // now B with a count of 3 posts 3 and resets the count to 0.
            if (errorInfo != null && this.firstSegmentUri != null && !this.firstSegmentUri.equals(this.segmentUri)) {
                if (this.lostFrameCount != 0) {
                    errorInfo.mSingleTsLostFrameNum = this.lostFrameCount;
                    postEvent(536870928, errorInfo, 10000007);
                    this.lostFrameCount = 0;
                }
            }
            break;
        }               
        default:
            break;
        }
    }
    /**
     * Only mode 1 posts a switch event; reportSwitch then times it from the static switch start
     * time.
     */
    protected void onVideoRatioChanged(int mode) {
        if (mode == 1) {
            MGSqmManualSwitchInfo   data = new MGSqmManualSwitchInfo(this);
            MGLog.d(LOG_TAG, "Whether the video is switching the ratio");
            postEvent(536870934,data,0);
        }
    }
    /**
     * The switch object is built even when switching is false, but only posted when it is true.
     */
    protected void onVideoRatioSwitching(boolean switching) {
        MGSqmManualSwitchInfo   data = new MGSqmManualSwitchInfo(this);
        if (switching) {
            MGLog.d(LOG_TAG, "Whether the video is switching the ratio");
            postEvent(536870934,data,0);
        }
    }
    protected void onSeekStart(int mseconds) {
    }
    protected void onSeekComplete() {
        MGLog.d(LOG_TAG, "ReportLog player_seek_complete");
    }
    protected void onReset() {
        MGLog.d(LOG_TAG, "ReportLog player_reset");
    }
    /**
     * Clearing generalInfo means the next onPrepared creates a new one, which gets a new random
     * id.
     */
    protected void onRelease() {
        if (this.generalInfo != null) {
            this.generalInfo = null;
        }
        MGLog.d(LOG_TAG, "ReportLog player_release");
    }
    /**
     * The result always has the form {"mediaInfo":[{...}]}; when the player is not playing the
     * inner object is empty. Android's org.json drops a key that is put with a null value, so
     * missing fields do not appear.
     */
    protected JSONObject buildMediaInfoJson() {
        MediaInfo mediaInfo = buildMediaInfo();
        JSONObject jobject = new JSONObject();
        JSONObject jobject1 = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (mediaInfo != null) {
                // The URL is left out while a lost frame is waiting for its listener report.
                if (!lostFrameReported) {
                    jobject1.put("MG_MSG_PROGRAM_URL", mediaInfo.programUrl);
                }
                jobject1.put("MG_MSG_MEDIA_INFO_TYPE", mediaInfo.type);
                jobject1.put("MG_MSG_MEDIA_INFO_VIDEO_CODEC", mediaInfo.videoCodec);
                jobject1.put("MG_MSG_MEDIA_INFO_VIDEO_RESOLUTION", mediaInfo.videoResolution);
                jobject1.put("MG_MSG_MEDIA_INFO_VIDEO_FRAMERATE", mediaInfo.videoFrameRate);
                jobject1.put("MG_MSG_MEDIA_INFO_VIDEO_BITRATE", mediaInfo.videoBitrate);
                jobject1.put("MG_MSG_MEDIA_INFO_AUDIO_CODEC", mediaInfo.audioCodec);
                jobject1.put("MG_MSG_MEDIA_INFO_AUDIO_CHANNELS", mediaInfo.audioChannels);
                jobject1.put("MG_MSG_MEDIA_INFO_AUDIO_SAMPLERATE", mediaInfo.audioSampleRate);
                jobject1.put("MG_MSG_MEDIA_SEGMENT_IP", mediaInfo.segmentIp);
            }
            array.put(jobject1);
            jobject.put("mediaInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject;
    }
    /**
     * buildBufferInfo never returns null, so the inner object is always filled and each call also
     * adds an entry to records.
     */
    protected JSONObject buildBufferInfoJson() {
        BufferInfo bufferInfo = buildBufferInfo();
        JSONObject jobject = new JSONObject();
        JSONObject jobject1 = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (bufferInfo != null) {
                jobject1.put("MG_MSG_BUFFER_TOTAL", bufferInfo.totalSizeMb);
                jobject1.put("MG_MSG_BUFFER_USED", bufferInfo.usedSizeMb);
                jobject1.put("MG_MSG_BUFFER_AVAILABLE", bufferInfo.availSizeMb);
                jobject1.put("MG_MSG_BUFFER_AVAILABLE_TIME", bufferInfo.availSeconds);
            }
            array.put(jobject1);
            jobject.put("bufferInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject;
    }
    /**
     * The inner object stays empty before onPrepared or after onRelease, because buildGeneralInfo
     * returns null then.
     */
    protected JSONObject buildGeneralInfoJson() {

        GeneralInfo generalInfo = buildGeneralInfo();
        JSONObject jobject = new JSONObject();
        JSONObject jobject1 = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (generalInfo != null) {
                jobject1.put("MG_MSG_TIME", generalInfo.time);
                jobject1.put("MG_MSG_ID", generalInfo.id);
                jobject1.put("MG_MSG_PLAYER_VERSION", generalInfo.playerVersion);
            }
            array.put(jobject1);
            jobject.put("generalInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject;
    }
}
