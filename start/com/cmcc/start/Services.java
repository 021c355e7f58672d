package com.cmcc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part for services, which Robolectric leaves out: each service the program starts is
 * made (once) and given the start, as Android would, and shows as running to ActivityManager; a
 * service the program stops is destroyed.
 */
public class Services
{
	private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private static int startId = 0;

	/** Does what the program asked for since the last call. */
	public static void step() throws Exception
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null)
		{
			String name = intent.getComponent().getClassName();
			if (!running.containsKey(name))
			{
				running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			}
			running.get(name).withIntent(intent).startCommand(0, ++startId);
		}
		while ((intent = app.getNextStoppedService()) != null)
		{
			ServiceController<? extends Service> stopped = running.remove(intent.getComponent().getClassName());
			if (stopped != null)
			{
				stopped.destroy();
			}
		}
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (ServiceController<? extends Service> c : running.values())
		{
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = c.getIntent().getComponent();
			list.add(info);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	/** Plays the host, the main looper running, until the condition holds (at most 20 s). */
	public static void until(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			step();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The running service of that class, or null. */
	public static <T extends Service> T get(Class<T> cls)
	{
		ServiceController<? extends Service> c = running.get(cls.getName());
		return c == null ? null : cls.cast(c.get());
	}
}
