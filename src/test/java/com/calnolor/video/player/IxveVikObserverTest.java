/*
 * Drives IxveVikObserver, the player the engine reaches through VenusEngine.player, over
 * Robolectric's MediaPlayer shadow. The licence check refuses the real open here, so open()
 * finishes it by reflection: it installs the private MGSqmNotify listener, registers mListener,
 * starts the view and stores its player in the observer. The create listener in @Before captures
 * each MediaPlayer the view makes, so tests can fire errors, infos and buffering updates on it and
 * move the main looper with wait(). Status, error codes and the quality reports the engine
 * receives as event 31 are then checked.
 */
package com.calnolor.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.Venus;
import com.calnolor.activity.AppActivity;
import com.calnolor.video.MyApplication;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.engine.VenusEngine;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.sqm.IMGSqmListener;
import com.ixvevik.player.sqm.MGSqm;
import com.ixvevik.player.view.MGBaseVideoView;
import com.ixvevik.player.view.MGVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IxveVikObserverTest
{
	private AppActivity app;
	private IxveVikObserver player;
	// the phone's media engine under the player, and its Robolectric shadow
	private MediaPlayer engine;
	private ShadowMediaPlayer shadow;

	@Before
	public void start()
	{
		app = Venus.start(Venus.launcher());
		player = (IxveVikObserver) VenusActivity.getInstance().player;
		// Replaced on every MediaPlayer creation, so engine and shadow always refer to the newest
		// one, e.g. the player for broken.mp4 after the second open().
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			engine = p;
			shadow = s;
		});
	}

	private static void wait(int millis)
	{
		// Advances the main looper's clock and runs what falls due; it does not sleep, so code
		// timed by the wall clock needs Thread.sleep too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A short mp4 file on the phone, which the phone's engine plays for the given time. */
	private static ShadowMediaPlayer.MediaInfo clip(String name, int millis) throws Exception
	{
		File file = new File(MyApplication.appAbsPath, name);
		FileOutputStream out = new FileOutputStream(file);
		// A fixed header then 4096 zero bytes; the shadow plays from the registered MediaInfo, not
		// from the file's content.
		out.write(new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm'});
		out.write(new byte[4096]);
		out.close();
		// The second value is the preparation delay in ms.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(millis, 100);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
		return info;
	}

	private static String path(String name)
	{
		return MyApplication.appAbsPath + name;
	}

	private static Object engineCall(String method, Object... args) throws Exception
	{
		return VenusEngine.player(method, args);
	}

	/**
	 * The engine's create and open, then, past the refused licence check, the rest of the open as
	 * IxveVikObserver does it; the phone's engine gives the video's size.
	 */
	private MGBaseVideoView open(String name) throws Exception
	{
		engineCall("javaPlayerCreate", 0, 0, 320, 240);
		engineCall("javaPlayerOpen", path(name), 0);
		// MGSqmNotify is private, so it is found by name; its first declared constructor takes the
		// enclosing IxveVikObserver.
		Constructor<?> notify = Class.forName(IxveVikObserver.class.getName() + "$MGSqmNotify").getDeclaredConstructors()[0];
		notify.setAccessible(true);
		MGSqm.setSqmListener((IMGSqmListener) notify.newInstance(player));
		MGBaseVideoView view = (MGBaseVideoView) player.getPlayView();
		view.registerListener((IMGPlayerListener) ReflectionHelpers.getField(player, "mListener"));
		view.setBackgroundColor(0xFF000000);
		view.setVideoPath(path(name));
		view.start();
		// Stores the view's player in the observer's mPlayer, which the refused open leaves unset.
		ReflectionHelpers.setField(player, "mPlayer", view.getPlayer());
		view.setHlsAutoGslb(true);
		((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(engine, "mOnVideoSizeChangedListener"))
				.onVideoSizeChanged(engine, 320, 240);
		return view;
	}

	/** The quality reports the engine got since the given count of its calls, by event name. */
	private static List<JSONObject> reports(int since) throws Exception
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<String[]> calls = VenusEngine.calls();
		// Only calls from the given count on are scanned; event 31 carries each quality report as
		// a JSON string.
		for (String[] c : calls.subList(since, calls.size()))
		{
			if (c[0].equals("nativesendeventstring") && c[1].equals("31"))
			{
				found.add(new JSONObject(c[2]));
			}
		}
		return found;
	}

	/** The first object of the named array in a report's array. */
	private static JSONObject part(JSONObject report, String event, int index, String name) throws Exception
	{
		JSONArray parts = report.getJSONArray(event);
		// A report maps its event name to an array whose entries each hold a named array; index
		// picks the entry, e.g. 0 for the event's own info and 3 for generalInfo in
		// SQM_FIRST_PLAY_CMD.
		return parts.getJSONObject(index).getJSONArray(name).getJSONObject(0);
	}

	@Test
	public void theEngineMakesThePlayerWhoseOpenTheLicenceCheckRefuses() throws Exception
	{
		clip("refused.mp4", 5000);
		// Recorded so the test can show the refused open sends the engine nothing.
		int calls = VenusEngine.calls().size();
		engineCall("javaPlayerCreate", 10, 20, 320, 240);
		View view = (View) engineCall("getPlayView");
		assertTrue(view instanceof MGVideoView);

		engineCall("javaPlayerOpen", path("refused.mp4"), 0);
		ViewGroup screen = app.findViewById(android.R.id.content);
		// Open adds the view to the activity's content view with the width and top margin given to
		// create: 320 wide, 20 from the top.
		assertSame(screen, view.getParent());
		assertEquals(320, view.getLayoutParams().width);
		assertEquals(20, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);
		wait(500);
		// No MediaPlayer was created, since the create listener never set engine.
		assertNull(engine);
		assertNull(((MGVideoView) view).getPlayer());
		// With no player the version is empty, buffer time 0 and status stays Buffering.
		assertEquals("", engineCall("javaPlayerGetVersion"));
		assertEquals(0, engineCall("javaPlayerGetAlreadyBufferTime"));
		assertEquals(PlayerStatus.Player_Status_Buffering.getStatus(), engineCall("javaPlayerGetStatus"));
		assertEquals(calls, VenusEngine.calls().size());

		engineCall("javaPlayerStop");
		assertNull(view.getParent());
		// Stop removes the view and tells the engine to reset its view.
		assertEquals("resetVenusView", VenusEngine.last("resetVenusView")[0]);
	}

	@Test
	public void theViewPlaysALocalFileBehindTheCheck() throws Exception
	{
		// A 10 s clip that stalls for 1.5 s when playback reaches 6 s.
		clip("play.mp4", 10000).scheduleBufferUnderrunAtOffset(6000, 1500);
		MGBaseVideoView view = open("play.mp4");
		wait(200);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertTrue(view.isPlaying());
		assertEquals(320, view.getVideoWidth());
		assertEquals(PlayerStatus.Player_Status_Playing.getStatus(), engineCall("javaPlayerGetStatus"));
		// Duration and position are in whole seconds: the 10000 ms clip answers 10.
		assertEquals(10, engineCall("javaPlayerGetDuration"));
		assertEquals("IxveVik_6.2.3", engineCall("javaPlayerGetVersion"));

		engineCall("javaPlayerPause");
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
		assertEquals(PlayerStatus.Player_Status_Paused.getStatus(), engineCall("javaPlayerGetStatus"));
		// a seek while paused plays on from there
		engineCall("javaPlayerSeek", 4);
		wait(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertEquals(4, engineCall("javaPlayerGetCurPosition"));

		// the stall at 6 s: buffering until it ends
		wait(2000);
		// The seek left playback near 4.1 s, so 2 s more runs into the 6 s stall; the buffer
		// percent reads 0 while it lasts.
		assertEquals(PlayerStatus.Player_Status_Buffering.getStatus(), engineCall("javaPlayerGetStatus"));
		assertEquals(0, engineCall("javaPlayerGetBufferPercent"));
		// 1.5 s later the stall is over and the buffer percent reports 100.
		wait(1500);
		assertEquals(PlayerStatus.Player_Status_Playing.getStatus(), engineCall("javaPlayerGetStatus"));
		assertEquals(100, engineCall("javaPlayerGetBufferPercent"));
		// 90 % buffered of 10 s, a little over 6 s played: 2 s ahead
		((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(engine, "mOnBufferingUpdateListener"))
				.onBufferingUpdate(engine, 90);
		wait(10);
		assertEquals(2, engineCall("javaPlayerGetAlreadyBufferTime"));

		// 4 s more reaches the end of the clip; finishing sets Finished and takes the view off the
		// screen.
		wait(4000);
		assertEquals(PlayerStatus.Player_Status_Finished.getStatus(), engineCall("javaPlayerGetStatus"));
		assertNull(view.getParent());

		// the player is released off the main thread
		engineCall("javaPlayerStop");
		// Release runs on another thread, so the test polls real time for up to 5 s, 100 rounds of
		// 50 ms, for the END state.
		for (int i = 0; i < 100 && shadow.getState() != ShadowMediaPlayer.State.END; i++)
		{
			Thread.sleep(50);
		}
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
		assertNull(view.getPlayer());
	}

	@Test
	public void errorsReachTheEngineWithTheirCodes() throws Exception
	{
		clip("missing.mp4", 10000);
		MGBaseVideoView view = open("missing.mp4");
		int calls = VenusEngine.calls().size();
		// calls is taken first so only reports from this error are read; an IO error with an
		// unknown outer code gives error info 10000001 and keeps the extra code as mErrorSpec.
		shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		wait(10);
		assertEquals(PlayerStatus.Player_Status_Error.getStatus(), engineCall("javaPlayerGetStatus"));
		assertEquals(10000001, player.mErrorInfo);
		assertEquals(MediaPlayer.MEDIA_ERROR_IO, player.mErrorSpec);
		assertTrue(!view.isPlaying());
		// Before any frame has rendered, the error is filed under SQM_FIRST_PLAY_FAILED; after
		// rendering starts, a malformed error is filed under SQM_DECODE_ERROR instead.
		JSONObject failed = reports(calls).get(0);
		JSONObject error = part(failed, "SQM_FIRST_PLAY_FAILED", 0, "errorInfo");
		assertEquals("26000011", error.getString("code"));
		assertEquals("10000001", error.getString("MG_MEDIA_ERROR_IO"));

		// a frame that does not decode, once the video shows
		clip("broken.mp4", 10000);
		open("broken.mp4");
		wait(200);
		// Rendering start is fired by hand because this clip schedules no infos.
		shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		wait(10);
		calls = VenusEngine.calls().size();
		shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
		wait(10);
		// MALFORMED gives error info 10000005.
		assertEquals(10000005, player.mErrorInfo);
		JSONObject decode = part(reports(calls).get(0), "SQM_DECODE_ERROR", 0, "DecodeErrorInfo");
		assertEquals("26000007", decode.getString("code"));
		assertEquals("10000005", decode.getString("MG_MEDIA_ERROR_DECODE"));

		// a stall longer than the reconnect timeout, 20 s
		clip("stalled.mp4", 60000).scheduleBufferUnderrunAtOffset(1000, 40000);
		open("stalled.mp4");
		// 1.2 s puts playback inside the 40 s stall that starts at 1 s.
		wait(1200);
		assertEquals(PlayerStatus.Player_Status_Buffering.getStatus(), engineCall("javaPlayerGetStatus"));
		wait(19000);
		Thread.sleep(300);
		wait(10);
		// After 19 s of looper time and a real 300 ms sleep the timeout has not fired, so status
		// is still Buffering.
		assertEquals(PlayerStatus.Player_Status_Buffering.getStatus(), engineCall("javaPlayerGetStatus"));
		wait(1000);
		// The loop gives both real time and looper turns, up to 100 rounds, until status turns to
		// Error; the timeout's error info is 10000002.
		for (int i = 0; i < 100 && player.mPlayerStatus != PlayerStatus.Player_Status_Error; i++)
		{
			Thread.sleep(50);
			wait(10);
		}
		assertEquals(PlayerStatus.Player_Status_Error.getStatus(), engineCall("javaPlayerGetStatus"));
		assertEquals(10000002, player.mErrorInfo);
	}

	@Test
	public void qualityReportsReachTheEngine() throws Exception
	{
		ShadowMediaPlayer.MediaInfo info = clip("sqm.mp4", 10000);
		// Rendering starts 1 ms in; stalls of 1200 ms at 3 s and 300 ms at 5 s follow.
		info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		info.scheduleBufferUnderrunAtOffset(3000, 1200);
		info.scheduleBufferUnderrunAtOffset(5000, 300);
		int calls = VenusEngine.calls().size();
		open("sqm.mp4");
		// 3.2 s of looper time reaches the first stall.
		wait(3200);
		// the report times a stall by the clock on the wall
		Thread.sleep(1100);
		// 1.2 s more ends that stall on the looper clock.
		wait(1200);
		// and a short one at 5 s
		wait(2500);
		List<JSONObject> reports = reports(calls);
		// Exactly three: the first-play command, the first rendering and one stall.
		assertEquals(3, reports.size());

		JSONObject first = part(reports.get(0), "SQM_FIRST_PLAY_CMD", 0, "firstPlayCmdInfo");
		assertEquals("26000006", first.getString("code"));
		assertEquals("3", first.getString("MEDIA_FIRST_START"));
		assertEquals("6.2.3", part(reports.get(0), "SQM_FIRST_PLAY_CMD", 3, "generalInfo").getString("MG_MSG_PLAYER_VERSION"));
		JSONObject rendered = part(reports.get(1), "SQM_FIRST_RENDERING", 0, "firstRenderingInfo");
		assertEquals("26000004", rendered.getString("code"));
		assertEquals("3", rendered.getString("MEDIA_INFO_VIDEO_RENDERING_START"));
		// the stall of over a second; the short one is not one
		JSONObject stuck = part(reports.get(2), "SQM_STUCK", 0, "stuckInfo");
		assertEquals("26000015", stuck.getString("code"));
		// At least 1100 because the real 1.1 s sleep fell inside the stall.
		assertTrue(stuck.getLong("stuck_duration") >= 1100);
	}

	@Test
	public void aSegmentInfoWithoutItsAddressLeavesThePlayerPlaying() throws Exception
	{
		clip("segments.mp4", 10000);
		MGBaseVideoView view = open("segments.mp4");
		wait(200);
		// the engine's segment info, given no bundle
		shadow.invokeInfoListener(10108, 0);
		wait(10);
		// An info with code 10108 and no bundle must neither throw nor stop playback.
		assertTrue(view.isPlaying());
	}

	@Test
	public void aQualitySwitchDuringATimeShiftPlaysTheNewQualityThere() throws Exception
	{
		clip("sd.mp4", 60000);
		MGBaseVideoView view = open("sd.mp4");
		// playLiveSeek(90000) appends &playseek=000130 to the path: 90000 ms is 1 min 30 s.
		String shifted = path("sd.mp4") + "&playseek=000130";
		String better = path("hd.mp4") + "&playseek=000130";
		// Each new source needs a MediaInfo registered first, or the shadow cannot prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shifted), new ShadowMediaPlayer.MediaInfo(60000, 100));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(better), new ShadowMediaPlayer.MediaInfo(60000, 100));
		view.playLiveSeek(90000);
		assertEquals(DataSource.toDataSource(shifted), shadow.getDataSource());
		// playQuality keeps the time-shift suffix, so the hd path gets the same &playseek=000130.
		view.playQuality(path("hd.mp4"));
		assertEquals(DataSource.toDataSource(better), shadow.getDataSource());
	}
}
