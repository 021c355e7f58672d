/*
 * Wraps one android.media.MediaPlayer and tracks its state in mState, since the engine cannot be
 * asked which state it is in. Public calls go to the engine first and then tell the MGSqm report.
 * Engine callbacks arrive on EngineEvents, update mState or the buffered percent, and are posted
 * to PlayerMessageHandler on the looper of the thread that built the player, or the main looper if
 * that thread has none. The expected order is setDataSource, prepareAsync, then start, pause or
 * seekTo, and release last; after release mNativeMediaPlayer is 0, and isPlayable and isPlaying
 * report false.
 */
package com.ixvevik.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaDataSource;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.misc.IMediaDataSource;
import com.ixvevik.player.misc.ITrackInfo;
import com.ixvevik.player.sqm.MGSqm;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The player. Its media engine is android.media.MediaPlayer, whose callbacks come back as the
 * engine's events through PlayerMessageHandler: 1 prepared, 2 completed, 3 buffered position in
 * ms, 4 seek complete, 5 video size, 100 error (arg1 an MG_MEDIA_ERROR_* code, arg2 the engine's
 * extra), 200 info (the engine's MEDIA_INFO_* codes, which are IMGPlayer's). The handler hands each
 * first to mEventListener, the SQM report of this player, then to the IMGPlayerListener.
 */
public class MGMediaPlayer implements IMGPlayer {
    /**
     * Log tag, also used as the name of the snapshot thread.
     */
    public static final String TAG = "MGMediaPlayer";

    /**
     * Gets every engine event, as PlayerMessageHandler numbers them (201 prepared, 202 completed,
     * 203 buffering, 204 seek complete, 205 size, 206 sample aspect ratio, 208 error, 209 info).
     */
    public interface OnEventListener {
        void onEvent(int what, int arg1, int arg2, Object obj);
    }

    /** Non-zero while the engine lives; events that come after release are dropped. */
    volatile long mNativeMediaPlayer;
    OnEventListener mEventListener;
    /**
     * Starts at 100, and reset returns it to 100; BufferingWatchdog keeps waiting while it is
     * under 100 and ends once it reaches 100. It is volatile because the watchdog reads it from
     * its own thread.
     */
    volatile int mBufferingPercentage = 100;
    int mHlsDownloadBytes;
    int mDownloadSpeed;
    /**
     * Read by getVideoWidth, getVideoHeight and getCurrentSnapshot; reset clears them to 0, and at
     * 0 a snapshot returns null.
     */
    int mVideoWidth;
    int mVideoHeight;
    // MediaPlayer reports the display size, so its pixels are square
    int mVideoSarNum = 1;
    int mVideoSarDen = 1;

    private final MediaPlayer mMediaPlayer;
    private final PlayerMessageHandler mEventHandler;
    private final MGSqm mSqm;
    /**
     * Set by setPlayerEventLisenter and may be null; each notify method checks before calling it.
     */
    private IMGPlayerListener mListener;
    private String mDataSource;
    /**
     * Kept here because MediaPlayer cannot report its state; isPrepared, getDuration,
     * getCurrentPosition and errorCode all decide by it.
     */
    private int mState = STATE_IDLE;
    /**
     * Last percent from onBufferingUpdate, 0 to 100; getBufferAvailMSec turns it into
     * milliseconds.
     */
    private int mBufferedPercent;
    /**
     * Kept in microseconds as setReconnectTimeout receives it; getReconnectTimeoutMs divides by
     * 1000.
     */
    private int mReconnectTimeoutUs;
    /**
     * At most one of these two is set: setDisplay clears mSurface and setSurface clears
     * mSurfaceHolder, and the snapshot copies from whichever is set.
     */
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    /**
     * The screen is kept on only while both flags are true: the caller asked with
     * setScreenOnWhilePlaying, and playback is running.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    /**
     * TrafficStats counters taken at prepareAsync; data usage is their growth since then.
     */
    private long mRxBytesAtOpen;
    private long mMobileRxBytesAtOpen;

