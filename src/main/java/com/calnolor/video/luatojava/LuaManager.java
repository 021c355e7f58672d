package com.calnolor.video.luatojava;

import android.os.Handler;
import android.os.Looper;

import com.calnolor.video.Util;
import com.calnolor.video.engine.VenusEngine;
import com.calnolor.video.luatojava.base.Constants;
import com.calnolor.video.luatojava.base.ILuaContent;
import com.calnolor.video.luatojava.base.LuaConfig;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 引擎调用Java服务的入口. The engine names a service by its Lua name (Constants.wapFeatureList),
 * an action, its arguments as JSON text and a callback id. A synchronous service (isSynch) answers
 * with the return value; the others run on the main thread and answer through nativeAsyncRet with
 * the callback id. Each service class is made once per engine run (reset).
 */
public class LuaManager {
	private static LuaManager instance = null;
	private final HashMap<String, ILuaContent> contents = new HashMap<String, ILuaContent>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized LuaManager getInstance() {
		if (instance == null) {
			instance = new LuaManager();
		}
		return instance;
	}

	/**
	 * 引擎启动时调用: 服务对象重新创建, 以便拿到新的appActivity.
	 */
	public synchronized void reset() {
		contents.clear();
	}

	/**
	 * @return the result JSON of a synchronous service or of a failed lookup, else null (the
	 *         answer comes later through nativeAsyncRet).
	 */
	public String execute(String luaName, String action, String args, final String callbackId) {
		Util.Trace("[LuaManager]..." + luaName + "." + action + "(" + args + ")...callbackId==" + callbackId);
		ILuaContent content = getContent(luaName);
		if (content == null) {
			return new LuaResult(Status.CLASS_NOT_FOUND_EXCEPTION).getJSONString();
		}
		final JSONArray jsonArgs;
		try {
			jsonArgs = new JSONArray(args);
		} catch (JSONException e) {
			return new LuaResult(Status.JSON_EXCEPTION).getJSONString();
		}
		if (content.isSynch(action)) {
			LuaResult result = content.execute(action, jsonArgs, callbackId);
			return result == null ? null : result.getJSONString();
		}
		final ILuaContent asyncContent = content;
		final String asyncAction = action;
		mainHandler.post(new Runnable() {
			public void run() {
				LuaResult result = asyncContent.execute(asyncAction, jsonArgs, callbackId);
				if (result != null) {
					nativeAsyncRet(callbackId, result.getJSONString());
				}
			}
		});
		return null;
	}

	private synchronized ILuaContent getContent(String luaName) {
		ILuaContent content = contents.get(luaName);
		if (content != null) {
			return content;
		}
		for (LuaConfig config : Constants.wapFeatureList) {
			if (config.luaName.equals(luaName)) {
				try {
					content = (ILuaContent) Class.forName(config.luaClass).newInstance();
					contents.put(luaName, content);
				} catch (Exception e) {
					Util.Trace("[LuaManager]...no class " + config.luaClass + ": " + e);
				}
				break;
			}
		}
		return content;
	}

	// 把异步结果交给引擎
	public void nativeAsyncRet(String callbackId, String json) {
		VenusEngine.nativeAsyncRet(callbackId, json);
	}
}
