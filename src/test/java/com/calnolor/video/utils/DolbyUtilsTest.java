/*
 * Tests DolbyUtils against the device's audio-processing service, whose on/off state and profile
 * are read through DsClient. Before each test a decoder for audio/eac3 is added to the codec list.
 * The first test follows the session that createDolby opens: switching on and off, choosing a
 * profile, suspend and restart, and release. The second writes the bundle's block list to show
 * that listing this device's own user agent turns DD+ support off. connect must come before any
 * session call, because the service answers the bind later on the main thread.
 */
package com.calnolor.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.dolby.DsClient;
import android.media.MediaFormat;

import com.calnolor.Venus;
import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.zalsalin.dap.DolbyAudioProcessing;

import java.io.FileWriter;
import java.io.Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class DolbyUtilsTest
{
	/** what the device's Dolby service holds */
	private final DsClient device = new DsClient();

	@Before
	public void dolbyPhone()
	{
		// A decoder advertising audio/eac3 is registered so that the support check in the second
		// test has a capable codec to find.
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, "audio/eac3");
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("phone.eac3.decoder")
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
	}

	@Test
	public void theEngineDrivesTheDeviceService() throws Exception
	{
		Venus.start(Venus.launcher());
		connect();
		assertTrue(device.getDsOn());
		// Right after connect the service is on with profile 0. Choosing "MUSIC" below moves it to
		// profile 1.
		assertEquals(0, device.getSelectedProfile());

		DolbyUtils.javaSetDDPlus(false);
		assertFalse(device.getDsOn());
		DolbyUtils.javaSetDDPlus(true);
		assertTrue(device.getDsOn());
		DolbyUtils dolby = DolbyUtils.getInstance();
		dolby.setDolbyAudioProcessingProfile("MUSIC");
		assertEquals(1, device.getSelectedProfile());
		assertEquals(DolbyAudioProcessing.PROFILE.MUSIC, dolby.getCurrentSelectedProfile());

		// the system's own settings while the app is away, the app's again when it is back
		dolby.suspendSession();
		assertFalse(device.getDsOn());
		assertEquals(0, device.getSelectedProfile());
		dolby.restartSession();
		assertTrue(device.getDsOn());
		assertEquals(1, device.getSelectedProfile());

		// asked again (a new engine run), the session made before stays
		assertEquals(Venus.ok(""), Venus.call("Util", "createDolby", "[]", "dolby2"));
		DolbyUtils.javaSetDDPlus(false);
		assertFalse(device.getDsOn());

		// Release turns the service off and resets the profile to 0, and javaGetDDPlus then reads
		// false. Connecting again shows a new session can be made after a release.
		dolby.releaseDolbyAudioProcessing();
		assertFalse(device.getDsOn());
		assertEquals(0, device.getSelectedProfile());
		assertFalse(DolbyUtils.javaGetDDPlus());
		connect();
		dolby.releaseDolbyAudioProcessing();
	}

	@Test
	public void ddPlusWhereTheCodecsHaveItAndTheListAllows() throws Exception
	{
		// An entry for a user agent other than this device's leaves support on, with type 3.
		// Listing the device's own user agent gives false and type 0.
		list("xiaomi_mi 2_android");
		Venus.start(Venus.launcher());
		assertTrue(DolbyUtils.javaIsDDPlusSupported());
		assertEquals(3, DolbyUtils.getDolbyType());

		list(Util.getUserAgent());
		Venus.start(Venus.launcher());
		assertFalse(DolbyUtils.javaIsDDPlusSupported());
		assertEquals(0, DolbyUtils.getDolbyType());
	}

	/** Lua's createDolby; the device's service answers the bind later, on the main thread. */
	private static void connect() throws InterruptedException
	{
		assertEquals(Venus.ok(""), Venus.call("Util", "createDolby", "[]", "dolby"));
		// This waits for the bind answer by polling up to 100 times, 20 ms apart with an idle each
		// time, for roughly 2 s in all.
		for (int i = 0; i < 100 && !DolbyUtils.javaGetDDPlus(); i++)
		{
			Thread.sleep(20);
			Venus.idle();
		}
		assertTrue(DolbyUtils.javaGetDDPlus());
	}

	/** The bundle's Dolby list, with the device kept from DD+. */
	private static void list(String userAgent) throws Exception
	{
		// Each call replaces the whole list with a single item.
		Writer out = new FileWriter(MyApplication.appAbsPath + "module/dooblyblackList.xml");
		out.write("<list>\n\t<item ua=\"" + userAgent + "\" type=\"2\" />\n</list>\n");
		out.close();
	}
}
