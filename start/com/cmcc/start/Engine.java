package com.cmcc.start;

import com.calnolor.video.MediaView;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.engine.VenusEngine;
import com.calnolor.video.luatojava.LuaManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * The engine's part in a run of the Venus program: once its main screen is up, calls the Java
 * services the Lua scripts would, through LuaManager, and prints each answer (the return of a
 * synchronous service, then what comes back through nativeAsyncRet).
 *
 * -Dstart.lua='Util.getStorageSize(["/sdcard",0])|MM.checkMMExist([])'
 * -Dstart.float='title': then opens the floating video window with that title, as the engine does.
 *
 * In the calls, {collector} stands for the analytics collector stand-in's address.
 */
public class Engine
{
	private static boolean done = false;
	private static int answered = 0;
	/** the analytics collector stand-in's address, set by Start */
	static String collector = "";

	/** Called by Start on each turn of its loop. */
	public static void step() throws Exception
	{
		String calls = System.getProperty("start.lua");
		String title = System.getProperty("start.float");
		if ((calls == null && title == null) || VenusActivity.appActivity == null)
		{
			return;
		}
		if (!done)
		{
			done = true;
			answered = VenusEngine.calls().size();
			int n = 0;
			for (String call : calls == null ? new String[0] : calls.replace("{collector}", collector).split("\\|"))
			{
				if (call.startsWith("wait("))
				{
					// wait(ms): the program runs that long before the next call, its services too
					for (long end = System.currentTimeMillis() + Long.parseLong(call.substring(5, call.length() - 1)); System.currentTimeMillis() < end;)
					{
						ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
						Thread.sleep(50);
						Services.step();
					}
					continue;
				}
				int dot = call.indexOf('.');
				int open = call.indexOf('(');
				String callbackId = "start" + (++n);
				String result = LuaManager.getInstance().execute(call.substring(0, dot), call.substring(dot + 1, open),
						call.substring(open + 1, call.lastIndexOf(')')), callbackId);
				say(callbackId + " " + call + " -> " + result);
			}
			if (title != null)
			{
				say("float window " + title);
				MediaView.startFloatWindow(title);
			}
		}
		List<String[]> received = VenusEngine.calls();
		for (; answered < received.size(); answered++)
		{
			String[] c = received.get(answered);
			say(c[0] + (c.length > 1 ? " " + String.join(" ", Arrays.copyOfRange(c, 1, c.length)) : ""));
		}
	}

	private static void say(String line)
	{
		System.out.println("[engine] " + line);
		android.util.Log.i("engine", line);
	}
}
