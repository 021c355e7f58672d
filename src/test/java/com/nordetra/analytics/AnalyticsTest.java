package com.nordetra.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calnolor.Venus;
import com.calnolor.activity.AppActivity;
import com.cmcc.standin.Collector;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordetra.analytics.util.PrefStore;
import com.nordetra.analytics.util.UploadClient;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	/**
	 * Prefs key holding the last upload time as text. The test back-dates it to end the wait, and
	 * watches it change to see that an upload was attempted.
	 */
	private static final String LAST_SENT = "nordetra_last_senddata_time";

	/**
	 * Set when the events test starts the app; the prefs helpers use it as their context.
	 */
	private AppActivity app;

	@Test
	public void aConfigThatIsNoJsonIsAnError()
	{
		Venus.start(Venus.launcher());
		// The argument array holds a plain string where a JSON config object is expected, so the
		// call answers with status 3 and the JSON error message.
		assertEquals("{\"status\":3,\"message\":\"JSON error\"}", Venus.call("Nordetra", "initAkazm", "[\"clientID=c1\"]", "nBad"));
	}

	@Test
	public void eventsReachTheCollectorAndWaitForItWhileItIsDown() throws Exception
	{
		Collector collector = Collector.start();
		// UploadClient.uploadUrl is static, so every upload goes to this collector until it is
		// reassigned.
		UploadClient.uploadUrl = collector.url(Collector.PATH + "?op=save");
		app = Venus.start(Venus.launcher());
		// today's phone keeps its device and subscriber ids from the app
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		JSONObject init = new JSONObject().put("clientID", "client7").put("sessionID", "session7")
				.put("pingUrl", collector.url("/ping")).put("channelID", "channel7");
		assertEquals(Venus.ok(""), Venus.call("Nordetra", "initAkazm", new JSONArray().put(init.toString()).toString(), "nInit"));

		send(5, "home");
		waitFor(() -> collector.reports.size() == 1);
		JsonObject report = collector.reports.get(0);
		assertEquals("client7", report.get("clientID").getAsString());
		assertEquals("session7", report.get("sessionID").getAsString());
		assertEquals("channel7", report.get("channelID").getAsString());
		// deviceId comes from the second element of each sendData call, not from the phone.
		assertEquals("dev7", report.get("deviceId").getAsString());
		JsonObject event = only(report, 5);
		assertEquals("home", event.get("page").getAsString());
		assertEquals(collector.url("/ping"), event.get("pingUrl").getAsString());
		assertEquals("0", event.get("pingResult").getAsString());

		// the heartbeat, its three minutes' wait cut short
		reporterThread().interrupt();
		waitFor(() -> collector.reports.size() == 2);
		assertTrue(only(collector.reports.get(1), 15).has("timestamp"));

		collector.stop();
		backoffOver();
		send(1, "detail");
		// With the collector down, the changed last-send time shows that an upload was tried.
		waitFor(() -> !PrefStore.getInstance(app).getString(LAST_SENT, "").startsWith("2000"));

		Collector back = Collector.start();
		UploadClient.uploadUrl = back.url(Collector.PATH + "?op=save");
		// Back-dated again so the next send uploads at once. The report then holds both the held
		// detail event and the new play event, in that order.
		backoffOver();
		send(1, "play");
		waitFor(() -> back.reports.size() == 1);
		JsonArray datas = back.reports.get(0).getAsJsonArray("datas");
		assertEquals(2, datas.size());
		assertEquals("detail", datas.get(0).getAsJsonObject().getAsJsonArray("datas").get(0).getAsJsonObject().get("page").getAsString());
		assertEquals("play", datas.get(1).getAsJsonObject().getAsJsonArray("datas").get(0).getAsJsonObject().get("page").getAsString());

		// held by the wait after that upload; an immediate report (-1) sends them with the account found
		send(1, new JSONObject().put("page", "login").put("account", "u-5521"));
		send(1, new JSONObject().put("page", "list"));
		send(-1, new JSONObject());
		waitFor(() -> back.reports.size() == 2);
		assertEquals("u-5521", back.reports.get(1).get("account").getAsString());
		datas = back.reports.get(1).getAsJsonArray("datas");
		assertEquals(3, datas.size());
		// The third record is of type 21, and its event carries the account.
		assertEquals(21, datas.get(2).getAsJsonObject().get("type").getAsInt());
		assertEquals("u-5521", datas.get(2).getAsJsonObject().getAsJsonArray("datas").get(0).getAsJsonObject().get("account").getAsString());
		back.stop();
	}

	private void send(int type, String page) throws Exception
	{
		send(type, new JSONObject().put("page", page));
	}

	private void send(int type, JSONObject data) throws Exception
	{
		// The arguments are 1, the device id dev7, the type and the data as a JSON string; each
		// send must be answered with ok("0").
		assertEquals(Venus.ok("0"), Venus.call("Nordetra", "sendData", new JSONArray().put(1).put("dev7").put(type).put(data.toString()).toString(), "nSend"));
	}

	/** The report's only record, of the type; its only event. */
	private static JsonObject only(JsonObject report, int type)
	{
		JsonArray datas = report.getAsJsonArray("datas");
		assertEquals(1, datas.size());
		assertEquals(type, datas.get(0).getAsJsonObject().get("type").getAsInt());
		// Fails unless the report has exactly one record of that type, then returns that record's
		// first event.
		return datas.get(0).getAsJsonObject().getAsJsonArray("datas").get(0).getAsJsonObject();
	}

	/** The wait after the last upload has passed, as if the clock had moved on. */
	private void backoffOver()
	{
		PrefStore.getInstance(app).putString(LAST_SENT, "2000-01-01 00:00:00");
	}

	private static Thread reporterThread()
	{
		// Finds the thread that has any stack frame in PeriodicReporter, and fails the test if no
		// thread has one.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
		{
			for (StackTraceElement frame : t.getValue())
			{
				if (frame.getClassName().equals(PeriodicReporter.class.getName()))
				{
					return t.getKey();
				}
			}
		}
		throw new AssertionError("no reporter running");
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 200 times at 50 ms, about 10 s, idling the engine on each turn; the final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			Venus.idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
