package com.ixvevik.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixvevik.player.misc.IMediaDataSource;
import com.ixvevik.player.misc.ITrackInfo;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Constants and the state and Dolby values below are interface fields, so they are implicitly
 * public static final. Codes from different groups share one int space, so a code means something
 * only together with the message or call that carries it.
 */
public interface IMGPlayer {
	
	/** Unknown error **/
	public static final int MG_MEDIA_ERROR_UNKNOWN = 10000003;
	
    /**
     * Native errors use 10000001 to 10000010. HTTP errors use 10001xxx, where the last three
     * digits are the HTTP status. For example, 404 becomes 10001404, and other 4xx or 5xx statuses
     * become 10001499 or 10001599.
     */
    public static final int MG_MEDIA_ERROR_IO = 10000001;
    public static final int MG_MEDIA_ERROR_TIMED_OUT = 10000002;   
    public static final int MG_MEDIA_ERROR_UNSUPPORTED = 10000004;   
    public static final int MG_MEDIA_ERROR_DECODE = 10000005;    
    
    /**
     * PlayerMessageHandler treats AV_STALL, LOST_FRAME and RENDER as non-fatal. The listener gets
     * event 208, but stayAwake(false) and notifyOnError are skipped.
     */
    public static final int MG_MEDIA_ERROR_AV_STALL        = 10000006;     
    public static final int MG_MEDIA_ERROR_LOST_FRAME          = 10000007;     
    public static final int MG_MEDIA_ERROR_RENDER              = 10000008;     
    public static final int MG_MEDIA_ERROR_DEMUXER             = 10000009;     
    public static final int MG_MEDIA_ERROR_INVALIDDATA         = 10000010;
    
    /** HTTP return code 400 **/
    public static final int MG_MEDIA_ERROR_HTTP_BAD_REQUEST    = 10001400;    
    /** HTTP return code 401 **/    
    public static final int MG_MEDIA_ERROR_HTTP_UNAUTHORIZED   = 10001401;
    /** HTTP return code 403 **/    
    public static final int MG_MEDIA_ERROR_HTTP_FORBIDDEN      = 10001403;
    /** HTTP return code 404 **/
    public static final int MG_MEDIA_ERROR_HTTP_NOT_FOUND      = 10001404;    
    /** HTTP return code other 4xx **/
    public static final int MG_MEDIA_ERROR_HTTP_OTHER_4XX      = 10001499;  
    /** HTTP server return code other 5xx **/    
    public static final int MG_MEDIA_ERROR_HTTP_SERVER_ERROR   = 10001599; 
    
    /**
     * This value sits in the HTTP block but carries no status digits (000).
     */
    public static final int MG_MEDIA_ERROR_HTTP_CONNECT_INTERRUPT  = 10001000;
 
    // hls info 
    public static final int MEDIA_INFO_HLSDOWNLOAD_BYTES        = 10105;
    /**
     * PlayerMessageHandler stores the arg2 of HLSDOWNLOAD_BYTES and of this code on the player and
     * returns without calling notifyOnInfo. Speed is logged as kbps.
     */
    public static final int MEDIA_INFO_HLSDOWNLOAD_SPEED        = 10106;
    /**
     * This code and the codes down to MEDIA_INFO_CONNEC_PLAYLIST have no case in
     * PlayerMessageHandler. They reach only the raw listener event 209.
     */
    public static final int MEDIA_INFO_HLSDOWNLOAD_SEG_DONE     = 10107;
    public static final int MEDIA_INFO_TCP_OPEN                 = 10108;
    public static final int MEDIA_INFO_TCP_READ                 = 10109;
    public static final int MEDIA_INFO_TCP_TIMEOUT              = 10110;

    public static final int MEDIA_INFO_CONNEC_UNKNOWN = 10100;

    public static final int MEDIA_INFO_CONNEC_DNS = 10101;

    public static final int MEDIA_INFO_CONNEC_REDIRECT= 10102;

    public static final int MEDIA_INFO_CONNEC_HIT = 10103;
    public static final int MEDIA_INFO_CONNEC_PLAYLIST = 10104;
    
    /**
     * Group base. Members are the base plus 1, 2 and so on, for example CODEC_H265 = 50002.
     * FORMATS, TRANSPROTOCOL, VRVIDEO and HWDECODER follow the same pattern.
     */
    public static final int CODEC = 50000;
    
    /** h264 **/
	public static final int CODEC_H264 = 50001;
	
