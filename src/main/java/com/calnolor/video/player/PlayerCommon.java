package com.calnolor.video.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 播放器基类: the engine's player. The engine makes its javaPlayer... calls on it (create in a
 * rectangle of the screen, open a url at a start time in seconds, play, pause, seek, stop, the
 * getters and params); a subclass plays through one player SDK. This part keeps what they share:
 * the screen part the player view shows in, the status the engine reads back (PlayerStatus) and
 * the folder screenshots go to.
 */
public abstract class PlayerCommon {
	protected Activity mActivity;
	protected ViewGroup mViewGroup;
	// false while a stall lasts, so a playing view still reads as buffering
	protected boolean isInPlayingState = false;
	protected boolean canUseVRView = false;
	protected PlayerStatus mPlayerStatus = PlayerStatus.Player_Status_Buffering;
	protected int mErrorInfo = 0;
	protected int mErrorSpec = 0;
	protected int mBufferPercent = 0;
	// 截图目录, 以"/"结尾
	protected String mPicPath;
	protected File mPicLocation;
	private FrameLayout.LayoutParams mLayoutParams = null;

	public PlayerCommon(Context context, Activity activity, ViewGroup viewGroup) {
		mActivity = activity;
		mViewGroup = viewGroup;
		mPicPath = MyApplication.appAbsPath + "screenshot/";
	}

	// The player view will show at left, top in the screen, width by height pixels.
	public void javaPlayerCreate(int left, int top, int width, int height) {
		Util.Trace("javaPlayerCreate " + left + "," + top + " " + width + "x" + height);
		mLayoutParams = new FrameLayout.LayoutParams(width, height);
		mLayoutParams.leftMargin = left;
		mLayoutParams.topMargin = top;
		mErrorInfo = 0;
		mErrorSpec = 0;
	}

	// Shows the player view; the stream buffers until it plays.
	public void javaPlayerOpen(String strURL, int nPosTime) {
		Util.Trace("javaPlayerOpen " + strURL + " from " + nPosTime + "s");
		addOrRemoveView(getPlayView(), true);
		mPlayerStatus = PlayerStatus.Player_Status_Buffering;
		isInPlayingState = true;
	}

	public void javaPlayerPause() {
		mPlayerStatus = PlayerStatus.Player_Status_Paused;
	}

	public void javaPlayerPlay() {
		mPlayerStatus = PlayerStatus.Player_Status_Playing;
	}

	public void javaPlayerSeek(int nPos) {
		Util.Trace("javaPlayerSeek " + nPos + "s");
	}

	// Takes the player view off the screen.
	public void javaPlayerStop() {
		addOrRemoveView(getPlayView(), false);
		mPlayerStatus = PlayerStatus.Player_Status_Finished;
		isInPlayingState = false;
	}

	public abstract int javaPlayerGetStatus();

	public abstract int javaPlayerGetCurPosition();

	public abstract int javaPlayerGetDuration();

	public abstract int javaPlayerGetBufferPercent();

	public abstract int javaPlayerGetAlreadyBufferTime();

	public abstract String javaPlayerGetVersion();

	public abstract void javaPlayerSetLocalCacheParam(int cacheTime, String cacheDir);

	public abstract int javaPlayerGetParam2(int type);

	// No setting of that type for every player.
	public void javaPlayerSetParam(int type, int param) {
	}

	// No value of that type for every player.
	public Object javaPlayerGetParam(int type) {
		return null;
	}

	public abstract void javaPlayerSuspendOrResume(int nSuspend);

	public abstract void javaPlayerSetVideoType(int nType);

	// true when there is no player view
	public abstract boolean assertPlayer();

	public abstract View getPlayView();

	public abstract void onTouchEvent(MotionEvent event);

	// Puts the view where create placed it, or takes it off the screen.
	protected void addOrRemoveView(View view, boolean add) {
		if (view == null) {
			return;
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (add) {
			mViewGroup.addView(view, mLayoutParams);
		}
	}

	protected void saveBitmapAsPng(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Util.Trace("saveBitmapAsPng " + file + ": " + e);
		}
	}
}
