/*
 * Bridges Lua actions to an analytics ClientAgent. execute dispatches on the action name:
 * initAkazm turns a JSON object into a string map and creates the agent through
 * ClientAgent.getInstance, and sendData flattens a JSON object into one map, wraps it in a list
 * and hands it to an AsyncTask that calls the agent off the main thread. The agent lives in a
 * static field, so sendData does nothing until initAkazm has run once. Separately, the static
 * m_Handler forwards Imessage_id messages back to Lua through LuaManager.nativeAsyncRet, using the
 * callback id held in NordetraObserver_Loading.
 */
package com.calnolor.video.luatojavaimplement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.nordetra.analytics.ClientAgent;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NordetraObserver extends LuaContent {
	private static final String ACTION_SendData = "sendData";
	private static final String ACTION_SetClientID = "setClientID";
	private static final String ACTION_InitAkazm = "initAkazm";

	/**
	 * Created lazily by getInstance; the public constructor can still build other instances, which
	 * share clientAgent but not this field.
	 */
	private static NordetraObserver instance = null;
	/**
	 * Null until initAkazm runs; sendData checks it and returns early while it is null.
	 */
	private static ClientAgent clientAgent = null;
	/**
	 * Taken from VenusActivity.appActivity at construction time and later passed to
	 * ClientAgent.getInstance; if that field is null then, this stays null.
	 */
	public Context mContext = null;

	/**
	 * The only message code m_Handler acts on; messages with any other what value are ignored.
	 */
	public final static int Imessage_id = 0x0101;
	/**
	 * Callback id the handler reports to; while it is null, Imessage_id messages are dropped
	 * without a reply.
	 */
	public static String NordetraObserver_Loading = null;

	/**
	 * A Handler built without a Looper binds to the looper of the thread that loads this class. A
	 * message is forwarded only when NordetraObserver_Loading is set.
	 */
	public static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Util.Trace("[NordetraObserver]...msg.what ==" + msg.what);
			int message_id = msg.what;
			switch (message_id) {
			case Imessage_id:
				if (NordetraObserver_Loading != null) {
					Util.Trace("[NordetraObserver]...NordetraObserver_Loading ==" + NordetraObserver_Loading);
					// The payload is String.valueOf(msg.obj), so a message with a null obj sends
					// the text "null" inside an OK result.
					LuaManager.getInstance().nativeAsyncRet(NordetraObserver_Loading,
							new LuaResult(Status.OK, String.valueOf(msg.obj)).getJSONString());
				}
				break;
			}
		}
	};

	public static NordetraObserver getInstance() {
		if (instance == null) {
			instance = new NordetraObserver();
		}
		return instance;
	}

	public NordetraObserver() {
		this.mContext = VenusActivity.appActivity;
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		String result = "";
		Status status = Status.OK;
		Util.Trace("[NordetraObserver]...action =" + action + "...callbackId==" + callbackId);
		try {
			// Only JSONException is caught below, so a null action throws NullPointerException out
			// of execute.
			if (action.equals(ACTION_SendData)) {
				// Expects four positional args: device type (int), device id, type (int), JSON
				// object text; a missing entry or a non-number at 0 or 2 throws JSONException and
				// yields JSON_EXCEPTION.
				int deviceType = args.getInt(0);
				String deviceId = args.getString(1);
				int type = args.getInt(2);
				String datas = args.getString(3);
				int sendFlag = sendData(deviceType, deviceId, type, datas);
				// sendData returns 0 on every path, so this action answers "0".
				result += String.valueOf(sendFlag);
			} else if (action.equals(ACTION_SetClientID)) {
				String clientID = args.getString(0);
				setClientID(clientID);
			} else if (action.equals(ACTION_InitAkazm)) {
				String obj = args.getString(0);
				// Parses once only to check the text: malformed JSON throws here and execute
				// returns JSON_EXCEPTION before initAkazm, which would otherwise log the error and
				// still build an agent from an empty map.
				new JSONObject(obj);
				initAkazm(obj);
			} else {
				return new LuaResult(Status.INVALID_ACTION);
			}
		} catch (JSONException e) {
			return new LuaResult(Status.JSON_EXCEPTION);
		}
		// status is never changed, so every recognised action that gets this far reports OK.
		return new LuaResult(status, result);
	}

	/**
	 * Copies each top-level key into argsMap with optString, so non-string values arrive as their
	 * text, e.g. {"a":1} becomes a → "1". Parse errors are only printed, and getInstance still
	 * runs with whatever was collected.
	 */
	private void initAkazm(String object) {
		Util.Trace("the initAkazm params is==" + object);
		Map<String, Object> argsMap = new HashMap<String, Object>();
		JSONObject js = null;
		try {
			js = new JSONObject(object);
			Iterator<?> keys = js.keys();
			try {
				while (keys.hasNext()) {
					String key = keys.next().toString();
					Util.Trace("the inti akazm key is===" + key);
					String value = js.optString(key);
					Util.Trace("the inti akazm value is===" + value);
					argsMap.put(key, value);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (String key : argsMap.keySet()) {
			Util.Trace("map key = " + key + "; map value = " + argsMap.get(key));
		}
		// Each call replaces the shared agent, so later sendData calls use the newest one.
		clientAgent=ClientAgent.getInstance(mContext, argsMap);
	}

	private void setClientID(String clientID) {
		Util.Trace("the client id is===" + clientID);
	}

	@Override
	public boolean isSynch(String action) {
		return false;
	}

	/**
	 * Turns the JSON object into one map of string values (e.g. {"k":"v","n":2} becomes [{k=v,
	 * n=2}]) and queues a background send. Malformed JSON prints a stack trace and sends nothing;
	 * the return is 0 in every case.
	 */
	public int sendData(int deviceType, String deviceId, int type, String json) {
		int result = 0;
		if (clientAgent == null) {
			return result;
		}
		Util.Trace("[nordetra]...deviceType=" + deviceType + "...deviceId=" + deviceId + "...type=" + type + "...json="
				+ json);
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		JSONObject js = null;
		try {
			js = new JSONObject(json);
			Iterator<?> keys = js.keys();
			try {
				while (keys.hasNext()) {
					String key = keys.next().toString();
					Util.Trace("the key is===" + key);
					String value = js.optString(key);
					Util.Trace("the value is===" + value);
					map.put(key, value);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			datas.add(map);
			// The agent is captured now, so a later initAkazm does not change which agent this
			// task uses.
			sendTask task = new sendTask(clientAgent, deviceType, deviceId, type, datas);
			// Called with no params; doInBackground reads only the fields set in the constructor.
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Util.Trace("[nordetra]...sendData result=" + result);
		return result;
	}

	/**
	 * Inner task that holds its own copies of the send arguments, so the background call does not
	 * read the outer static state.
	 */
	public class sendTask extends AsyncTask<Object, Object, String> {
		private ClientAgent clientAgent1 = null;
		private int deviceType1 = 0;
		private String deviceId1 = null;
		private int type1 = 0;
		private List<Map<String, String>> datas1 = null;

		public sendTask(ClientAgent clientAgent, int deviceType, String deviceId, int type,
				List<Map<String, String>> datas) {
			this.clientAgent1 = clientAgent;
			this.deviceType1 = deviceType;
			this.deviceId1 = deviceId;
			this.datas1 = datas;
			this.type1 = type;
		}

		@Override
		protected String doInBackground(Object... params) {
			Util.Trace("222the deviceType is==" + deviceType1 + "==deviceId is==" + deviceId1 + "==type is==" + type1
					+ "==datas==" + datas1);
			// Runs on the AsyncTask worker thread; onPreExecute and onPostExecute only write trace
			// lines.
			clientAgent1.sendData(deviceType1, deviceId1, type1, datas1);
			return null;
		}

		@Override
		protected void onPreExecute() {
			Util.Trace("begin it");
		}

		@Override
		protected void onPostExecute(String result) {
			Util.Trace("dong it");
		}
	}
}
