package com.cmcc.start;

import com.calnolor.video.VenusActivity;
import com.calnolor.video.engine.VenusEngine;
import com.calnolor.video.luatojava.LuaManager;

import java.util.Arrays;
import java.util.List;

/**
 * The engine's part in a run of the Venus program: once its main screen is up, calls the Java
 * services the Lua scripts would, through LuaManager, and prints each answer (the return of a
 * synchronous service, then what comes back through nativeAsyncRet).
 *
 * -Dstart.lua='Util.getStorageSize(["/sdcard",0])|MM.checkMMExist([])'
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
	public static void step()
	{
		String calls = System.getProperty("start.lua");
		if (calls == null || VenusActivity.appActivity == null)
		{
			return;
		}
		if (!done)
		{
			done = true;
			int n = 0;
			for (String call : calls.replace("{collector}", collector).split("\\|"))
			{
				int dot = call.indexOf('.');
				int open = call.indexOf('(');
				String callbackId = "start" + (++n);
				String result = LuaManager.getInstance().execute(call.substring(0, dot), call.substring(dot + 1, open),
						call.substring(open + 1, call.lastIndexOf(')')), callbackId);
				say(callbackId + " " + call + " -> " + result);
			}
			answered = VenusEngine.calls().size();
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
