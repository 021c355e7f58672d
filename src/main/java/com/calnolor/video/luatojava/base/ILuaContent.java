/*
 * Contract for Java handlers of Lua calls: run an action, report whether it is synchronous.
 */
package com.calnolor.video.luatojava.base;

import org.json.JSONArray;

//使用面向接口，不使用面向实现来处理lua调用
public interface ILuaContent {
	
	public abstract LuaResult execute(String action, JSONArray args, String callbackId);
	
	public abstract boolean isSynch(String action);
}
