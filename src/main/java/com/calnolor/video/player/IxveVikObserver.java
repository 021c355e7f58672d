/*
 * Adapts an external video-view player to the PlayerCommon interface. javaPlayerCreate builds
 * either a plain or a VR video view, and javaPlayerOpen runs a verification check, registers
 * listeners and starts playing a URL; later calls drive that view and are mostly guarded by
 * assertPlayer. The anonymous listener writes the status, playing flag, error fields and
 * canUseVRView that the getters and the next create read. MGSqmNotify forwards every quality
 * report string to VenusActivity as event 31. Times cross this interface in seconds and are
 * converted to and from the view's milliseconds, and create must run before open, which
 * dereferences mVideoView without a check.
 */
package com.calnolor.video.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGLogUtil.MGLogLevel;
import com.ixvevik.player.VerifyPlayer;
import com.ixvevik.player.sqm.IMGSqmListener;
import com.ixvevik.player.sqm.MGSqm;
import com.ixvevik.player.sqm.MGSqmErrorInfo;
import com.ixvevik.player.sqm.MGSqmInfo;
import com.ixvevik.player.sqm.MGSqmManualSwitchInfo;
import com.ixvevik.player.sqm.MGSqmStuckInfo;
import com.ixvevik.player.view.MGBaseVideoView;
import com.ixvevik.player.view.MGVRVideoView;
import com.ixvevik.player.view.MGVideoView;
import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IxveVikObserver extends PlayerCommon {
	/**
	 * Null until javaPlayerCreate; assertPlayer tests only this field, so every guarded call is a
	 * no-op before create.
	 */
	private MGBaseVideoView mVideoView;
	/**
	 * Taken from the view only after start in javaPlayerOpen and set back to null in
	 * javaPlayerStop, so code that uses it checks it for null separately from assertPlayer.
	 */
	private IMGPlayer mPlayer;
	
	/**
	 * Registered on the view in javaPlayerOpen; its callbacks change the shared state that
	 * javaPlayerGetStatus and javaPlayerCreate later read.
	 */
	private IMGPlayerListener mListener = new IMGPlayerListener() {
		
		@Override
		public void onVideoSizeChanged(IMGPlayer mp, int width, int height,
				int sarNum, int sarDen) {
			Util.Trace("onVideoSizeChanged");
		}
		
		// seek完成后触发
		@Override
		public void onSeekComplete(IMGPlayer imgPlayer) {
			Util.Trace("onSeekComplete");
		}

		// prepare完成，一般在播放之前
		@Override
		public void onPrepared(IMGPlayer imgPlayer) {
			Util.Trace("onPrepared");
		}

		@Override
		public boolean onInfo(IMGPlayer imgPlayer, int infoType, int extra) {
			Util.Trace("onInfo what: " + infoType + " extra: " + extra);
			// Clearing isInPlayingState at buffering start keeps javaPlayerGetStatus from
			// reporting Playing just because the view still says it is playing; buffering end sets
			// both the flag and the status back.
			switch (infoType) {
			// buffering start
			case IMGPlayer.MEDIA_INFO_BUFFERING_START:
				isInPlayingState = false;
				mPlayerStatus = PlayerStatus.Player_Status_Buffering;
				break;
			// buffering end
			case IMGPlayer.MEDIA_INFO_BUFFERING_END:
				isInPlayingState = true;
				mPlayerStatus = PlayerStatus.Player_Status_Playing;
				break;

			default:
				break;
			}
			return false;
		}
		
		@Override
		public boolean onError(IMGPlayer imgPlayer, int errorType, int extra) {
			Util.Trace("onError what: " + errorType + " extra: " + extra);
			// Keeps the codes for the base class and marks the status Error; clearing canUseVRView
			// makes the next javaPlayerCreate build a plain MGVideoView instead of the VR view.
			mErrorInfo = errorType;
			mErrorSpec = extra;
			mPlayerStatus = PlayerStatus.Player_Status_Error;
			canUseVRView = false;
			return false;
		}
		
		@Override
		public boolean dataCallback(IMGPlayer imgPlayer, int dataType,
				int datalen, byte[] data) {
			Util.Trace("dataCallback");
			return false;
		}
		
		@Override
		public void onCompletion(IMGPlayer imgPlayer) {
			Util.Trace("onCompletion");
			// On completion the status becomes Finished and the view is taken out of the layout
			// through addOrRemoveView.
			mPlayerStatus = PlayerStatus.Player_Status_Finished;
			addOrRemoveView(mVideoView, false);
		}

		@Override
		public void onBufferingUpdate(IMGPlayer imgPlayer, int percent) {
			
		}

		@Override
		public void onPlayPercent(IMGPlayer imgPlayer, int percent) {
			Util.Trace("onPlayPercent");
		}

	};

	public IxveVikObserver(Context context, Activity activity,
			ViewGroup viewGroup) {
		super(context, activity, viewGroup);
	}
	
	@Override
	public void javaPlayerCreate(int left, int top, int width, int height) {
		super.javaPlayerCreate(left, top, width, height);
		// The view type follows canUseVRView, which onError turns off.
		if(!canUseVRView){
			mVideoView = new MGVideoView(mActivity);
		} else {
			mVideoView = new MGVRVideoView(mActivity);
		}
		// Library logging is enabled only when the "debug" resource string equals "1", ignoring
		// case; any other value silences it.
		if("1".equalsIgnoreCase(MyApplication.getInstance().getResString("debug")))
			MGLog.setLogEnabled(true, MGLogLevel.LOG_DEBUG.getLogLevel(), true, null);
		else
			MGLog.setLogEnabled(false, MGLogLevel.LOG_SILENT.getLogLevel(), false, null);
		// IPv6 starts off and can be turned on later with javaPlayerSetParam type 11.
		mVideoView.setIPV6Support(false);
	}
	
	@Override
	public void javaPlayerOpen(String strURL, int nPosTime) {
		super.javaPlayerOpen(strURL, nPosTime);
		VerifyPlayer vp = new VerifyPlayer();
		vp.setVerifyCode("YOUR_VERIFY_USER", "YOUR_VERIFY_CODE");
		// If verification fails, the method returns before any listener or path is set, so the
		// view stays idle and mPlayer stays null.
		if(vp != null) {
			boolean auth = vp.verifySuccessOrFail(mActivity);
			if(!auth)   {
				Util.Trace("error");
				return ;
			}
		}
		// The report listener is set before playback starts, so the first-play reports reach
		// MGSqmNotify.
		MGSqm.setSqmListener(new MGSqmNotify());
		mVideoView.registerListener(mListener);
		// Hardware decoding is requested only for the VR view.
		if(canUseVRView)
			mVideoView.setEnableHWDecoder(true);
		mVideoView.setBackgroundColor(0xFF000000);
		mVideoView.setVideoPath(strURL);
		// nPosTime is in seconds: 90 becomes seekTo(90000) before start, while 0 or a negative
		// value plays from the beginning.
		if(nPosTime > 0)
			mVideoView.seekTo(nPosTime * 1000); 
		mVideoView.start();
		mPlayer = mVideoView.getPlayer();
		
		mVideoView.setHlsAutoGslb(true);
		
		Util.Trace("player:  " + mPlayer);
		// Called here only for its trace output; the returned string is not used.
		javaPlayerGetVersion();
	}

	@Override
	public void javaPlayerPause() {
		if (assertPlayer())
			return;
		super.javaPlayerPause();
		mVideoView.pause();
	}

	@Override
	public void javaPlayerPlay() {
		if (assertPlayer())
			return;
		super.javaPlayerPlay();
		mVideoView.start();
	}

	@Override
	public void javaPlayerSeek(int nPos) {
		if (assertPlayer())
			return;
		super.javaPlayerSeek(nPos);
		mVideoView.seekTo(nPos * 1000);
		// A seek made while paused also resumes playback, so the player is always running after a
		// seek from the Paused state.
		if (mPlayerStatus == PlayerStatus.Player_Status_Paused)
			javaPlayerPlay();
	}

	@Override
	public void javaPlayerStop() {
		// The base stop runs even when no view exists. mVideoView is not cleared afterwards, so
		// assertPlayer stays false after a stop.
		super.javaPlayerStop();
		if (assertPlayer())
			return;
		mVideoView.stopPlayback();
		mPlayer = null;
		VenusActivity.getInstance(mActivity).resetVenusView();
	}

	@Override
	public int javaPlayerGetStatus() {
		Util.Trace("javaPlayerGetStatus");
		// Returns 0 when there is no view; otherwise Playing is reported only if the view plays
		// and no buffering is in progress, and in any other case the last status stored by the
		// listener or the base class is returned.
		if (assertPlayer()) {
			return 0;	
		} else {
			if(mVideoView.isPlaying() && isInPlayingState)
				mPlayerStatus = PlayerStatus.Player_Status_Playing;
			return mPlayerStatus.getStatus();
		}
	}

	@Override
	public int javaPlayerGetCurPosition() {
		if (assertPlayer())
			return 0;
		// Integer division truncates milliseconds to whole seconds, for example 12999 becomes 12.
		int currentPosition = mVideoView.getCurrentPosition() / 1000;
		return currentPosition;
	}

	@Override
	public int javaPlayerGetDuration() {
		if (assertPlayer())
			return 0;
		int nDuration = mVideoView.getDuration() / 1000;
		Util.Trace("javaPlayerGetDuration Duration: " + nDuration);
		return nDuration;
	}

	@Override
	public int javaPlayerGetBufferPercent() {
		if (assertPlayer()) 
			return 0;
		// Stored in mBufferPercent as well as returned.
		mBufferPercent = mVideoView.getBufferingPercentage();
		Util.Trace("mBufferPercent: " + mBufferPercent);
		return mBufferPercent;
	}

	@Override
	public int javaPlayerGetAlreadyBufferTime() {
		if (mPlayer == null) {
			return 0;
		}
		// The cached duration is divided by 1000 and cast to int, for example 4500 becomes 4; the
		// result is 0 before open or after stop.
		int alreadyBufferTime = (int)(mPlayer.getVideoCachedDuration() / 1000);
		Util.Trace("alreadyBufferTime: " + alreadyBufferTime);
		return alreadyBufferTime;
	}

	@Override
	public String javaPlayerGetVersion() {
		if (mPlayer == null) {
			return "";
		}
		// Returns an empty string until javaPlayerOpen has obtained mPlayer.
		String strVersion = "IxveVik_" + mPlayer.getPlayerVersion(mActivity);
		Util.Trace("Player Version is " + strVersion);
		return strVersion;
	}

	@Override
	public void javaPlayerSetLocalCacheParam(int cacheTime, String cacheDir) {
		Util.Trace("javaPlayerSetLocalCacheParam cacheTime: " + cacheTime + " cacheDir: " + cacheDir);
	}

	@Override
	public int javaPlayerGetParam2(int type) {
		int result = 0;
		Util.Trace("javaPlayerGetParam2 type: " + type);
		switch (type) {
		// is using Dolby codec
		case 5:
			if (mPlayer != null) {
				boolean bDolby = mPlayer.isUsingDolbyCodec();
				Util.Trace("isUsingDolbyCodec: " + bDolby);
				if (bDolby)
					result = 1;
				else
					result = 0;
			}
			break;
		// mobile traffic in KB
		case 7:
			// Byte counters become KB by integer division, for example 2047 bytes gives 1.
			result = (int) (MGSqm.getMobileBytes() / 1024);
			Util.Trace("mobileBytes: " + result);
			break;
		// wifi traffic in KB
		case 8:
			result = (int) (MGSqm.getWifiBytes() / 1024);
			Util.Trace("wifiBytes: " + result);
			break;
		// display mode
		case 9:
			if (assertPlayer()) {
				result = -1;
			} else {
				int mode = mVideoView.getDisplayMode();
				Util.Trace("Display mode is " + mode);
				result = mode;
			}
			break;
		// interactive mode
		case 10:
			if (assertPlayer()) {
				result = -1;
			} else {
				int mode = mVideoView.getInteractiveMode();
				Util.Trace("Interactive mode is " + mode);
				result = mode;
			}
			break;
		}
		return result;
	}
	
	@Override
	public void javaPlayerSetParam(int type, int param) {
		Util.Trace("javaPlayerSetParam type: " + type + " value: " + param);
		// The base class sees every call, even one made before a view exists; types 4 and 6 also
		// check mPlayer because it is null before open and after stop while the view remains.
		super.javaPlayerSetParam(type, param);
		if (assertPlayer())
			return;
		switch (type) {
		// Dolby endpoint
		case 4:
			if (mPlayer != null) {
				mPlayer.setDolbyEndpoint(param);
			}
			break;
		// Dolby dialog enhancement
		case 6:
			if (mPlayer != null) {
				int level = 0;
				// Maps 0 to 0, 2 to 6 and 3 to 12; any other value, including 1, gives 1.
				switch (param) {
				case 0:
					level = 0;
					break;
				case 2:
					level = 6;
					break;
				case 3:
					level = 12;
					break;
				default:
					level = 1;
					break;
				}
				mPlayer.setDolbyDialogEnhancementGain(level);
			}
			break;
		// IPv6 support
		case 11:
			if (param == 0)
				mVideoView.setIPV6Support(false);
			else
				mVideoView.setIPV6Support(true);
			break;
		// reset traffic counters
		case 12:
			// 0 clears the Wi-Fi counter and any other value clears the mobile counter.
			if (param == 0)
				MGSqm.clearWifiBytes();
			else
				MGSqm.clearMobileBytes();
			break;
		// switch display mode
		case 13:
			// Each call moves the view to its next mode; the current mode can be read back with
			// javaPlayerGetParam2 type 9, and the interactive mode with type 10.
			mVideoView.switchDisplayMode();
			break;
		// switch interactive mode
		case 14:
			mVideoView.switchInteractiveMode();
			break;
		}
	}
	
	@Override
	public void javaPlayerSuspendOrResume(int nSuspend) {
		
	}

	@Override
	public void javaPlayerSetVideoType(int nType) {

	}

	@Override
	public boolean assertPlayer() {
		// Only the view is tested, so a false result does not mean mPlayer is set.
		return mVideoView == null;
	}

	@Override
	public View getPlayView() {
		return mVideoView;
	}
	
	@Override
	public Object javaPlayerGetParam(int type) {
		Object result = null;
		Util.Trace("javaPlayerGetParam type: " + type);
		switch (type) {
		// take screenshot
		case 6:
			if (assertPlayer())
				result = "";
			else {
				Bitmap bmp = mVideoView.getCurrentSnapshot(mVideoView.getVideoWidth(), mVideoView.getVideoHeight());
				if(bmp != null) {
					String strDateFormat = "yyyy-MM-dd-HH-mm-ss";
					SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.CHINA);
					String filename = sdf.format(new Date()).concat(".png");
					File file = new File(mPicPath + filename);
					// The parent folder of the joined path is created if it is missing, before the
					// bitmap is written.
					mPicLocation = new File(file.getParent());
					if (!mPicLocation.exists()) {
						mPicLocation.mkdirs();
					}
					file = new File(mPicPath, filename);
					saveBitmapAsPng(bmp, file);
					result = mPicPath.concat(filename);
				} else {
					result = "";
				}
			}
			break;
		default:
			result = super.javaPlayerGetParam(type);
			break;
		}
		return result;
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		// Touches are passed to the view only in VR mode.
		if (assertPlayer())
			return;
		if(canUseVRView)
			mVideoView.handleTouchEvent(event);
	}
	
	/**
	 * Each callback ignores a null report, traces it and forwards its text to VenusActivity with
	 * event code 31.
	 */
	private class MGSqmNotify implements IMGSqmListener {

		@Override
		public void onFirstPlayCmd(MGSqmInfo firstPlayCmdInfo) {
			if(firstPlayCmdInfo != null) {
				Util.Trace("onFirstPlayCmd : " + firstPlayCmdInfo.toFirstPlayerCmdString());
				VenusActivity.getInstance().nativesendeventstring(31, firstPlayCmdInfo.toFirstPlayerCmdString());
			}
		}

		@Override
		public void onFirstReceived(MGSqmInfo videoReceivedInfo) {
			if(videoReceivedInfo != null) {
				Util.Trace("onFirstReceived : " + videoReceivedInfo.toVideoReceivedString());
				VenusActivity.getInstance().nativesendeventstring(31, videoReceivedInfo.toVideoReceivedString());
			}
		}

		@Override
		public void onFirstRendering(MGSqmInfo firstRenderingInfo) {
			if(firstRenderingInfo != null) {
				Util.Trace("onFirstRendering : " + firstRenderingInfo.toFirstRenderingString());
				VenusActivity.getInstance().nativesendeventstring(31, firstRenderingInfo.toFirstRenderingString());
			}
		}

		@Override
		public void onStuckInfo(MGSqmStuckInfo stuckInfo) {
			if(stuckInfo != null) {
				Util.Trace("onStuckInfo : " + stuckInfo.toStringInfo());
				VenusActivity.getInstance().nativesendeventstring(31, stuckInfo.toStringInfo());
			}
		}

		@Override
		public void onAVStall(MGSqmErrorInfo avStallInfo) {
			if(avStallInfo != null) {
				Util.Trace("onAVStall : " + avStallInfo.toAvStallString());
				VenusActivity.getInstance().nativesendeventstring(31, avStallInfo.toAvStallString());
			}
		}

		@Override
		public void onFirstPlayFailed(MGSqmErrorInfo firstPlayErrorInfo) {
			if(firstPlayErrorInfo != null) {
				Util.Trace("onFirstPlayFailed : " + firstPlayErrorInfo.toStringInfo());
				VenusActivity.getInstance().nativesendeventstring(31, firstPlayErrorInfo.toStringInfo());
			}
		}

		@Override
		public void onSwitchInfo(MGSqmManualSwitchInfo manualSwitchInfo) {
			if(manualSwitchInfo != null) {
				Util.Trace("onSwitchInfo : " + manualSwitchInfo.toStringInfo());
				VenusActivity.getInstance().nativesendeventstring(31, manualSwitchInfo.toStringInfo());
			}
		}

		@Override
		public void onSegmentDownLoadFailed(MGSqmErrorInfo downLoadErrorInfo) {
			if(downLoadErrorInfo != null) {
				Util.Trace("onSegmentDownLoadFailed : " + downLoadErrorInfo.toDownLoadFailedString());
				VenusActivity.getInstance().nativesendeventstring(31, downLoadErrorInfo.toDownLoadFailedString());
			}
		}

		@Override
		public void onDecodeError(MGSqmErrorInfo decodeErrorInfo) {
			if(decodeErrorInfo != null) {
				Util.Trace("onDecodeError : " + decodeErrorInfo.toErrorCodeString());
				VenusActivity.getInstance().nativesendeventstring(31, decodeErrorInfo.toErrorCodeString());
			}
		}

		@Override
		public void onLostFrame(MGSqmErrorInfo lostFrameInfo) {
			if(lostFrameInfo != null) {
				Util.Trace("onLostFrame : " + lostFrameInfo.toLostFrameString());
				// Only this callback also skips a report whose text is null.
				if(lostFrameInfo.toLostFrameString() != null)
					VenusActivity.getInstance().nativesendeventstring(31, lostFrameInfo.toLostFrameString());
			}
		}
		
	}

}
