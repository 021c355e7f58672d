package com.calnolor.video.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnolor.Venus;
import com.calnolor.video.engine.VenusEngine;
import com.cmcc.standin.Renderer;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpnpControlTest
{
	/**
	 * This is the reply for actions whose index argument does not fit the device list, such as
	 * index 0 before init or an index equal to the count.
	 */
	private static final String JSON_ERROR = "{\"status\":3,\"message\":\"JSON error\"}";
	private Renderer renderer;
	/**
	 * This counter makes the callback ids "upnp1", "upnp2" and so on, one per call.
	 */
	private int n = 0;

	@Before
	public void start() throws Exception
	{
		// Android binds the services the program declares
		System.setProperty("robolectric.bindRealServices", "true");
		// The nanoTime suffix gives this test's renderer a name that found() can tell apart from
		// any other renderer on the network.
		renderer = Renderer.start("Renderer " + System.nanoTime());
		Venus.start(Venus.launcher());
	}

	@After
	public void stop()
	{
		// UnInit runs after every test so that discovery does not carry over into the next one.
		upnp("upnp_UnInit", "[]");
		renderer.stop();
	}

	private String upnp(String action, String args)
	{
		return Venus.call("Upnp", action, args, "upnp" + (++n));
	}

	private static void waitFor(String what, BooleanSupplier done) throws Exception
	{
		// The deadline is checked before each idle. With 50 ms sleeps, a condition that never
		// holds fails after about 300 polls.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(50))
		{
			assertTrue("no " + what, System.currentTimeMillis() < end);
			Venus.idle();
		}
	}

	/** The index of this test's renderer once the device list holds it. */
	private int found() throws Exception
	{
		int[] index = {-1};
		waitFor("renderer found", () -> {
			// The count is read again on every poll because discovery adds devices over time. If
			// several devices share the name, the highest matching index wins.
			int count = Integer.parseInt(message(upnp("getDeviceCount", "[]")));
			for (int i = 0; i < count; i++)
			{
				if (message(upnp("getDeviceFriendName", "[" + i + "]")).equals(renderer.name))
				{
					index[0] = i;
				}
			}
			return index[0] >= 0;
		});
		return index[0];
	}

	private static String message(String json)
	{
		try
		{
			return new JSONObject(json).getString("message");
		}
		catch (JSONException e)
		{
			throw new AssertionError(json, e);
		}
	}

	/** The text of the last DLNA value event the engine got, if any. */
	private static String event()
	{
		String[] last = VenusEngine.last("nativesendeventstring");
		// Only events whose second field is "40" are counted. Their third field is the text
		// "action|value" that the getter checks below compare against.
		return last != null && last[1].equals("40") ? last[2] : null;
	}

	@Test
	public void controlsTheRendererFoundOnThisMachine() throws Exception
	{
		assertEquals(Venus.ok(""), upnp("upnp_Init", "[]"));
		assertEquals(Venus.ok(""), upnp("refreshDeviceList", "[]"));
		int index = found();
		assertEquals(Venus.ok("127.0.0.1"), upnp("getDeviceIp", "[" + index + "]"));
		assertEquals(Venus.ok(""), upnp("pair", "[" + index + "]"));

		String meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"608\" parentID=\"0\" restricted=\"1\">"
				+ "<dc:title>608</dc:title><upnp:class>object.item.videoItem</upnp:class>"
				+ "<res protocolInfo=\"http-get:*:video/mp4:*\" duration=\"0:10:00\">http://media.example/ophone/608.mp4</res></item></DIDL-Lite>";
		// setUrl takes the URL and its DIDL-Lite metadata as a two-element JSON array. The
		// metadata's duration of 0:10:00 is what getFileTimeLen reports later.
		assertEquals(Venus.ok(""), upnp("setUrl", new JSONArray().put("http://media.example/ophone/608.mp4").put(meta).toString()));
		waitFor("playing", () -> renderer.state() == TransportState.PLAYING);
		assertEquals("http://media.example/ophone/608.mp4", renderer.url());
		assertEquals(Venus.ok(""), upnp("pause", "[]"));
		waitFor("paused", () -> renderer.state() == TransportState.PAUSED_PLAYBACK);
		assertEquals(Venus.ok(""), upnp("seek", "[\"0:01:30\"]"));
		waitFor("seek", () -> renderer.position().equals("0:01:30"));
		assertEquals(Venus.ok(""), upnp("setVolume", "[30]"));
		waitFor("volume", () -> renderer.volume() == 30);

		// Each getter replies ok straight away. Its value then arrives as an event, which must
		// match the state set above: position 0:01:30, volume 30, paused.
		String[][] getters = {{"getPositionInfo", "0:01:30"}, {"getVolume", "30"}, {"getTransportInfo", "PAUSED_PLAYBACK"},
				{"getFileTimeLen", "0:10:00"}};
		for (String[] getter : getters)
		{
			assertEquals(Venus.ok(""), upnp(getter[0], "[]"));
			waitFor(getter[0], () -> (getter[0] + "|" + getter[1]).equals(event()));
		}

		assertEquals(Venus.ok(""), upnp("play", "[]"));
		waitFor("playing again", () -> renderer.state() == TransportState.PLAYING);
		assertEquals(Venus.ok(""), upnp("stop", "[]"));
		waitFor("stopped", () -> renderer.state() == TransportState.STOPPED);
		assertEquals(Venus.ok(""), upnp("upnp_UnInit", "[]"));
		// After UnInit the device list is empty again.
		assertEquals(Venus.ok("0"), upnp("getDeviceCount", "[]"));
	}

	@Test
	public void noDeviceBeforeInitNorPastTheList() throws Exception
	{
		// Before init the count is 0, so index 0 is out of range. setUrl and getVolume, which take
		// no index, still reply ok without reaching any renderer.
		assertEquals(Venus.ok("0"), upnp("getDeviceCount", "[]"));
		assertEquals(JSON_ERROR, upnp("getDeviceFriendName", "[0]"));
		assertEquals(JSON_ERROR, upnp("pair", "[0]"));
		assertEquals(Venus.ok(""), upnp("setUrl", "[\"http://media.example/ophone/608.mp4\",\"\"]"));
		assertEquals(Venus.ok(""), upnp("getVolume", "[]"));

		upnp("upnp_Init", "[]");
		found();
		// None of the calls made before init reached the renderer: it still has no media, and no
		// getter event has arrived.
		assertEquals(TransportState.NO_MEDIA_PRESENT, renderer.state());
		assertEquals(null, event());
		String count = message(upnp("getDeviceCount", "[]"));
		// An index equal to the count is one past the last device.
		assertEquals(JSON_ERROR, upnp("getDeviceIp", "[" + count + "]"));
		assertEquals(JSON_ERROR, upnp("pair", "[-1]"));
		// An unknown action gets status 2 instead of the JSON error.
		assertEquals("{\"status\":2,\"message\":\"Invalid action\"}", upnp("eject", "[]"));
	}
}