	/** h265 **/
	public static final int CODEC_H265 = 50002;
    
    /** AAC **/
	public static final int CODEC_AAC = 50003;
	
	/** AC3 **/
	public static final int CODEC_AC3 = 50004;
	
    
	/**
	 * Declaration order is not value order in these groups. For example, TRANSPROTOCOL_HTTP
	 * (70001) is declared after TRANSPROTOCOLRTMP (70002).
	 */
	public static final int FORMATS = 40000; 
    
    /** AAC **/
    public static final int FORMATS_AAC = 40001;
    
	/** AC3 **/
	public static final int FORMATS_AC3 = 40002;
	
	/** FLV **/
	public static final int FORMATS_FLV = 40003;
	
	/** HLS **/
	public static final int FORMATS_HLS = 40004;
	
	/** MP4 **/
	public static final int FORMATS_MP4 = 40005;
	
	/** 加密HLS **/
	public static final int ENCRYP_HLS = 30000;
	
	/** 传输协议**/
	public static final int TRANSPROTOCOL = 70000;
	
	/** 传输协议 rtmp**/
	public static final int TRANSPROTOCOLRTMP = 70002;
	
	/** 传输协议 http**/
	public static final int TRANSPROTOCOL_HTTP = 70001;
	
	/** vr视频类型**/
	public static final int VRVIDEO = 90000;
	
	/** 360vr视频类型**/
	public static final int VRVIDEO_360 = 90001;
	
	/** 硬解相关**/
	public static final int HWDECODER = 80000;
	/**
	 * Same offsets as CODEC_H264 and CODEC_H265 (+1 and +2) under a different base.
	 */
	public static final int HWDECODER_H264 = 80001;
	public static final int HWDECODER_H265 = 80002;
	
	/**
	 * 时移相关
	 */
	public static final int TIME_SHIFT = 60000;

	public static final int FFT = 20000;
	
    /**
     * As an info code (arg1 of message 200), this value is forwarded to notifyOnInfo. Message what
     * 10001 in PlayerMessageHandler is the SAR update, which is a different field.
     */
    public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    /** Unspecified media playback info **/
    public static final int MEDIA_INFO_UNKNOWN = 1;

    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;

    /** Buffering has started. **/
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /** 
     * Buffering has ended.
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    
    /**
     * 703 sits next to the buffering codes 701 and 702 but does not touch the buffering
     * percentage. It is only forwarded to notifyOnInfo.
     */
    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    
    /**
     * Has no case in PlayerMessageHandler's info switch, so only the raw listener event 209 sees
     * it.
     */
    public static final int MEDIA_INFO_FIRST_VIDEO_PKT = 4;

    /** 
     * Bad Interleaving means that a media has been improperly interleaved or not interleaved at all.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    /** 
     * Media cannot seek.
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    /** 
     * A new set of metadata is available.
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    /**
     * Delivered as info through notifyOnInfo, not as an error.
     */
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    /** 
     * Subtitle track is not supported.
     */
    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    /** 
     * Reading the subtitle track takes too long.
     */
    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    /**
     * Playing states run from IDLE 0 up to PLAYBACK_COMPLETED 6. ERROR is -1, so a check such as
     * state >= STATE_PREPARED excludes it.
     */
    int STATE_IDLE = 0;

    /**
     * MGMediaPlayer is being prepared.
     */
    int STATE_PREPARING = 1;

    /**
     * MGMediaPlayer is ready to start or seek data for the playback.
     */
    int STATE_PREPARED = 2;

    /**
     * MGMediaPlayer is actually playing the audiovisual data.
     */
    int STATE_PLAYING = 3;
    
    /**
    * MGMediaPlayer temporally stops its playback.
    */
    int STATE_PAUSED = 4;
    
    /**
     * MGMediaPlayer stops its playback.
     */
    int STATE_STOPPED = 5;
    
    /**
     * MGMediaPlayer has already played all the data in a very normal way.
     */
    int STATE_PLAYBACK_COMPLETED = 6;
    
    /**
    * MGMediaPlayer stops playback due to some severe errors.
    */
    int STATE_ERROR = -1;

    /**
     * When this code is arg1 of message 200, PlayerMessageHandler casts msg.obj to byte[] and
     * calls notifyOnDataCallback instead of notifyOnInfo.
     */
    int MEDIA_DATACALLBACK_SNAPSHOT_COMPLETE = 10200; 	/* < 获取截图完成 */


