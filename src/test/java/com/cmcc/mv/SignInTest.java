package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mobilevideo.StartActivity;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.ui.activity.DownloadActivity;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.standin.ContentServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
	private ContentServer server;

	@Before
	public void serve() throws Exception
	{
		server = Run.serve();
		// the controller outlives a test: earlier sign-ins left the indexes in its cache
		MVApplication.getInstance().getController().getHttpController().clearHttpCache();
	}

	@After
	public void stop()
	{
		server.stop();
	}

	@Test
	public void signInFetchesBothIndexesThenOpensHome()
	{
		IndexActivity home = Run.home();
		assertTrue(GlobalSetting.isLogin);
		// The indexes travel to the home screen on its intent, wrapped as CacheIndexParcelable
		// under these two keys.
		CacheIndex packages = ((CacheIndexParcelable) home.getIntent().getParcelableExtra("intent_package_to_index")).getInfo();
		CacheIndex recommend = ((CacheIndexParcelable) home.getIntent().getParcelableExtra("intent_recom_to_index")).getInfo();
		assertEquals(5, ((List<?>) packages.dataMap.get("packageList")).size());
		assertEquals(2, ((List<?>) recommend.dataMap.get("noticeList")).size());
		List<String> asked = server.requests;
		// Login is asked first, then the package index, then the recommend index, in that order.
		assertTrue(asked.get(0).contains("login.ophone?version=1.0&channelid=0"));
		assertTrue(asked.get(1).contains("indexPackage.jsp"));
		assertTrue(asked.get(2).contains("indexRecommend.jsp"));
	}

	private AlertDialog startAndGetDialog()
	{
		// Unlike Run.home, no launcher intent is given, and Run.dialog waits for the first alert
		// the start shows.
		Robolectric.buildActivity(StartActivity.class).setup();
		return Run.dialog();
	}

	private static String text(AlertDialog dialog)
	{
		return ((TextView) dialog.findViewById(R.id.text2)).getText().toString();
	}

	@Test
	public void optionalUpdateDeclinedGoesOnAndAcceptedDownloadsTheApk()
	{
		server.release("1.1", "1.0");
		AlertDialog offer = startAndGetDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_free), text(offer));
		Run.click(offer, AlertDialog.BUTTON_NEGATIVE);
		Run.next(IndexActivity.class).finish();

		// A second start offers the update again. Accepting shows a progress dialog, then the
		// program starts an install view of the downloaded file.
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		TextView progress = Run.dialog().findViewById(R.id.text_update);
		Intent install = Run.nextIntent(again);
		// The progress reads as two counts in kilobytes, for example 120/480[kb].
		assertTrue(progress.getText().toString().matches("\\d+/\\d+\\[kb\\]"));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is saved under the download path and named with the released version.
		assertEquals(GlobalSetting.UPK_DOWNLOAD_PATH + "mobilevideo-1.1.apk", apk.getPath());
		assertTrue(apk.length() > 10);
		assertTrue(server.requests.get(server.requests.size() - 1).endsWith("update/mobilevideo-1.1.apk"));
	}

	@Test
	public void forcedUpdateDeclinedExits()
	{
		server.release("2.0", "2.0");
		AlertDialog force = startAndGetDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_force), text(force));
		Run.click(force, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(GlobalSetting.IS_EXITING);
	}

	@Test
	public void refusedLoginOffersOfflineModeOrExit() throws Exception
	{
		// With the package's version name blanked, the start shows the disconnect dialog instead
		// of going on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "";
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		AlertDialog refused = Run.dialog();
		assertEquals(start.getString(R.string.dialogContentDisconnect), text(refused));
		Run.click(refused, AlertDialog.BUTTON_POSITIVE);
		// Accepting goes to the download screen with status 002; declining on a second start
		// finishes it and marks the process as exiting.
		assertEquals("002", Run.next(DownloadActivity.class).getIntent().getStringExtra("status"));

		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		Run.click(Run.dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
		assertTrue(GlobalSetting.IS_EXITING);
	}
}
