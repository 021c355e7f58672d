/*
 * Checks the MM bridge's app presence checks and jumps against packages put into Robolectric's
 * package manager. checkMMExist and checkCAIYUNExist answer -1 when the package is absent; with
 * the versions installed here checkMMExist answers -2 at version 33 and 0 at 34, and
 * checkCAIYUNExist answers 0 at version 1. Each of the three jump actions turns its five arguments
 * into a VIEW intent with the URL as data and the other four as extras.
 */
package com.calnolor.video.mm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calnolor.Venus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MMAppManagerTest
{
	/**
	 * An entry with the same package name is replaced, which is how the second install raises the
	 * version from 33 to 34.
	 */
	private static void install(String packageName, int versionCode)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void checksTheTwoAppsAndJumps()
	{
		Venus.start(Venus.launcher());
		assertEquals(Venus.ok("-1"), Venus.call("MM", "checkMMExist", "[]", "mm1"));
		assertEquals(Venus.ok("-1"), Venus.call("MM", "checkCAIYUNExist", "[]", "mm2"));
		install("com.aspire.mm", 33);
		install("com.chinamobile.mcloud", 1);
		assertEquals(Venus.ok("-2"), Venus.call("MM", "checkMMExist", "[]", "mm3"));
		assertEquals(Venus.ok("0"), Venus.call("MM", "checkCAIYUNExist", "[]", "mm4"));
		install("com.aspire.mm", 34);
		assertEquals(Venus.ok("0"), Venus.call("MM", "checkMMExist", "[]", "mm5"));

		for (String jump : new String[] {"jumpToMM", "jumpToCAIYUN", "startApp"})
		{
			assertEquals(Venus.ok(""), Venus.call("MM", jump, "[\"mm://app/608\",\"c1\",\"13800000000\",\"t0k\",\"视频\"]", "mm" + jump));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("mm://app/608", intent.getDataString());
			// Masking leaves only the NEW_TASK bit, so other flags on the intent do not fail the
			// check.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
			assertEquals("c1", intent.getStringExtra("callerid"));
			assertEquals("13800000000", intent.getStringExtra("phone"));
			assertEquals("t0k", intent.getStringExtra("token"));
			assertEquals("视频", intent.getStringExtra("appname"));
		}
		// With one argument instead of five, parsing fails and the answer is status 3.
		assertEquals("{\"status\":3,\"message\":\"JSON error\"}", Venus.call("MM", "jumpToMM", "[\"mm://app/608\"]", "mmBad"));
	}

	@Test
	public void aUrlNoAppOpensIsReported()
	{
		Venus.start(Venus.launcher());
		// checkActivities(true) makes starting an intent with no matching activity fail, and
		// startApp answers -1 for that.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(Venus.ok("-1"), Venus.call("MM", "startApp", "[\"mm://app/608\",\"c1\",\"13800000000\",\"t0k\",\"视频\"]", "mmNone"));
	}
}
