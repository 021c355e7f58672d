package com.calnolor.video.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.calnolor.video.MyApplication;
import com.calnolor.video.msgpush.androidpn.DataProcess;
import com.cmcc.mobilevideo.R;
import com.cmcc.standin.FeedServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part for the widget and notification tests: the feed stand-in with the bundle's
 * addresses and the proxy setting pointed at it, the home screen's widget host, the service host
 * (each startService the program makes reaches CWidgetsService), and the clock of the day. The
 * tests instrument this package, so the program's System.currentTimeMillis is the phone's clock.
 */
public class WidgetHost
{
	public static FeedServer feeds;
	private static ServiceController<CWidgetsService> service = null;
	private static int starts = 0;

	/** Starts the feed stand-in and points the unpacked bundle and the proxy setting at it. */
	public static void start() throws IOException
	{
		// a new phone: the program's widget and service start over
		ReflectionHelpers.setStaticField(CWidgetsProvider2x4.class, "m_handle", null);
		service = null;
		feeds = FeedServer.start(new File("stubs/feeds/feeds.json"));
		DataProcess.PROXY_HOST = "127.0.0.1";
		DataProcess.PROXY_PORT = feeds.getPort();
		rewrite("module/widgetcfg.xml", "");
		rewrite("widgetConfig.xml", "");
	}

	/** Adds these settings (name, value, ...) to widgetConfig.xml; a later one wins. */
	public static void config(String... items) throws IOException
	{
		StringBuilder more = new StringBuilder();
		for (int i = 0; i < items.length; i += 2)
		{
			more.append("\t<Item name=\"").append(items[i]).append("\" value=\"").append(items[i + 1]).append("\" />\n");
		}
		rewrite("widgetConfig.xml", more);
	}

	private static void rewrite(String name, CharSequence more) throws IOException
	{
		File file = new File(MyApplication.appAbsPath, name);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		text = text.replace("http://127.0.0.1:8091", "http://127.0.0.1:" + feeds.getPort()).replace("</Items>", more + "</Items>");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Sets the phone's clock to this hour of today. */
	public static void at(int hour)
	{
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
	}

	/** Moves the clock on, as a phone left alone would, then runs a second. */
	public static void later(Duration time) throws InterruptedException
	{
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + time.toMillis());
		run(Duration.ofSeconds(1));
	}

	/** The user puts the widget on the home screen. */
	public static int addWidget() throws InterruptedException
	{
		int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(CWidgetsProvider2x4.class, R.layout.widgets_2x4_wait);
		run(Duration.ofSeconds(1));
		return id;
	}

	public static View view(int widget)
	{
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
	}

	/** The user taps a view of the widget. */
	public static void click(int widget, int id) throws InterruptedException
	{
		view(widget).findViewById(id).performClick();
		services();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the phone: the main looper, the services asked for and the feed requests in flight. */
	public static void run(Duration time) throws InterruptedException
	{
		for (long ms = 0; ms < time.toMillis(); ms += 1000)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			services();
			requests();
		}
	}

	/** The system's widget service: an update for the provider goes to each of its widgets. */
	@Implements(AppWidgetManager.class)
	@DoNotInstrument
	public static class WidgetService extends ShadowAppWidgetManager
	{
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views)
		{
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Gives CWidgetsService each start the program asked for, creating it once. */
	public static void services()
	{
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
		{
			if (CWidgetsService.class.getName().equals(intent.getComponent().getClassName()))
			{
				if (service == null)
				{
					service = Robolectric.buildService(CWidgetsService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, ++starts);
			}
		}
	}

	/** Waits for the program's feed requests in flight. */
	public static void requests() throws InterruptedException
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if ("getNetDataTask".equals(thread.getName()))
			{
				thread.join(20000);
			}
		}
	}

	public static String file(String name)
	{
		return CIOCommon.readFile(MyApplication.appAbsPath, name);
	}

	/** How many requests the feeds got for this page. */
	public static int asked(String page)
	{
		int n = 0;
		for (String request : feeds.requests)
		{
			n += request.contains(page) ? 1 : 0;
		}
		return n;
	}
}
