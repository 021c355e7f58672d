/*
 * Tests the WeiBo and Weixin engine modules. It checks whether a sharing app counts as installed,
 * what ACTION_SEND intent a share starts, and the failure event the engine receives when no app
 * takes the share. install adds a package to the shadow package manager, and optionally an
 * activity that accepts text and image sends. Because checkActivities is on, a start that resolves
 * to no activity fails instead of being recorded. A shareToApp with a picture copies it to
 * share.jpg under appAbsPath and sends that path.
 */
package com.calnolor.video.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.calnolor.Venus;
import com.calnolor.activity.AppActivity;
import com.calnolor.video.MyApplication;
import com.calnolor.video.engine.VenusEngine;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
	private AppActivity app;
	private ShadowPackageManager packages;

	@Before
	public void start()
	{
		app = Venus.start(Venus.launcher());
		packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// With this on, a share aimed at an activity that is not installed throws, which the
		// modules turn into a failure event.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	private void install(String packageName, String activity) throws Exception
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] {new Signature("3082")};
		packages.installPackage(info);
		// A null activity installs the package alone, which is all checkWeixinExist needs.
		if (activity != null)
		{
			ComponentName editor = new ComponentName(packageName, activity);
			packages.addActivityIfNotPresent(editor);
			IntentFilter sharing = new IntentFilter(Intent.ACTION_SEND);
			sharing.addDataType("text/*");
			sharing.addDataType("image/*");
			packages.addIntentFilterForActivity(editor, sharing);
		}
	}

	@Test
	public void weiboSharesToTheInstalledAppOrTellsTheFailure() throws Exception
	{
		// The number of engine calls is noted before the share, so the check below shows that a
		// new event was sent.
		int events = VenusEngine.calls().size();
		assertEquals(Venus.ok("false"), Venus.call("WeiBo", "checkWeiboExist", "[]", "wb1"));
		// The arguments are text, picture URI and a flag. With nothing installed the share fails,
		// and the engine gets a type "20" event whose JSON has success "false".
		Venus.call("WeiBo", "share", "[\"好看\",\"\",0]", "wb2");
		String[] failed = VenusEngine.last("nativesendeventstring");
		assertTrue(VenusEngine.calls().size() > events);
		assertEquals("20", failed[1]);
		assertTrue(failed[2].startsWith("{\"success\":\"false\",\"weiboType\":\"SINA\",\"code\":\"0000\""));

		// Once this package and its editor activity are installed, checkWeiboExist answers true
		// and share addresses that exact component.
		install("com.sina.weibog3", "com.sina.weibo.EditActivity");
		assertEquals(Venus.ok("true"), Venus.call("WeiBo", "checkWeiboExist", "[]", "wb3"));
		Venus.call("WeiBo", "share", "[\"好看\",\"file:///sdcard/a.jpg\",1]", "wb4");
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new ComponentName("com.sina.weibog3", "com.sina.weibo.EditActivity"), send.getComponent());
		assertEquals("好看", send.getStringExtra(Intent.EXTRA_TEXT));
		// A plain share passes the picture URI through unchanged as EXTRA_STREAM.
		assertEquals(Uri.parse("file:///sdcard/a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		File picture = new File(MyApplication.appAbsPath, "cache2/p.jpg");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] {1, 2, 3});
		out.close();
		install("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
		Venus.call("WeiBo", "shareToApp", "[\"好看\",\"" + picture + "\",1,\"com.qzone\"]", "wb5");
		send = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qzonex.module.operation.ui.QZonePublishMoodActivity", send.getComponent().getClassName());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.parse(MyApplication.appAbsPath + "share.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(3, new File(MyApplication.appAbsPath, "share.jpg").length());

		events = VenusEngine.calls().size();
		// This package is not installed, so the first engine call after the count is the type "20"
		// failure event.
		Venus.call("WeiBo", "shareToApp", "[\"好看\",\"\",0,\"com.sina.weibo\"]", "wb6");
		assertEquals("20", VenusEngine.calls().get(events)[1]);
	}

	@Test
	public void aMissingPictureIsNotSharedAsTheLastOne() throws Exception
	{
		File picture = new File(MyApplication.appAbsPath, "cache2/p.jpg");
		picture.getParentFile().mkdirs();
		// An empty picture is enough for the first share to leave a share.jpg behind.
		new FileOutputStream(picture).close();
		install("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
		Venus.call("WeiBo", "shareToApp", "[\"好看\",\"" + picture + "\",1,\"com.qzone\"]", "wb7");
		shadowOf(app).getNextStartedActivity();
		File missing = new File(MyApplication.appAbsPath, "cache2/gone.jpg");
		Venus.call("WeiBo", "shareToApp", "[\"好看\",\"" + missing + "\",1,\"com.qzone\"]", "wb8");
		// For a picture that does not exist, the intent carries the given path rather than the
		// share.jpg left by the previous share.
		assertEquals(Uri.parse(missing.getPath()), shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void weixinSharesThroughTheWeChatSdk() throws Exception
	{
		assertEquals(Venus.ok("false"), Venus.call("Weixin", "checkWeixinExist", "[]", "wx1"));
		install("com.tencent.mm", null);
		assertEquals(Venus.ok("true"), Venus.call("Weixin", "checkWeixinExist", "[]", "wx2"));
		// the SDK sends only to WeChat signed by its maker: nothing reaches this one
		assertEquals(Venus.ok(""), Venus.call("Weixin", "shareText", "[\"好看\",1]", "wx3"));
		assertEquals(Venus.ok(""), Venus.call("Weixin", "shareWebPage", "[\"http://m.example/608\",\"标题\",\"\",\"简介\",0]", "wx4"));
		// Neither shareText nor shareWebPage started an activity, even though both replied ok.
		assertNull(shadowOf(app).getNextStartedActivity());
		// shareImage called without its arguments gets the JSON error reply.
		assertEquals("{\"status\":3,\"message\":\"JSON error\"}", Venus.call("Weixin", "shareImage", "[]", "wx5"));
	}
}