    /**
     * 判断是否可播放
     * @return true可播放
     */
    boolean isPlayable();

    /**
     * 设置播放地址
     * @param context 上下文
     * @param uri 地址
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     */
    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    /**
     * 设置播放地址
     * @param descriptor 描述
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    void setDataSource(FileDescriptor descriptor) throws IOException, IllegalArgumentException,  IllegalStateException;

    /**
     * 设置播放地址
     * @param path 路径
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     */
    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;
    
    /**
     * 设置播放数据源
     * @param mediaDataSource 数据源
     */
    void setDataSource(IMediaDataSource mediaDataSource);
    
    /**
     * 获取播放地址
     * @return 播放地址
     */
    String getDataSource();
    
    /**
     * 暂停播放
     * @throws IllegalStateException
     */
    void pause() throws IllegalStateException;

    /**
     * 开始播放
     * @throws IllegalStateException
     */
    void start() throws IllegalStateException;

    /**
     * 停止播放
     * @throws IllegalStateException
     */
    void stop() throws IllegalStateException;

    /**
     * The getCurrentSnapshot(int, int) overload returns a Bitmap. This form returns nothing.
     */
    @Deprecated
    void getCurrentSnapshot();

    /**
     * 释放资源
     */
    void release();

    /**
     * 重置
     */
    void reset();

    /**
     * 设置音频流类型
     * @param streamType 音频流类型
     */
    void setAudioStreamType(int streamType);

    /**
     * 设置播放回调事件监听
     * @param listener 事件监听者
     */
    void setPlayerEventLisenter(IMGPlayerListener listener);

    /**
     * 设置播放屏幕
     * @param sh 表面占位符
     */
    void setDisplay(SurfaceHolder sh);
    
    /**
     * 设置表面
     * @param surface 表面
     */
    void setSurface(Surface surface);

    /**
     * 设置屏幕亮度
     * @param context 上下文
     * @param brightness 屏幕亮度
     */
    void setBrightness(Context context, float brightness);

    /**
     * 获取当前播放位置
     * @return 当前位置（ms）
     */
    long getCurrentPosition();
    
    /**
     * 获取总时长
     * @return 总时长
     */
    long getDuration();

    /**
     * 设置音量
     * @param leftVolume 左声道音量
     * @param rightVolume 右声道音量
     */
    void setVolume(float leftVolume, float rightVolume);
    
    /**
     * 设置跳转到指定位置播放
     * @param msec 播放毫秒位置（ms）
     * @throws IllegalStateException
     */
    public void seekTo(long msec) throws IllegalStateException;
    
    /**
     * 获取视频高度
     * @return 视频高度
     */
    public int getVideoHeight();
    
    /**
     * 获取视频宽度
     * @return 视频宽度
     */
    public int getVideoWidth();

    /**
     * 判断是否在播放
     * @return true播放中
     */
    public boolean isPlaying();
    
    /**
     * 设置播放时屏幕亮，解锁
     * @param screenOn true播放保持屏幕亮、解锁
     */
    public void setScreenOnWhilePlaying(boolean screenOn);
    
    boolean isLooping();
    
    /**
     * hls播放开启GSLB获取源站下载
     * @param auto_gslb
     */
    void setHlsAutoGslb(boolean auto_gslb);
    
    /**
     * 设置解码方式
     * @param enable true开启对应硬解否则软解
     */
    void setEnableHWDecoder(boolean enable);

    /**
     * 获取播放器版本
     * @return 播放器版本
     */
    String getPlayerVersion(Context context);
    
    /**
     * 播放器功能查询
     * @return 播放器功能查询
     */
    String queryPlayerFeatures();
    
    /**
     * 设置HLS Key路径
     * @param dir Key路径
     */
    void setHLSKeyPath(String dir);
    
    float getDecoderFPS();
    float getDisplayFPS();
    long getFrameDropped();
    int getVideoBitrate();
    int getAudioBitrate();
    long getAudioCachedDuration();
    long getVideoCachedDuration();
    int getAudioSession();
    long getBufferAvailSize();
    long getBufferUsedSize();
    long getBufferTotalSize();
    long getBufferAvailMSec();
    /**
     * PlayerMessageHandler sets the player's mBufferingPercentage to 0 on
     * MEDIA_INFO_BUFFERING_START and to 100 on MEDIA_INFO_BUFFERING_END, with no values in
     * between.
     */
    int getBufferingPercentage();
    /**
     * PlayerMessageHandler stores the HLS download speed info's arg2, which it logs as kbps, in
     * mDownloadSpeed.
     */
    int getDownloadSpeed();

