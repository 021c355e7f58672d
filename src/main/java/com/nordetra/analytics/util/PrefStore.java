/*
 * Wraps one private preferences file in a single process-wide instance that reads and writes
 * string settings.
 */
package com.nordetra.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own settings, kept in the app's shared preferences. */
public final class PrefStore {
	private static PrefStore instance = null;
	private SharedPreferences prefs;

	private PrefStore(Context context) {
		// The application context keeps the instance from holding an activity. Later getInstance
		// calls ignore the context they pass.
		prefs = context.getApplicationContext().getSharedPreferences("nordetra_analytics", Context.MODE_PRIVATE);
	}

	public static synchronized PrefStore getInstance(Context context) {
		if (instance == null) {
			instance = new PrefStore(context);
		}
		return instance;
	}

	public void putString(String key, String value) {
		// commit writes to disk before it returns, so the caller waits, but the value is stored
		// once the call ends.
		prefs.edit().putString(key, value).commit();
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}
}
