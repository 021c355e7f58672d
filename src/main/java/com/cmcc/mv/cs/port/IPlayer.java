/*
 * Contract for a playback engine driven by the player screens. initPlayer binds the views and the
 * Handler that receives the engine's reports, and the other methods control and query playback.
 */
package com.cmcc.mv.cs.port;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ViewFlipper;

import java.util.Map;

/**
 * A player engine. It reports to the Handler given to initPlayer: 1002 prepared or seek
 * complete, 1004/1005 buffering begin/end, 1006 buffering percent, 1007 completion, 1008 error,
 * 1009 size "w--h", 1010 position.
 */
public interface IPlayer
{
	public abstract void initPlayer(SurfaceView sView, ViewFlipper pView, Handler playerHandler, Context cxt);

	/**
	 * Variant for engines that also draw through a GLSurfaceView besides the SurfaceView.
	 */
	public abstract void initPlayer(SurfaceView sView, GLSurfaceView pegView, ViewFlipper pView, Handler playerHandler, Context cxt);

	public abstract void openLocalVideo(Uri uri, int videoType, int videoOrMusic, long position, SurfaceView mSurface, GLSurfaceView pegView);

	public abstract boolean start();

	public abstract boolean start(long position);

	public abstract void resume(boolean flag);

	public abstract void suspend();

	public abstract boolean pause();

	public abstract void stop();

	public abstract void release();

	/**
	 * Returns a string map built from a live url, a true start and end, a progress fraction and a
	 * bar length; each engine defines the map's keys.
	 */
	public abstract Map<String, String> changeLivePlayUrl(String liveUrl, long trueStart, long trueEnd, float currentProgress, int BARLENGTH);

	public abstract void updateDisplay(SurfaceHolder holder);

	public abstract boolean isCurrentPlaying();

	public abstract boolean isPlayingOrBuffering();

	public abstract long duration();

	public abstract long seek(long whereto);

	public abstract int getVideoHeigth();

	public abstract int getVideoWeigth();
}
