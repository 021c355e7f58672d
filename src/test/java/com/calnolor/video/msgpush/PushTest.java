/*
 * Runs the push client against the XMPP server Xmpp starts and a feed server that supplies push
 * details. The active network is a mobile connection with extra info cmwap and Wi-Fi is off, so
 * detail requests use DataProcess's proxy host and port, which point at the feed server. Login and
 * start bring the service up; each pushed message sets DataProcess's content and node ids, and
 * only content the feed knows becomes notification 7850. The test then checks isSubscribe against
 * a favourites file and that stop closes the server session.
 */
package com.calnolor.video.msgpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.calnolor.Venus;
import com.calnolor.video.MyApplication;
import com.calnolor.video.msgpush.androidpn.DataProcess;
import com.calnolor.video.msgpush.androidpn.NotificationService;
import com.cmcc.start.Services;
import com.cmcc.standin.FeedServer;
import com.cmcc.start.Xmpp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	@Test
	public void logsInTakesPushesAndStops() throws Exception
	{
		// The server account must exist before login, with the same user and password later passed
		// to Msgpush.
		Xmpp.start("push", "secret");
		Venus.start(Venus.launcher());
		// on the carrier's WAP network the push detail page goes through the gateway proxy setting: the feed stand-in
		FeedServer feeds = FeedServer.start(new File("stubs/feeds/feeds.json"));
		// Set before login so the first detail request already goes through them.
		DataProcess.PROXY_HOST = "127.0.0.1";
		DataProcess.PROXY_PORT = feeds.getPort();
		Application app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		NetworkInfo cmwap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cmwap).setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(cmwap);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Venus.call("Msgpush", "login", "[\"push\",\"secret\"]", "1");
		Venus.call("Msgpush", "start", "[]", "2");
		// The server counts the session before sign-in finishes, so the wait is on the client's
		// authenticated state.
		Services.until(ReconnectTest::signedIn);
		assertEquals(1, Xmpp.sessions("push"));
		assertEquals(Venus.ok("true"), Venus.call("Msgpush", "isXmppServiceRun", "[]", "3"));

		Xmpp.send("push", "{\"contents\":[{\"contId\":\"608\",\"nodeId\":\"7\"}]}");
		// Polled, since the push is handled on a worker thread rather than on the looper.
		Services.until(() -> shadowOf(notifications).getNotification(7850) != null);
		assertEquals("7", DataProcess.getInstance().nodeId);
		// the worker that showed it ends
		Services.until(() -> !ReflectionHelpers.<Thread>getField(DataProcess.getInstance(), "threadMonitNotification").isAlive());
		Notification shown = shadowOf(notifications).getNotification(7850);
		assertEquals("新闻联播", shown.tickerText.toString());
		assertEquals("今晚七点准时直播", shown.extras.getString(Notification.EXTRA_TITLE));
		// Cleared so the count check below sees only what the next push adds.
		notifications.cancelAll();
		// a push to this user alone names its content under other keys
		Xmpp.send("push", "{\"appAction\":\"detail\",\"contents\":[{\"pushContId\":\"609\",\"pushNodeId\":\"n8\"}]}");
		// pushContId and pushNodeId land in the same DataProcess fields as contId and nodeId.
		Services.until(() -> "609".equals(DataProcess.getInstance().contId));
		assertEquals("n8", DataProcess.getInstance().nodeId);
		// the feed has no such content: no notice
		Thread.sleep(500);
		Venus.idle();
		assertEquals(0, shadowOf(notifications).size());

		// isSubscribe looks the content id up among the item names of the given XML file: 608 is
		// listed, 609 is not.
		String favourites = write("module/favourite.xml", "<list><item name=\"608\" value=\"1\" /></list>");
		assertEquals(Venus.ok("true"), Venus.call("Msgpush", "isSubscribe", "[\"608\",\"" + favourites + "\"]", "4"));
		assertEquals(Venus.ok("false"), Venus.call("Msgpush", "isSubscribe", "[\"609\",\"" + favourites + "\"]", "5"));

		Venus.call("Msgpush", "stop", "[]", "6");
		// Stop finishes asynchronously, so the test waits for the server to drop the session
		// before asking isXmppServiceRun.
		Services.until(() -> Xmpp.sessions("push") == 0);
		assertEquals(Venus.ok("false"), Venus.call("Msgpush", "isXmppServiceRun", "[]", "7"));
		feeds.stop();
	}

	@Test
	public void aServiceNeverStartedIsDestroyedCleanly() throws Exception
	{
		Venus.start(Venus.launcher());
		// Creating and destroying the service without login or start must not throw; nothing else
		// is asserted.
		Robolectric.buildService(NotificationService.class).create().destroy();
	}

	private static String write(String name, String text) throws Exception
	{
		// appAbsPath is used as a prefix with no separator added, so it must end with one.
		String path = MyApplication.appAbsPath + name;
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
		return path;
	}
}
