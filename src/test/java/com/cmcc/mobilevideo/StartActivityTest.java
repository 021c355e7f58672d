/*
 * Robolectric checks of the launch screen when no proxy can be reached. Before each test the WAP
 * proxy host and port in GlobalSetting point at a loopback port with no listener, so the login
 * that StartActivity starts fails. waitForDialog drives the main looper until an AlertDialog
 * shows. One test follows the launcher intent to the disconnect dialog and then into the offline
 * DownloadActivity; the other passes an SMS CacheIndex and expects a recommendation dialog before
 * the login goes on.
 */
package com.cmcc.mobilevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.activity.DownloadActivity;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
	@Before
	public void proxyToNowhere() throws Exception
	{
		// Binding port 0 lets the system pick a free port, and closing the socket at once leaves
		// that port with no listener.
		ServerSocket free = new ServerSocket(0);
		GlobalSetting.CMCC_WAP_PROXY_HOST = "127.0.0.1";
		GlobalSetting.CMCC_WAP_PROXY_PORT = free.getLocalPort();
		free.close();
	}

	/**
	 * Each of at most 100 rounds advances the main looper by 100 ms, then sleeps 20 ms of real
	 * time so background threads can post their results: 10 s of looper time in all. Only a
	 * showing AlertDialog counts, so a dismissed one is never returned.
	 */
	static AlertDialog waitForDialog()
	{
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
			{
				return (AlertDialog) ShadowDialog.getLatestDialog();
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
		throw new AssertionError("no dialog");
	}

	@Test
	public void launcherStartsTheLoginAndOffersOfflineModeWhenItFails()
	{
		// Limiting the query to this app's package makes its first match the app's own launcher
		// activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		assertEquals(StartActivity.class.getName(), info.activityInfo.name);

		// setup() runs create, start and resume, and with them the login against the dead proxy
		// port.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		AlertDialog disconnect = waitForDialog();
		assertEquals(start.getString(R.string.dialogContentDisconnect),
				((TextView) disconnect.findViewById(R.id.text2)).getText().toString());
		disconnect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent offline = shadowOf(start).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), offline.getComponent().getClassName());
		assertEquals("002", offline.getStringExtra("status"));
		assertTrue(start.isFinishing());
	}

	@Test
	public void smsStartShowsTheRecommendationBeforeLoggingIn()
	{
		CacheIndex sms = new CacheIndex("http://h/msg?id=7", 3, 7, 13, "special_jsp");
		Video video = new Video();
		video.name = "新闻联播";
		sms.dataMap.put("videoContent", video);
		sms.dataMap.put("phonenumber", "13800000000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
				.putExtra("intent_to_next_page", new CacheIndexParcelable(sms));
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		AlertDialog dialog = waitForDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新闻联播"));
		// The window sits at half alpha while the recommendation shows, and returns to full once
		// it is accepted.
		assertEquals(0.5F, start.getWindow().getAttributes().alpha, 0.01);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1F, start.getWindow().getAttributes().alpha, 0.01);
		// the login goes on, and fails against no server
		AlertDialog disconnect = waitForDialog();
		// A different dialog shows that the login ran after the recommendation. No activity starts
		// because the disconnect dialog is left unanswered.
		assertTrue(disconnect != dialog);
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
