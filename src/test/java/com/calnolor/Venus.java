package com.calnolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.calnolor.activity.AppActivity;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.engine.VenusEngine;
import com.calnolor.video.luatojava.LuaManager;
import com.cmcc.mv.StartActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the Venus program as the phone would and plays the engine's part, for the tests. */
public class Venus
{
	public static Intent launcher()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return resolve(intent);
	}

	/** The intent resolved to the Venus launcher, as the system would. */
	public static Intent resolve(Intent intent)
	{
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0))
		{
			if (info.activityInfo.name.equals(StartActivity.class.getName()))
			{
				return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		throw new AssertionError("no Venus launcher for " + intent);
	}

	/** Starts the launcher with the intent and then the main screen it asks for. */
	public static AppActivity start(Intent intent)
	{
		VenusActivity.getInstance().startParam = null;
		Robolectric.buildActivity(StartActivity.class, intent).setup();
		idle();
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), main.getComponent().getClassName());
		AppActivity app = Robolectric.buildActivity(AppActivity.class, main).setup().get();
		idle();
		return app;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Calls a Lua service as the engine would; returns what the engine gets back for it. */
	public static String call(String lua, String action, String args, String callbackId)
	{
		String sync = LuaManager.getInstance().execute(lua, action, args, callbackId);
		idle();
		return sync != null ? sync : answer(callbackId);
	}

	/** The last answer the engine got through nativeAsyncRet for the callback id, or null. */
	public static String answer(String callbackId)
	{
		String found = null;
		for (String[] c : VenusEngine.calls())
		{
			if (c[0].equals("nativeAsyncRet") && c[1].equals(callbackId))
			{
				found = c[2];
			}
		}
		return found;
	}

	public static String ok(String message)
	{
		return "{\"status\":0,\"message\":\"" + message + "\"}";
	}
}
