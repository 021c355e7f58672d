/*
 * Wraps the TMPCPlayer engine behind IPlayer, translating the engine's callbacks into numbered
 * Handler messages (1002–1010) for the UI. initPlayer stores the surface, picture flipper, handler
 * and context. openLocalVideo uses them to create the engine, register this object as every
 * listener and start playback. The control methods forward to the engine only while it exists and
 * log rather than throw on errors. For media type 0 a ViewFlipper carousel is shown, and every
 * start, pause, stop and release starts or stops its flipping.
 */
package com.cmcc.mv.cs.imedia;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ViewFlipper;

import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.port.IPlayer;
import com.temobi.android.player.TMPCPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Implementation of IPlayer.
 * Class TemobiPlayer
 * 
 *
 */
public class TemobiPlayer implements IPlayer, TMPCPlayer.OnPreparedListener,
		TMPCPlayer.OnSeekCompleteListener, TMPCPlayer.OnBufferingUpdateListener, TMPCPlayer.OnCompletionListener,
		TMPCPlayer.OnErrorListener, TMPCPlayer.OnVideoSizeChangedListener, TMPCPlayer.OnCurrentPositionListener 
{
	private static final MyLogger logger = MyLogger.getLogger();
	private TMPCPlayer mMediaPlayer = null;
	private SurfaceView surfaceView;
	private ViewFlipper pinpu;
	private Handler handler;
	/**
	 * Set from videoOrMusic in openLocalVideo. 0 shows the flipper and flips it during playback; 1
	 * hides it. Defaults to 1.
	 */
	private int mediaType = 1;
	private Context context = null;
	
	/**
	 * Filled only in onBufferingBegin; onVideoSizeChanged reports sizes through the handler
	 * without updating these.
	 */
	private int mVideoWidth, mVideoHeigth;

	/**
	 * Must be called before openLocalVideo, because openLocalVideo and the engine callbacks read
	 * context, pinpu and handler.
	 */
	@Override
	public void initPlayer(SurfaceView sView, ViewFlipper pView, 
			Handler playerHandler, Context cxt) {
		surfaceView = sView;
		surfaceView.setVisibility(SurfaceView.VISIBLE);
		pinpu = pView;
		handler = playerHandler;
		context = cxt;
	}
	
	@Override
	public boolean start(long position) {
		if (mMediaPlayer != null) {
			this.startChangePicture();
			try {
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.start((int) position);
			} catch (Exception e) {
				logger.e(e);
			}
		}
		return true;
	}

	@Override
	public boolean start() {
		if (mMediaPlayer != null) {
			this.startChangePicture();
			try {
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.start();
			} catch (Exception e) {
				logger.e(e);
			}
		}
		return true;
	}

	@Override
	public void resume(boolean flag) {
		if (mMediaPlayer != null && flag) {
			this.startChangePicture();
			try {
				this.start();
			} catch (Exception e) {
				logger.e(e);
			}
		}
	}

	@Override
	public void suspend() {
		this.pause();
	}

	@Override
	public boolean pause() {
		if (mMediaPlayer != null) {
			this.stopChangePicture();
			try {
				if (mMediaPlayer.isPausable()) {
					mMediaPlayer.pause();
				} else {
					mMediaPlayer.stop();
					logger.d("---can not----pause--stop---");
				}
			} catch (Exception e) {
				logger.e(e);
			}
		}
		return true;
	}

	@Override
	public void stop() {
		if (mMediaPlayer != null) {
			this.stopChangePicture();
			try {
				mMediaPlayer.stop();
				logger.d("----stop---");
			} catch (Exception e) {
				logger.e(e);
			}
		}
	}
	
	/**
	 * 
	 * Start image auto carousel for Music Type Media.
	 * 
	 */
	private void startChangePicture() {
		if (mediaType == 0) {
			logger.d("--start---music---");
			pinpu.startFlipping();
		}

	}
	
	/**
	 * 
	 * Stop image auto carousel for Music Type Media.
	 * 
	 */
	private void stopChangePicture() {
		if (mediaType == 0) {
			pinpu.stopFlipping();
		}
	}

	@Override
	public void release() {
		if (mMediaPlayer != null) {
			this.stopChangePicture();
			try {
				logger.d("---release---");
				mMediaPlayer.release();
			} catch (Exception e) {
				logger.e(e);
			} finally {
				mMediaPlayer = null;
			}
		}
	}

	@Override
	public Map<String, String> changeLivePlayUrl(String liveUrl, long trueStart, 
			long trueEnd, float currentProgress, int BARLENGTH) {
		Map<String, String> dataMap = new HashMap<String, String>();
		String s0 = liveUrl.replaceFirst("tmss", "file");
		String s1 = s0.substring(0, s0.indexOf("?"));
		String s2 = s0.substring(s0.indexOf("?"));
		Date date = new Date(
				(long) ((trueEnd - trueStart) * currentProgress / (float) BARLENGTH) + trueStart);
		long position = (date.getTime() - trueStart) / 1000L;
		SimpleDateFormat dateFm = new SimpleDateFormat("@yyyyMMdd-HHmmss");
		String s3 = dateFm.format(date);
		String playLiveSeekUrl = s1 + s3 + s2;

		dataMap.put("contentPosition", position + "");
		dataMap.put("playOrDownUrl", playLiveSeekUrl);
		return dataMap;
	}

	@Override
	public void updateDisplay(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setDisplay(holder);
			} catch (Exception e) {
				logger.e(e);
			}
		}
	}

	@Override
	public boolean isCurrentPlaying() {
		return  mMediaPlayer != null ? mMediaPlayer.State() == 6 : false;
	}

	@Override
	public boolean isPlayingOrBuffering() {
		// Accepts engine state 5 in addition to the state 6 that isCurrentPlaying checks.
		return  mMediaPlayer != null ? (mMediaPlayer.State() == 5 || mMediaPlayer.State() == 6) : false;
	}

	@Override
	public long duration() {
		return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public long seek(long whereto) {
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isSeekable()) {
					mMediaPlayer.seekTo((int) whereto);
					logger.d("-------seek---position-----" + whereto);
				} else {
					logger.d("---can not----seek---position-----");
				}
			} catch (Exception e) {
				logger.e(e);
			}
		}
		return whereto;
	}

	@Override
	public int getVideoHeigth() {
		return mVideoHeigth;
	}

	@Override
	public int getVideoWeigth() {
		return mVideoWidth;
	}

	@Override
	public void openLocalVideo(Uri uri, int videoType, int videoOrMusic,
			long position, SurfaceView mSurface, GLSurfaceView pegView) {
		if (uri != null) {
			
			SurfaceHolder myHolder = mSurface.getHolder();
			TMPCPlayer.IS_DEBUG_MODE = false;
			TMPCPlayer.DEBUG_PRINT_INFO_DELAY = 1;
			this.mediaType = videoOrMusic;
			
			try {
				if (mediaType == 0) {
					pinpu.setVisibility(View.VISIBLE);
				} else if (mediaType == 1) {
					pinpu.setVisibility(View.GONE);
				}
				mMediaPlayer = TMPCPlayer.createPlayer(
						context.getApplicationContext().getPackageName(),
						 uri.toString(), (byte) 1,
				 GlobalSetting.CMCC_WAP_PROXY_HOST, GlobalSetting.CMCC_WAP_PROXY_PORT, myHolder);
			} catch (Exception e) {
				logger.e(e);
				onError(null, 2, 0);
				return;
			}

			mMediaPlayer.SetRenderParam(GlobalSetting.v_rendertype, GlobalSetting.v_format);
			logger.d(GlobalSetting.v_rendertype + "----------" + GlobalSetting.v_format
					+ "------------" + GlobalSetting.ifDisplayOutside);
			mMediaPlayer.SetDisplayOutside(GlobalSetting.ifDisplayOutside);

			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this); // 播放结束时触发
			mMediaPlayer.setOnErrorListener(this); // 出错时触发
			mMediaPlayer.setOnVideoSizeChangedListener(this); // 视频的大小在开始播放时或播放时发生变化时触发
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnPreparedListener(this);// 当播放器准备好时触发
			mMediaPlayer.setOnCurrentPositionListener(this);

			
			this.updateDisplay(myHolder);
			this.start(position);	
		}
	}

	@Override
	public void onPrepared(TMPCPlayer mp) {
		logger.d("----------------------onPrepared");
		// Prepared and seek-complete both send 1002, so the handler cannot tell them apart.
		handler.sendEmptyMessage(1002);
	}

	@Override
	public void onSeekComplete(TMPCPlayer mp) {
		logger.d("----------------------onSeekComplete");
		handler.sendEmptyMessage(1002);
	}

	@Override
	public void onBufferingBegin(TMPCPlayer tmpcplayer) {
		logger.d("----------------------onBufferingBegin");
		// Video dimensions are captured here, at buffering start.
		mVideoWidth = tmpcplayer.getVideoWidth();
		mVideoHeigth = tmpcplayer.getVideoHeight();
		logger.i("------width---" + getVideoWeigth() + "-------hight----" + getVideoHeigth());
		handler.sendEmptyMessage(1004);
	}

	@Override
	public void onBufferingComplete(TMPCPlayer tmpcplayer) {
		logger.i("------width---" + getVideoWeigth() + "-------hight----" + getVideoHeigth());
		logger.d("----------------------onBufferingComplete");
		mMediaPlayer.setScreenOnWhilePlaying(true);
		handler.sendEmptyMessage(1005);
	}

	@Override
	public void onBufferingUpdate(TMPCPlayer mp, int percent) {
		logger.d("----------------------onBufferingUpdate" + percent);
		// The percent travels as the message obj, boxed as an Integer.
		handler.sendMessage(handler.obtainMessage(1006, percent));
	}

	@Override
	public void onCompletion(TMPCPlayer mp) {
		logger.d("----------------------onCompletion");
		// Stops flipping regardless of mediaType, so pinpu must have been set by initPlayer.
		pinpu.stopFlipping();
		handler.sendEmptyMessage(1007);
	}

	@Override
	public boolean onError(TMPCPlayer mp, int what, int extra) {
		logger.e("----------------------onError---------" + what + "--------------" + extra);
		pinpu.stopFlipping();
		int textId = 0;
		// Maps engine codes to message codes: 1–5 pass through, 7→6, 8→7, 9→8, and anything else
		// (including 6) becomes 0. Returning false leaves the event otherwise unhandled.
		switch (what) {
		case 1:
			textId = 1;
			break;
		case 2:
			textId = 2;
			break;
		case 3:
			textId = 3;
			break;
		case 4:
			textId = 4;
			break;	
		case 5:
			textId = 5;
			break;
		case 7:
			textId = 6;
			break;
		case 8:
			textId = 7;
			break;
		case 9:
			textId = 8;
			break;

		default:
			break;
		}
		handler.sendMessage(handler.obtainMessage(1008, textId));
		return false;
	}

	@Override
	public void onVideoSizeChanged(TMPCPlayer mp, int width, int height) {
		logger.i("---------onVideoSizeChanged-----" + width + "-----" + height);
		// Size is sent as a "width--height" string, e.g. 640 by 360 gives "640--360".
		String temp = width + "--" + height;
		handler.sendMessage(handler.obtainMessage(1009, temp));
	}

	@Override
	public void initPlayer(SurfaceView sView, GLSurfaceView pegView, ViewFlipper pView, Handler playerHandler, Context cxt) {
		
	}

	@Override
	public void onCurrentPosition(TMPCPlayer mp, int widthOrPosition) {
		// The engine's value is forwarded unchanged as message 1010.
		handler.sendMessage(handler.obtainMessage(1010, widthOrPosition));
	}

}