    @Deprecated
    void setRtmpLowLatencyEnable(boolean rtmp_low_latency);

    void setLivePlaySeekable(boolean enable);
    
    void httpKeepAlive(int httpKeepaliveCount);
    
    void setReconnectTimeout(int value);
    
    void setSwitchRatio(boolean enable);
    
    void setIPV6Support(boolean enable);
    
    /**
     * 获取当前播放帧截图
     */
    Bitmap getCurrentSnapshot(int width, int height);
    
    /**
     * 用于返回当前视频流的音视频PTS时间戳差值
     */
    float getAVDiff();
    
    /**
     * 设置杜比输出端点
     * @param endpoint DLB_DECODE_ENDP_STEREO_SPEAKER 或 DLB_DECODE_ENDP_STEREO_HEADPHONE
     */
    void setDolbyEndpoint(int endpoint);

    /**
     * 设置杜比对白增强
     * @param enhancement DLB_DECODE_DIALOG_ENHANCEMENT_* 之一
     */
    void setDolbyDialogEnhancementGain(int enhancement);

    /**
     * 设置杜比DAP开关
     * @param dapon_off DLB_DECODE_DAP_OFF 或 DLB_DECODE_DAP_ON
     */
    void setDolbyDapOnoff(int dapon_off);

    void setDolbyMixerSwitch(int mixer_switch);

    void setDolbyOutputWave(String output_waveform);

    void setDolbyMainAssoPref(int main_asso);

    void setDolbyMainIndex(int main_idx);

    void setDolbyAssociatedIndex(int assoc_idx);

    /**
     *  判断是否正在使用杜比解码器 true 杜比 false 非杜比
     */
    boolean isUsingDolbyCodec();

    /**
     * 混音并播放
     * @param index1 轨道1
     * @param index2 轨道2
     * @param ratio  混音类型
     */
    void mixAudioTracks(int index1, int index2, int ratio);

    /**
     * 使能指定轨道
     * @param type
     * @param streamNum
     */
    int enableTrack(int type, int streamNum, boolean enable);

    /**
     * 获取视频轨道
     * @return 视频的所有轨道信息
     */
    ITrackInfo[] getVideoTracks();

    /**
     * 获取音频轨道
     * @return 音频的所有轨道信息
     */
    ITrackInfo[] getAudioTracks();

    /**
     * Sample aspect ratio numerator and denominator. Message 10001 updates them, and they go to
     * notifyOnVideoSizeChanged with the width and height. For example, 1440x1080 with a 4:3 SAR
     * displays as 1920x1080.
     */
    int getVideoSarNum();
    int getVideoSarDen();

    void prepareAsync() throws IllegalStateException;

    /**
     * DOLBY_DIALOG_ENHANCER and DOLBY_SURROUND share 10001 and 10002 with
     * MEDIA_INFO_VIDEO_ROTATION_CHANGED and MEDIA_INFO_AUDIO_RENDERING_START. A bare value cannot
     * tell the two sets apart.
     */
    int DOLBY = 10000;
    int DOLBY_DIALOG_ENHANCER= 10001;//dolby dialog enhancer switch
    int DOLBY_SURROUND = 10002;
    int DOLBY_MULTIPLEXED_STREAMS = 10003;//dolby multiplexed stream state


    /** Dolby Endpoint: select speaker or headphone for processing options */
    int DLB_DECODE_ENDP_STEREO_SPEAKER = 1;
    /**
     * Only 1 and 2 are defined. 0 is not an endpoint here.
     */
    int DLB_DECODE_ENDP_STEREO_HEADPHONE = 2;

    /** Dialog Enhancement level */
    int DLB_DECODE_DIALOG_ENHANCEMENT_OFF = 0;
    int DLB_DECODE_DIALOG_ENHANCEMENT_DEFAULT = 1;
    /**
     * Declared out of order. By value, the levels run OFF 0, DEFAULT 1, MEDIUM 6, HIGH 12.
     */
    int DLB_DECODE_DIALOG_ENHANCEMENT_HIGH = 12;
    int DLB_DECODE_DIALOG_ENHANCEMENT_MEDIUM = 6;

    /** DAP Profile: media enhancer on/off */
    int DLB_DECODE_DAP_OFF = 0;
    int DLB_DECODE_DAP_ON = 1;
}