    public MGMediaPlayer(Context context) {
        // A player built on a worker thread without a looper reports on the main thread instead.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        mEventHandler = new PlayerMessageHandler(this, looper);
        mMediaPlayer = new MediaPlayer();
        // Marks the engine as alive; release sets it to 0, which ends BufferingWatchdog's loop and
        // stops isPlaying from calling the engine.
        mNativeMediaPlayer = 1;
        // One object receives all seven engine callbacks and turns each into a numbered event.
        EngineEvents events = new EngineEvents();
        mMediaPlayer.setOnPreparedListener(events);
        mMediaPlayer.setOnCompletionListener(events);
        mMediaPlayer.setOnBufferingUpdateListener(events);
        mMediaPlayer.setOnSeekCompleteListener(events);
        mMediaPlayer.setOnVideoSizeChangedListener(events);
        mMediaPlayer.setOnErrorListener(events);
        mMediaPlayer.setOnInfoListener(events);
        // MGSqm is given the application context rather than the caller's context.
        mSqm = new MGSqm(this, context.getApplicationContext());
        mEventListener = mSqm;
    }

    /** The engine's callbacks, posted as its events. */
    private class EngineEvents implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state is set before the event is posted, so getDuration already works when the
            // listener hears prepared.
            mState = STATE_PREPARED;
            postEvent(1, 0, 0, null);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mState = STATE_PLAYBACK_COMPLETED;
            postEvent(2, 0, 0, null);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferedPercent = percent;
            // Converts the percent into a buffered position: a 120000 ms stream at 25% posts
            // 30000. getDuration is a long, so the product does not overflow int before the
            // division; before prepare the duration is 0 and the event carries 0.
            postEvent(3, (int) (getDuration() * percent / 100), 0, null);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            postEvent(4, 0, 0, null);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            postEvent(5, width, height, null);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The code is chosen before mState changes, because errorCode checks whether the
            // player was still preparing.
            int code = errorCode(extra);
            mState = STATE_ERROR;
            postEvent(100, code, extra, null);
            // Returning true tells MediaPlayer the error is handled, so the engine does not also
            // call onCompletion itself.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            postEvent(200, what, extra, null);
            return true;
        }
    }

    /** The MG code of an error the engine gives: its extra says what went wrong. */
    private int errorCode(int extra) {
        // Decided by extra, the engine's detail code; any extra not listed, including 0, maps to
        // UNKNOWN.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                return MG_MEDIA_ERROR_IO;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return MG_MEDIA_ERROR_TIMED_OUT;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return MG_MEDIA_ERROR_UNSUPPORTED;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                // a malformed file before it opens, a frame that does not decode while it plays
                return mState == STATE_PREPARING ? MG_MEDIA_ERROR_INVALIDDATA : MG_MEDIA_ERROR_DECODE;
            default:
                return MG_MEDIA_ERROR_UNKNOWN;
        }
    }

    void postEvent(int what, int arg1, int arg2, Object obj) {
        // Called from the engine's callback thread and from BufferingWatchdog; each event is
        // handled later, in order, on the handler's looper.
        mEventHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    void notifyOnPrepared() {
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    void notifyOnCompletion() {
        if (mListener != null) {
            mListener.onCompletion(this);
        }
    }

    void notifyOnBufferingUpdate(int percent) {
        if (mListener != null) {
            mListener.onBufferingUpdate(this, percent);
        }
    }

    void notifyOnSeekComplete() {
        if (mListener != null) {
            mListener.onSeekComplete(this);
        }
    }

    boolean notifyOnError(int what, int extra) {
        // Without a listener the error counts as not handled.
        return mListener != null && mListener.onError(this, what, extra);
    }

    boolean notifyOnInfo(int what, int extra) {
        return mListener != null && mListener.onInfo(this, what, extra);
    }

    void notifyOnDataCallback(int type, int size, byte[] data) {
        if (mListener != null) {
            mListener.dataCallback(this, type, size, data);
        }
    }

    void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (mListener != null) {
            mListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /** Keeps the screen of the display surface on while playing, if setScreenOnWhilePlaying asked. */
    void stayAwake(boolean awake) {
        mStayAwake = awake;
        if (mSurfaceHolder != null) {
            // Keep-screen-on needs a SurfaceHolder; with only a Surface set, the flags are stored
            // and applied when setDisplay is called later.
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    long getReconnectTimeoutMs() {
        // Integer division: 5000000 µs gives 5000 ms, and any value under 1000 µs gives 0, which
        // makes BufferingWatchdog return at once.
        return mReconnectTimeoutUs / 1000;
    }

    /** Bytes received since the stream opened, over any network. */
    public long getTotalDataUsage() {
        // The count is for the app's whole uid, so all of the app's traffic since prepareAsync is
        // included; it is clamped at 0 if the counter is lower than at open.
        return Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()) - mRxBytesAtOpen);
    }

    /** Bytes received over mobile networks since the stream opened. */
    public long getMobileDataUsage() {
        // Capped at the total because the mobile counter is device-wide while the total is this
        // uid's. Example: total growth 5 MB and mobile growth 8 MB give 5 MB.
        return Math.min(getTotalDataUsage(), Math.max(0, TrafficStats.getMobileRxBytes() - mMobileRxBytesAtOpen));
    }

    private boolean isPrepared() {
        // These are the states in which position, duration and track queries are asked; STOPPED is
        // not among them, so after stop those queries return 0 or null.
        return mState == STATE_PREPARED || mState == STATE_PLAYING || mState == STATE_PAUSED
                || mState == STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean isPlayable() {
        return mNativeMediaPlayer != 0 && isPrepared();
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        // The source string is stored only after the engine accepts the source; if setDataSource
        // throws, getDataSource keeps its previous value.
        mMediaPlayer.setDataSource(context, uri);
        mDataSource = uri.toString();
    }

    @Override
    public void setDataSource(FileDescriptor descriptor) throws IOException {
        mMediaPlayer.setDataSource(descriptor);
        mDataSource = descriptor.toString();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mMediaPlayer.setDataSource(path);
        mDataSource = path;
    }

    @Override
    public void setDataSource(final IMediaDataSource mediaDataSource) {
        // Adapts the SDK's data source to MediaDataSource by forwarding each call unchanged.
        mMediaPlayer.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return mediaDataSource.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return mediaDataSource.getSize();
            }

            @Override
            public void close() throws IOException {
                mediaDataSource.close();
            }
        });
        // This source has no path, so getDataSource reports the object's toString.
        mDataSource = mediaDataSource.toString();
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() {
        // Counters are read before preparing, so data usage covers opening the stream and
        // everything after.
        mRxBytesAtOpen = TrafficStats.getUidRxBytes(Process.myUid());
        mMobileRxBytesAtOpen = TrafficStats.getMobileRxBytes();
        // Restarts at 0 so getBufferAvailMSec does not carry over the previous stream's value.
        mBufferedPercent = 0;
        // Set before the engine call, so a MALFORMED error during preparing maps to INVALIDDATA.
        mState = STATE_PREPARING;
        mMediaPlayer.prepareAsync();
        mSqm.onPrepareAsync();
    }

    @Override
    public void start() {
        // State and screen flag change only after the engine call returns; if start throws
        // IllegalStateException, they stay as they were.
        mMediaPlayer.start();
        stayAwake(true);
        mState = STATE_PLAYING;
        mSqm.onStart(mState);
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
        stayAwake(false);
        mState = STATE_PAUSED;
        mSqm.onPause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
        stayAwake(false);
        mState = STATE_STOPPED;
        mSqm.onStop();
    }

    @Override
    public void reset() {
        // The engine goes back to idle, so the fields tied to the old stream are cleared;
        // mBufferedPercent is not cleared here, but prepareAsync sets it to 0.
        mMediaPlayer.reset();
        stayAwake(false);
        mState = STATE_IDLE;
        mDataSource = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mBufferingPercentage = 100;
        mSqm.onReset();
    }

    @Override
    public void release() {
        stayAwake(false);
        // Cleared before the engine is released, so BufferingWatchdog ends its loop and isPlaying
        // does not call into the released engine.
        mNativeMediaPlayer = 0;
        mMediaPlayer.release();
        mSqm.onRelease();
    }

    /** The snapshot comes back through dataCallback as a PNG. */
    @Override
    @Deprecated
    public void getCurrentSnapshot() {
        // Needs the video size; while it is 0x0, nothing is posted and the listener hears nothing.
        Bitmap bitmap = getCurrentSnapshot(mVideoWidth, mVideoHeight);
        if (bitmap != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Posted as an info event with the snapshot constant as arg1, the PNG size as arg2 and
            // the bytes as obj. PNG is lossless, so the quality of 100 has no effect.
            postEvent(200, MEDIA_DATACALLBACK_SNAPSHOT_COMPLETE, png.size(), png.toByteArray());
        }
    }

    /** The frame on the display surface, or null if there is none to copy. */
    @Override
    public Bitmap getCurrentSnapshot(int width, int height) {
        // The holder's surface is used when a holder is set, otherwise the one given by
        // setSurface.
        Surface surface = mSurfaceHolder != null ? mSurfaceHolder.getSurface() : mSurface;
        if (surface == null || !surface.isValid() || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A one-element array lets the callback on the other thread hand back its result; the
        // latch's countDown and await make that write visible to this thread.
        final int[] result = {PixelCopy.ERROR_UNKNOWN};
        final CountDownLatch copied = new CountDownLatch(1);
        // The callback runs on a thread of its own, so a caller on the main thread can block on
        // the latch without blocking the callback.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        PixelCopy.request(surface, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                result[0] = copyResult;
                copied.countDown();
            }
        }, new Handler(thread.getLooper()));
        try {
            // Waits at most one second; on timeout the result is still ERROR_UNKNOWN and null is
            // returned.
            copied.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            MGLog.w(TAG, "snapshot interrupted");
        }
        // The thread is stopped on every path, also after a timeout or an interruption.
        thread.quit();
        return result[0] == PixelCopy.SUCCESS ? bitmap : null;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mMediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setPlayerEventLisenter(IMGPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        mSurface = null;
        mMediaPlayer.setDisplay(sh);
        // Reapplies the keep-screen-on flag to the new holder.
        stayAwake(mStayAwake);
    }

    @Override
    public void setSurface(Surface surface) {
        mSurfaceHolder = null;
        mSurface = surface;
        // A bare Surface cannot keep the screen on; stayAwake has no holder to set until
        // setDisplay is called.
        mMediaPlayer.setSurface(surface);
    }

    /** brightness is a window's, from 0 to 1; context is the activity showing the video. */
    @Override
    public void setBrightness(Context context, float brightness) {
        // Any other context, such as the application context, is ignored, since brightness is set
        // on an activity's window.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.screenBrightness = brightness;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    @Override
    public long getCurrentPosition() {
        // The engine is not asked outside the prepared states; 0 is returned there.
        return isPrepared() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return isPrepared() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void seekTo(long msec) {
        // MediaPlayer.seekTo takes an int of milliseconds, and SQM is told the same value.
        mMediaPlayer.seekTo((int) msec);
        mSqm.onSeekStart((int) msec);
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public boolean isPlaying() {
        return mNativeMediaPlayer != 0 && mMediaPlayer.isPlaying();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        // Applied at once to the current holder, keeping the current playing flag.
        stayAwake(mStayAwake);
    }

    @Override
    public boolean isLooping() {
        return mMediaPlayer.isLooping();
    }

    // MediaPlayer finds its own sources and decoder: HLS GSLB, the decoder choice, HLS keys, RTMP,
    // live time-shift, keep-alive and IPv6 are the native engine's options it does not have.

    @Override
    public void setHlsAutoGslb(boolean auto_gslb) {
    }

    @Override
    public void setEnableHWDecoder(boolean enable) {
    }

    @Override
    public void setHLSKeyPath(String dir) {
    }

    @Override
    @Deprecated
    public void setRtmpLowLatencyEnable(boolean rtmp_low_latency) {
    }

    @Override
    public void setLivePlaySeekable(boolean enable) {
    }

    @Override
    public void httpKeepAlive(int httpKeepaliveCount) {
    }

    @Override
    public void setIPV6Support(boolean enable) {
    }

    /** How long, in microseconds, a stall may last before it is an error (BufferingWatchdog). */
    @Override
    public void setReconnectTimeout(int value) {
        // Read by getReconnectTimeoutMs when a BufferingWatchdog is built, and each watchdog fixes
        // its end time then, so a change affects the next stall, not one already being watched.
        mReconnectTimeoutUs = value;
    }

    /** A ratio switch reports its time to SQM. */
    @Override
    public void setSwitchRatio(boolean enable) {
        mSqm.onVideoRatioSwitching(enable);
    }

    @Override
    public String getPlayerVersion(Context context) {
        return PlayerBuildConfig.VERSION_NAME;
    }

    /** The codec constants, comma-separated, that this device has decoders for. */
    @Override
    public String queryPlayerFeatures() {
        // The two arrays are parallel: a decoder for mimes[i] adds codecs[i].
        String[] mimes = {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC,
                MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_AUDIO_AC3};
        int[] codecs = {CODEC_H264, CODEC_H265, CODEC_AAC, CODEC_AC3};
        ArrayList<String> decoded = new ArrayList<String>();
        // Only regular codecs are listed, and encoders are skipped, so only decoding counts.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    // Lowercased so that differences in case do not stop the match with the
                    // lowercase MediaFormat constants.
                    decoded.add(type.toLowerCase());
                }
            }
        }
        StringBuilder features = new StringBuilder();
        for (int i = 0; i < mimes.length; i++) {
            // Output follows the arrays' order, not the device's: a device with AVC and AAC
            // decoders gives CODEC_H264, a comma, then CODEC_AAC, as numbers; with none it is an
            // empty string.
            if (decoded.contains(mimes[i])) {
                features.append(features.length() > 0 ? "," : "").append(codecs[i]);
            }
        }
        return features.toString();
    }

    // MediaPlayer counts neither frames nor bitrates nor its buffer's bytes.

    @Override
    public float getDecoderFPS() {
        return 0;
    }

    @Override
    public float getDisplayFPS() {
        return 0;
    }

    @Override
    public long getFrameDropped() {
        return 0;
    }

    @Override
    public int getVideoBitrate() {
        return 0;
    }

    @Override
    public int getAudioBitrate() {
        return 0;
    }

    @Override
    public float getAVDiff() {
        return 0;
    }

    @Override
    public long getBufferAvailSize() {
        return 0;
    }

    @Override
    public long getBufferUsedSize() {
        return 0;
    }

    @Override
    public long getBufferTotalSize() {
        return 0;
    }

    /** What is buffered ahead of the position, in ms. */
    @Override
    public long getBufferAvailMSec() {
        // Buffered end minus position: a 100000 ms stream, 40% buffered, playing at 30000 ms gives
        // 10000 ms. It is clamped at 0 when playback is past the buffered end, and before prepare
        // both terms are 0.
        return Math.max(0, getDuration() * mBufferedPercent / 100 - getCurrentPosition());
    }

    @Override
    public long getAudioCachedDuration() {
        return getBufferAvailMSec();
    }

    @Override
    public long getVideoCachedDuration() {
        return getBufferAvailMSec();
    }

    @Override
    public int getAudioSession() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public int getBufferingPercentage() {
        return mBufferingPercentage;
    }

    @Override
    public int getDownloadSpeed() {
        return mDownloadSpeed;
    }

    // The Dolby decoder is the native engine's; MediaPlayer decodes Dolby streams, if the device
    // can, with the device's settings.

    @Override
    public void setDolbyEndpoint(int endpoint) {
    }

    @Override
    public void setDolbyDialogEnhancementGain(int enhancement) {
    }

    @Override
    public void setDolbyDapOnoff(int dapon_off) {
    }

    @Override
    public void setDolbyMixerSwitch(int mixer_switch) {
    }

    @Override
    public void setDolbyOutputWave(String output_waveform) {
    }

    @Override
    public void setDolbyMainAssoPref(int main_asso) {
    }

    @Override
    public void setDolbyMainIndex(int main_idx) {
    }

    @Override
    public void setDolbyAssociatedIndex(int assoc_idx) {
    }

    @Override
    public void mixAudioTracks(int index1, int index2, int ratio) {
    }

    /** True if an audio track of the stream is AC-3, E-AC-3 or AC-4. */
    @Override
    public boolean isUsingDolbyCodec() {
        ITrackInfo[] audio = getAudioTracks();
        if (audio != null) {
            for (ITrackInfo track : audio) {
                String mime = track.getCodecName();
                // A substring test on the MIME type: audio/ac3 and audio/eac3 match ac3, and
                // audio/ac4 matches ac4. Before prepare getAudioTracks is null and the result is
                // false.
                if (mime != null && (mime.contains("ac3") || mime.contains("ac4"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param streamNum the track's index among all the stream's tracks
     * @return 0, or -1 if the engine refused
     */
    @Override
    public int enableTrack(int type, int streamNum, boolean enable) {
        // selectTrack and deselectTrack throw IllegalStateException or IllegalArgumentException,
        // both RuntimeExceptions, for a bad state or index; either becomes -1.
        try {
            if (enable) {
                mMediaPlayer.selectTrack(streamNum);
            } else {
                mMediaPlayer.deselectTrack(streamNum);
            }
            return 0;
        } catch (RuntimeException e) {
            MGLog.w(TAG, "enableTrack " + streamNum + ": " + e);
            return -1;
        }
    }

    @Override
    public ITrackInfo[] getVideoTracks() {
        return getTracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
    }

    @Override
    public ITrackInfo[] getAudioTracks() {
        return getTracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    /** The tracks of that type, or null if the stream has none (or is not open). */
    private ITrackInfo[] getTracks(int type) {
        if (!isPrepared()) {
            return null;
        }
        ArrayList<ITrackInfo> tracks = new ArrayList<ITrackInfo>();
        // getTrackInfo lists every track and the filter keeps one type, so a track's index in the
        // result is not the index enableTrack expects.
        for (MediaPlayer.TrackInfo info : mMediaPlayer.getTrackInfo()) {
            if (info.getTrackType() == type) {
                // getFormat may return null; TrackInfo then reports a null codec and zeros.
                tracks.add(new TrackInfo(info.getFormat()));
            }
        }
        // An empty list becomes null, so callers see null both for no tracks and for not prepared.
        return tracks.isEmpty() ? null : tracks.toArray(new ITrackInfo[0]);
    }

    @Override
    public int getVideoSarNum() {
        return mVideoSarNum;
    }

    @Override
    public int getVideoSarDen() {
        return mVideoSarDen;
    }

    private static class TrackInfo implements ITrackInfo {
        private final MediaFormat format;

        TrackInfo(MediaFormat format) {
            this.format = format;
        }

        /**
         * The default of 0 covers a key the format lacks; intValue truncates a fractional value.
         */
        private int number(String key) {
            return format != null ? format.getNumber(key, 0).intValue() : 0;
        }

        @Override
        public String getCodecName() {
            return format != null ? format.getString(MediaFormat.KEY_MIME) : null;
        }

        @Override
        public String getVideoResolution() {
            // Example: a 1920 by 1080 track gives 1920x1080; without a format it is 0x0.
            return number(MediaFormat.KEY_WIDTH) + "x" + number(MediaFormat.KEY_HEIGHT);
        }

        @Override
        public String getVideoFrameRate() {
            // A frame rate stored as a float is truncated, so 29.97 gives 29.
            return String.valueOf(number(MediaFormat.KEY_FRAME_RATE));
        }

        @Override
        public int getAudioChannels() {
            return number(MediaFormat.KEY_CHANNEL_COUNT);
        }

        @Override
        public int getAudioSampleRate() {
            return number(MediaFormat.KEY_SAMPLE_RATE);
        }
    }
}
