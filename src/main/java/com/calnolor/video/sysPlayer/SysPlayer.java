/*
 * Plays one stream at a time for the engine with MediaPlayer, drawing into a SurfaceView added to
 * the engine's activity. playerCreate must come before playerOpen, which prepares the stream
 * asynchronously. onPrepared then seeks to the requested start and begins playback; until that
 * happens, play, pause, stop, seek and the time getters do nothing. The status moves between
 * buffering, playing, paused, finished and error, driven by both the calls and the MediaPlayer
 * callbacks. The surface holder is handed to the player whenever it appears or goes away.
 */
package com.calnolor.video.sysPlayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.player.PlayerStatus;

/**
 * 系统播放器: the engine's "sys" player, android.media.MediaPlayer showing in a SurfaceView laid
 * over the engine's screen (VenusActivity.appActivity) at the place the engine gives. Times are in
 * seconds and the volume is 0..100; the status is a PlayerStatus code, 0 while nothing is open.
 */
public class SysPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener {
	private MediaPlayer mediaPlayer = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private PlayerStatus status = null;
	/**
	 * Set only by onPrepared and cleared by open, stop, error and release; it gates every call
	 * that needs a prepared MediaPlayer.
	 */
	private boolean prepared = false;
	private int startTime = 0;
	private int volume = 100;
	private int bufferPercent = 0;
	private boolean fullScreen = false;
	private int left, top, width, height;

	public SysPlayer(VenusActivity venus) {
	}

	// 在引擎界面上建立播放窗口
	public boolean playerCreate(int nLeft, int nTop, int nWidth, int nHeight) {
		// Any earlier player and surface are released first, so repeated create calls do not leave
		// two surfaces on screen.
		playerRelease();
		Activity host = VenusActivity.appActivity;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		playerSetVolume(volume);
		surfaceView = new SurfaceView(host);
		surfaceView.getHolder().addCallback(this);
		// The view is added with its size only; playerMoveWindow then sets the margins that place
		// it.
		host.addContentView(surfaceView, new FrameLayout.LayoutParams(nWidth, nHeight));
		playerMoveWindow(nLeft, nTop, nWidth, nHeight);
		return true;
	}

	public boolean playerRelease() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (surfaceView != null) {
			((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
			surfaceView = null;
		}
		status = null;
		prepared = false;
		return true;
	}

	public void playerMoveWindow(int nLeft, int nTop, int nWidth, int nHeight) {
		left = nLeft;
		top = nTop;
		width = nWidth;
		height = nHeight;
		layout();
	}

	public boolean FullScreen(boolean bFullScreen) {
		fullScreen = bFullScreen;
		layout();
		return true;
	}

	private void layout() {
		if (surfaceView == null) {
			return;
		}
		// In full screen the view fills its parent and the stored rectangle is ignored. Otherwise,
		// for example, 10,20 with 320x240 gives a 320x240 view offset 10 px from the left and 20
		// px from the top.
		FrameLayout.LayoutParams params = fullScreen
				? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				: new FrameLayout.LayoutParams(width, height);
		if (!fullScreen) {
			params.leftMargin = left;
			params.topMargin = top;
		}
		surfaceView.setLayoutParams(params);
	}

	// 打开地址, 准备好后从nTime秒处开始播放
	public boolean playerOpen(String strUrl, int nTime) {
		Util.Trace("SysPlayer open " + strUrl + " at " + nTime);
		try {
			prepared = false;
			// reset returns the MediaPlayer to idle, so a new source can be set after an earlier
			// open.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(strUrl);
			// If the surface is not created yet, surfaceCreated attaches it later.
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			startTime = nTime;
			// Only network streams report download progress, so local files read as fully buffered
			// from the start.
			bufferPercent = URLUtil.isNetworkUrl(strUrl) ? 0 : 100;
			status = PlayerStatus.Player_Status_Buffering;
			mediaPlayer.prepareAsync();
			return true;
		} catch (Exception e) {
			Util.Trace("SysPlayer cannot open " + strUrl + ": " + e);
			status = PlayerStatus.Player_Status_Error;
			return false;
		}
	}

	public boolean playerPlay() {
		if (!prepared) {
			return false;
		}
		mediaPlayer.start();
		status = PlayerStatus.Player_Status_Playing;
		return true;
	}

	public boolean playerPause() {
		if (!prepared) {
			return false;
		}
		mediaPlayer.pause();
		status = PlayerStatus.Player_Status_Paused;
		return true;
	}

	public boolean playerStop() {
		if (!prepared) {
			return false;
		}
		mediaPlayer.stop();
		// After stop the MediaPlayer needs a new prepare, so prepared is cleared and the controls
		// stay off until another playerOpen.
		prepared = false;
		status = PlayerStatus.Player_Status_Finished;
		return true;
	}

	public boolean playerSeek(int nSecond) {
		if (!prepared) {
			return false;
		}
		// The engine's seconds become milliseconds, so 90 s seeks to 90000 ms.
		mediaPlayer.seekTo(nSecond * 1000);
		return true;
	}

	public int playerGetVolume() {
		return volume;
	}

	public int playerSetVolume(int nVolume) {
		// The volume is clamped to 0..100 and scaled to MediaPlayer's 0..1 range: 150 stores 100
		// and sets 1.0, and 40 sets 0.4.
		volume = Math.max(0, Math.min(100, nVolume));
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volume / 100f, volume / 100f);
		}
		return volume;
	}

	public int playerGetCurTime() {
		// Milliseconds are cut down to whole seconds, so 61500 ms reads as 61.
		return prepared ? mediaPlayer.getCurrentPosition() / 1000 : 0;
	}

	public int playerGetTotalTime() {
		return prepared ? mediaPlayer.getDuration() / 1000 : 0;
	}

	public int playerGetBufferPercent() {
		return bufferPercent;
	}

	public int playerGetStatus() {
		return status == null ? 0 : status.getStatus();
	}

	public boolean playerShow(boolean bShow) {
		if (surfaceView == null) {
			return false;
		}
		surfaceView.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		return true;
	}

	// 把当前的画面交给播放器
	public void UpdateSurface() {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	public int playerGetWidth() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
	}

	public int playerGetHeight() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		UpdateSurface();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		UpdateSurface();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (startTime > 0) {
			mp.seekTo(startTime * 1000);
		}
		playerPlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		status = PlayerStatus.Player_Status_Finished;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Util.Trace("SysPlayer error " + what + " " + extra);
		prepared = false;
		status = PlayerStatus.Player_Status_Error;
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			// A stall reported by MediaPlayer switches the status to buffering, and the end of the
			// stall sets it to playing.
			status = PlayerStatus.Player_Status_Buffering;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			status = PlayerStatus.Player_Status_Playing;
		}
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercent = percent;
	}
}
