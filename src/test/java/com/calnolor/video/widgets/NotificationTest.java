package com.calnolor.video.widgets;

import static com.calnolor.video.widgets.WidgetHost.asked;
import static com.calnolor.video.widgets.WidgetHost.feeds;
import static com.calnolor.video.widgets.WidgetHost.later;
import static com.calnolor.video.widgets.WidgetHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.calnolor.Venus;
import com.calnolor.video.MyApplication;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Instrumenting the widgets package makes its clock follow WidgetHost.at and later. WidgetService
 * delivers provider-wide updates to each widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calnolor.video.widgets", shadows = WidgetHost.WidgetService.class)
public class NotificationTest
{
	@Before
	public void start() throws Exception
	{
		WidgetHost.start();
		// The clock starts at 10:00 today, which is inside the community window but before the 11
		// h notification window set in the second test.
		WidgetHost.at(10);
	}

	@After
	public void stop()
	{
		// Stopping the feed server lets the next test's WidgetHost.start run a fresh one.
		feeds.stop();
	}

	private static Notification posted()
	{
		Context app = RuntimeEnvironment.getApplication();
		// Both feeds post under the same id, so a later post replaces an earlier one; that is why
		// the community post is read after the news.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7850);
	}

	private static String title(Notification notification)
	{
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/** The user taps the notification: the broadcast it sends. */
	private static Intent tap(Notification notification) throws Exception
	{
		notification.contentIntent.send();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast recorded is the one this tap just sent.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void pollsPostTheNewsAndTheUsersCommunityNews() throws Exception
	{
		Venus.start(Venus.launcher());
		// Running 61 seconds lets the first polls, and the picture for the large icon, finish.
		run(Duration.ofSeconds(61));
		Notification news = posted();
		assertEquals("今日推荐", title(news));
		assertEquals("城市交通新规解读，本周起实施", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("今日推荐", news.tickerText.toString());
		assertNotNull(news.getLargeIcon());
		// The first poll asks with checkTime=0.
		assertEquals(1, asked("/widget/notificationData.jsp?checkTime=0&enableNoti=true"));
		assertEquals("com.cmcc.mobilevideo.pullnews", tap(news).getAction());

		// a signed-in user gets the community feed too
		CIOCommon.writeFile(MyApplication.appAbsPath, "userId.txt", "u1");
		run(Duration.ofSeconds(5));
		Notification community = posted();
		assertEquals("社区新回复", title(community));
		assertEquals(1, asked("/community/communityData.jsp?userID=u1"));
		assertEquals("com.cmcc.mobilevideo.community", tap(community).getAction());
	}

	@Test
	public void pollsKeepTheirTimeWindowsAndIntervals() throws Exception
	{
		// The notification window is 11 to 13 h and the request interval is 600000 ms, which is 10
		// minutes. The user is signed in before start so both feeds poll from the first minute.
		WidgetHost.config("NotificationNetBeginTime", "11", "NotificationNetEndTime", "13", "NotificationRequestTime", "600000");
		CIOCommon.writeFile(MyApplication.appAbsPath, "userId.txt", "u1");
		Venus.start(Venus.launcher());
		run(Duration.ofSeconds(61));
		// the first polls go out at once
		assertEquals(1, asked("notificationData.jsp"));
		assertEquals(1, asked("communityData.jsp"));

		// 10:26: the community's window (8 to 22 h) is open, the notifications' (11 to 13 h) is not
		later(Duration.ofMinutes(25));
		assertEquals(1, asked("notificationData.jsp"));
		assertEquals(2, asked("communityData.jsp"));

		// 11:46: inside the notifications' window; then 11 minutes on, past their 10 minute interval
		later(Duration.ofMinutes(80));
		// Only one request with each checkTime value was made, showing a single poll per interval.
		assertEquals(1, asked("notificationData.jsp?checkTime=1001"));
		later(Duration.ofMinutes(11));
		assertEquals(1, asked("notificationData.jsp?checkTime=1002"));
		assertEquals("新片上线", title(posted()));
	}

	@Test
	public void offTheWlanPollsGoThroughTheGatewayProxySetting() throws Exception
	{
		WidgetHost.config("NotificationCmwapUrl", "http://feeds.example/widget/notificationData.jsp");
		Context app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		NetworkInfo cmwap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cmwap).setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(cmwap);

		Venus.start(Venus.launcher());
		run(Duration.ofSeconds(61));
		assertEquals(1, asked("POST http://feeds.example/widget/notificationData.jsp?checkTime=0"));
		assertEquals(1, asked("POST http://feeds.example/pic/n1001.png"));
		assertEquals("今日推荐", title(posted()));
		assertNotNull(posted().getLargeIcon());
	}
}
