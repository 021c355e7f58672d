/*
 * Drives the engine's Util actions through Venus.call and checks each answer against what the
 * Robolectric shadows were set to report. The @Before step launches the app and lists AppActivity
 * as the top running task; getDate needs that before it shows a picker, and
 * datePickerOnlyOverTheMainScreen empties the list to check the opposite case. Picker answers come
 * back later on the id registered with setDateOrTimeListen, so the test clicks the dialog, idles
 * and then reads that id. The last test pins the status codes for bad actions, arguments and class
 * names.
 */
package com.calnolor.video.luatojava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.calnolor.Venus;
import com.calnolor.activity.AppActivity;
import com.calnolor.video.MyApplication;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	private AppActivity app;

	@Before
	public void start()
	{
		app = Venus.start(Venus.launcher());
		// A running-task entry whose top activity is AppActivity; with an empty task list getDate
		// shows no dialog.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, AppActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	@Test
	public void utilAnswersTheEngine()
	{
		// Registers utilPicker as the id that both date and time answers go to; the ids passed
		// with getDate and getTime are not the ones read back.
		Venus.call("Util", "setDateOrTimeListen", "[]", "utilPicker");
		Venus.call("Util", "getDate", "[]", "utilDate");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 comes back as 3 and the answer is 2024-3-5,
		// with no zero padding.
		date.updateDate(2024, 2, 5);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs queued work so the click's answer is delivered before it is read.
		Venus.idle();
		assertEquals(Venus.ok("2024-3-5"), Venus.answer("utilPicker"));

		Venus.call("Util", "getTime", "[]", "utilTime");
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The answer 9:5 shows the time is sent as hour then minute, unpadded.
		time.updateTime(9, 5);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		Venus.idle();
		assertEquals(Venus.ok("9:5"), Venus.answer("utilPicker"));

		// getStorageSize takes a path and a flag: 0 gives free space and 1 total space, both in
		// whole megabytes by integer division, e.g. 5,767,168 bytes answer 5.
		StatFs fs = new StatFs(MyApplication.appAbsPath);
		String path = "[\"" + MyApplication.appAbsPath + "\",";
		assertEquals(Venus.ok("" + fs.getAvailableBytes() / 1024 / 1024), Venus.call("Util", "getStorageSize", path + "0]", "utilFree"));
		assertEquals(Venus.ok("" + fs.getTotalBytes() / 1024 / 1024), Venus.call("Util", "getStorageSize", path + "1]", "utilAll"));

		String song = MyApplication.appAbsPath + "song.mp3";
		// A 3500 ms clip answers 4 seconds, not 3, so the length is not simply truncated.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(3500, 0));
		assertEquals(Venus.ok("4"), Venus.call("Util", "getAudioTime", "[\"" + song + "\"]", "utilAudio"));

		// getNetworkOperator passes the telephony manager's operator string through unchanged.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46000");
		assertEquals(Venus.ok("46000"), Venus.call("Util", "getNetworkOperator", "[]", "utilOperator"));

		assertEquals(Venus.ok(""), Venus.call("Util", "appRecommend", "[\"http://m.example/app\"]", "utilRecommend"));
		// getNextStartedActivity takes the intent off the shadow's queue, so each started intent
		// is read exactly once.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.example/app", view.getDataString());

		// Only the home-category intent appBackground starts is checked, not its return value.
		Venus.call("Util", "appBackground", "[]", "utilBackground");
		assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
	}

	@Test
	public void datePickerOnlyOverTheMainScreen()
	{
		// With no running tasks the app is not on top, so getDate must not open a dialog.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		Venus.call("Util", "getDate", "[]", "utilNoDate");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void badCallsGetErrorResults()
	{
		// An unknown action in a known class gives status 2, too few arguments give status 3 from
		// JSON parsing, and MapLua2Java is answered like an unknown class, with status 1.
		assertEquals("{\"status\":2,\"message\":\"Invalid action\"}", Venus.call("Util", "getWeather", "[]", "utilBad1"));
		assertEquals("{\"status\":3,\"message\":\"JSON error\"}", Venus.call("Util", "getStorageSize", "[]", "utilBad2"));
		assertEquals("{\"status\":1,\"message\":\"Class not found\"}", Venus.call("MapLua2Java", "show", "[]", "utilBad3"));
		assertEquals("{\"status\":1,\"message\":\"Class not found\"}", Venus.call("Nobody", "x", "[]", "utilBad4"));
	}
}
