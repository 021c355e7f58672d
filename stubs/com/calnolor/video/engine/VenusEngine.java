package com.calnolor.video.engine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calnolor.video.VenusActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native Venus engine (the C library that runs the Lua scripts and draws the
 * screens), which is not available. It takes the calls that go to the engine (VenusActivity's
 * native... methods, LuaManager.nativeAsyncRet, the start of a run in AppActivity) and records
 * each as {name, arg, ...} so a caller can read what reached the engine. Its view, the one the
 * host activity shows, lists the start parameters and the calls received.
 */
public class VenusEngine {
	private static final List<String[]> calls = new ArrayList<String[]>();
	private static TextView view = null;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** A run starts in the host activity: returns the view the engine draws in. */
	public static View start(Activity host, String startParam, int id) {
		record("start", startParam, String.valueOf(id));
		view = new TextView(host);
		view.setBackgroundColor(Color.rgb(16, 32, 64));
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.TOP);
		view.setPadding(24, 24, 24, 24);
		show();
		return view;
	}

	public static void nativesendevent(int event, int arg1, int arg2) {
		record("nativesendevent", String.valueOf(event), String.valueOf(arg1), String.valueOf(arg2));
	}

	public static void nativesendeventstring(int event, String text) {
		record("nativesendeventstring", String.valueOf(event), text);
	}

	public static void nativeAsyncRet(String callbackId, String json) {
		record("nativeAsyncRet", callbackId, json);
	}

	/** A media control ("pause", "play") from the floating window's view; the engine takes it. */
	public static boolean nativemediaControl(String cmd, String arg, int n) {
		record("nativemediaControl", cmd, arg, String.valueOf(n));
		return true;
	}

	public static void resetVenusView() {
		record("resetVenusView");
	}

	public static void javaSetMediaplayerType(int type) {
		record("javaSetMediaplayerType", String.valueOf(type));
	}

	public static void executeIntent(String data) {
		record("executeIntent", data);
	}

	/**
	 * The engine's call of a javaPlayer... method (or another) on the program's player, by name as
	 * native code calls Java; returns what it returns.
	 */
	public static Object player(String method, Object... args) throws ReflectiveOperationException {
		Object player = VenusActivity.getInstance().player;
		for (Method m : player.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				return m.invoke(player, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	public static synchronized List<String[]> calls() {
		return new ArrayList<String[]>(calls);
	}

	/** The last call of that name, or null. */
	public static synchronized String[] last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i)[0].equals(name)) {
				return calls.get(i);
			}
		}
		return null;
	}

	private static void record(String... call) {
		synchronized (VenusEngine.class) {
			calls.add(call);
		}
		handler.post(new Runnable() {
			public void run() {
				show();
			}
		});
	}

	private static synchronized void show() {
		if (view == null) {
			return;
		}
		StringBuilder text = new StringBuilder("Venus\n\n");
		for (int i = Math.max(0, calls.size() - 20); i < calls.size(); i++) {
			text.append(String.join(" ", calls.get(i))).append('\n');
		}
		view.setText(text);
	}
}
