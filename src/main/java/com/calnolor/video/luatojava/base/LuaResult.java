package com.calnolor.video.luatojava.base;

import org.json.JSONObject;

/**
 * 一次lua调用的结果: 状态码 + 消息文本, 以JSON交给引擎.
 * getJSONString gives {"status":<Status ordinal>,"message":"<text>"}.
 */
public class LuaResult {
	public enum Status {
		OK("OK"),
		CLASS_NOT_FOUND_EXCEPTION("Class not found"),
		INVALID_ACTION("Invalid action"),
		JSON_EXCEPTION("JSON error");

		private final String text;

		Status(String text) {
			this.text = text;
		}
	}

	private final Status status;
	private final String message;

	public LuaResult(Status status) {
		this(status, status.text);
	}

	public LuaResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public String getJSONString() {
		// The status is sent as its ordinal, so reordering the enum constants changes the codes
		// the engine reads. JSONObject.quote escapes the message, so JSON_EXCEPTION gives
		// {"status":3,"message":"JSON error"}.
		return "{\"status\":" + status.ordinal() + ",\"message\":" + JSONObject.quote(message) + "}";
	}
}
