/*
 * Robolectric tests of how the app starts. Each test goes through Venus.start or the bare
 * StartActivity, then checks the engine calls recorded by VenusEngine, the services started and
 * the files on disk. Links are resolved through the package manager like the launcher, so the
 * intent filters are exercised. The last test breaks bundle unpacking and uses a security manager
 * to catch the exit that follows.
 */
package com.calnolor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolor.Venus;
import com.calnolor.video.DameonService;
import com.calnolor.video.MyApplication;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.engine.VenusEngine;
import com.calnolor.video.widgets.CWidgetsService;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.StartActivity;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherOpensTheMainScreen()
	{
		AppActivity app = Venus.start(Venus.launcher());

		// Started services come off the queue in start order, so DameonService must start before
		// CWidgetsService.
		assertEquals(DameonService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(CWidgetsService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// A plain launch gives the engine no start parameter and code 0.
		assertArrayEquals(new String[] {"start", null, "0"}, VenusEngine.last("start"));
		TextView engineView = (TextView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(engineView.getText().toString().contains("start null 0"));
		assertTrue(VenusActivity.appActivity == app);
		assertTrue(MyApplication.getInstance().getAppRunning());
		assertTrue(new File(MyApplication.appAbsPath + "module/sharecfg.xml").isFile());
	}

	@Test
	public void linksGiveTheStartParameter()
	{
		// Resolving the link proves that the cmvideo scheme with BROWSABLE reaches StartActivity.
		// The path plus ";mm" becomes the parameter, with code 17, and the full link also goes to
		// executeIntent.
		Intent link = Venus.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("cmvideo://cmvideo/detail/608"))
				.addCategory(Intent.CATEGORY_BROWSABLE));
		Venus.start(link);
		assertArrayEquals(new String[] {"start", "detail/608;mm", "17"}, VenusEngine.last("start"));
		assertArrayEquals(new String[] {"executeIntent", "cmvideo://cmvideo/detail/608"}, VenusEngine.last("executeIntent"));

		// An explicit http link passes its query string, not its path, as the parameter.
		Venus.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.example/play?contentId=5&nodeId=7"))
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class));
		assertArrayEquals(new String[] {"start", "contentId=5&nodeId=7", "17"}, VenusEngine.last("start"));
	}

	@Test
	public void aLinkWithoutAPathOpensTheMainScreen()
	{
		Venus.start(Venus.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("cmvideo://cmvideo"))
				.addCategory(Intent.CATEGORY_BROWSABLE)));
		// With nothing after the host, the launch matches the plain one: a null parameter and code
		// 0.
		assertArrayEquals(new String[] {"start", null, "0"}, VenusEngine.last("start"));
	}

	@Test
	public void withoutTheBundleItSaysNoSpaceAndEnds() throws Exception
	{
		// a file where the bundle's folder goes: unpacking fails
		File module = new File(MyApplication.appAbsPath + "module");
		for (File f : module.listFiles())
		{
			f.delete();
		}
		module.delete();
		// A regular file where the folder belongs makes UnzipVenus fail, and StartActivity reports
		// that with the no_space toast.
		assertTrue(module.createNewFile());
		MyApplication.getInstance().UnzipVenus();
		assertTrue(!MyApplication.bUnzipVenusFromApkSuccessful);

		Robolectric.buildActivity(StartActivity.class, Venus.launcher()).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_space), ShadowToast.getTextOfLatestToast());
		final int[] exit = {-1};
		// System.exit is turned into a SecurityException that records the status, so the test
		// runner survives it. checkPermission allows everything else, including the
		// setSecurityManager(null) in finally.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try
		{
			// Nothing exits within 900 ms, but exit(0) comes by 1100 ms, which fixes the delay
			// inside that window.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
			assertEquals(-1, exit[0]);
			try
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				fail();
			}
			catch (SecurityException e)
			{
				assertEquals(0, exit[0]);
			}
		}
		finally
		{
			System.setSecurityManager(null);
		}
		// The failed launch never opens the main screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
