/*
 * Default handler that answers null to every action and false to isSynch; NordetraObserver and
 * MMAppManager override both.
 */
package com.calnolor.video.luatojava.base;

import org.json.JSONArray;

public class LuaContent implements ILuaContent {
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		return null;
	}
	@Override
	public boolean isSynch(String action) {
		return false;
	}
}
