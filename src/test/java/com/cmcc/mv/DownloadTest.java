/*
 * Robolectric tests of the download lifecycle, on a fixed screen size, against a ContentServer
 * started and stopped around each test. The helpers reach a channel's video list from a home
 * notice row, call long-click listeners directly, and find a DownloadItem by show name in the
 * download controller. The tests cover a download paused while the server holds back data, resumed
 * with HTTP ranges, played from the local file and deleted; storage checks with a restart and an
 * offline start that lists only finished items; a resume against a server that ignores ranges; and
 * a target path already taken by a folder.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mobilevideo.StartActivity;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.idownload.DownloadTask;
import com.cmcc.mv.cs.model.DownloadItem;
import com.cmcc.mv.ui.activity.DetailActivity;
import com.cmcc.mv.ui.activity.DownloadActivity;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.Media_Activity;
import com.cmcc.mv.ui.activity.MultiActivity;
import com.cmcc.mv.ui.activity.SessionActivity;
import com.cmcc.standin.ContentServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DownloadTest
{
	private ContentServer server;

	@Before
	public void serve() throws Exception
	{
		server = Run.serve();
	}

	@After
	public void stop()
	{
		server.stop();
	}

	/** From home, the package of a recommended row, then one of its channels: the video list. */
	static MultiActivity channel(IndexActivity home, int row, int channel)
	{
		// Rows are read by index, so the wait for more than row children keeps getChildAt from
		// returning null; the method returns only once the channel's video list holds items.
		ListView rows = list(home, R.id.noticeList);
		Run.until(() -> rows.getChildCount() > row);
		rows.getChildAt(row).findViewById(R.id.notice_title).performClick();
		SessionActivity session = Run.next(SessionActivity.class);
		shadowOf((ListView) session.findViewById(R.id.demand_listview)).performItemClick(channel);
		MultiActivity multi = Run.next(MultiActivity.class);
		Run.until(() -> list(multi, R.id.demand_listview).getCount() > 0);
		return multi;
	}

	static ListView list(android.app.Activity activity, int id)
	{
		return (ListView) activity.findViewById(id);
	}

	static void longClick(ListView list, int position)
	{
		// The listener is called with the position as both position and id, skipping real touch
		// handling.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		Run.until(() -> true);
	}

	static String text(ListView list, int row, int id)
	{
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static DownloadItem item(String name)
	{
		// It scans every item the download controller holds and returns null when no item's show
		// name matches.
		for (DownloadItem item : MVApplication.getInstance().getController().getDLController().getAllDownloadItems())
		{
			if (name.equals(item.mShowName))
			{
				return item;
			}
		}
		return null;
	}

	@Test
	public void downloadFromListPausesResumesByRangeThenPlaysLocally() throws Exception
	{
		List<DataSource> played = new CopyOnWriteArrayList<DataSource>();
		// Every data source any media player opens is recorded, and each is reported as 60000 ms
		// long with a 500 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 500);
		});
		byte[] media = ContentServer.media("v1");
		server.hold(20000);
		MultiActivity news = channel(Run.home(), 2, 0);
		longClick(list(news, R.id.demand_listview), 0);
		shadowOf(Run.dialog()).clickOnItem(1);
		Run.until(() -> news.getString(R.string.content_download_fix).equals(ShadowToast.getTextOfLatestToast()));
		news.onOptionsItemSelected(new RoboMenuItem(R.id.menu_mydownload_id));
		DownloadActivity downloads = Run.next(DownloadActivity.class);
		ListView rows = list(downloads, R.id.download_detail);
		String name = "城市交通新规解读";
		// The expected text uses integer percent of the bytes served so far. For example, a
		// 100000-byte media file gives 20000 * 100 / 100000 = "20%".
		Run.until(() -> rows.getChildCount() == 1 && text(rows, 0, R.id.download_progress).equals(20000 * 100 / media.length + "%"));
		assertEquals(name, text(rows, 0, R.id.download_name));

		rows.getChildAt(0).findViewById(R.id.download_icon).performClick();
		Run.dialog();
		server.hold(-1);
		Run.until(() -> item(name).mStatus == 4);
		// The paused size must lie strictly between the first 20000 bytes and the full length, so
		// some data arrived after the hold was lifted but not all of it.
		long paused = item(name).mDownloadSize;
		assertTrue(paused > 20000 && paused < media.length);

		rows.getChildAt(0).findViewById(R.id.download_icon).performClick();
		Run.until(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.download_finish_name) != null);
		assertEquals(name, text(rows, 0, R.id.download_finish_name));
		// Each request asks for 2048 * 1024 bytes past its start. For example, a pause at 50000
		// bytes would give "bytes=50000-2147152" for the second request.
		assertEquals(Arrays.asList("bytes=0-" + (2048 * 1024), "bytes=" + paused + "-" + (paused + 2048 * 1024)), server.ranges);
		// The finished file lives under FILE_DOWNLOAD_PATH as the show name plus
		// TAG_COMPLETE_VIDEO, and must match the served bytes exactly.
		File file = new File(GlobalSetting.FILE_DOWNLOAD_PATH + name + GlobalSetting.TAG_COMPLETE_VIDEO);
		assertArrayEquals(media, Files.readAllBytes(file.toPath()));

		shadowOf(rows).performItemClick(0);
		Media_Activity player = Run.next(Media_Activity.class);
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.playsurface);
		// The fake surface holder does not fire its callbacks itself, so the test calls
		// surfaceCreated to let the player start.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			c.surfaceCreated(surface.getHolder());
		}
		player.finish();
		assertTrue(played.contains(DataSource.toDataSource(file.getAbsolutePath())));

		// Long-press menu item 1 followed by confirmation must remove both the file on disk and
		// the row.
		shadowOf(Run.longPress(rows.getChildAt(0))).clickOnItem(1);
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(file.exists());
		assertEquals(0, rows.getCount());
	}

	@Test
	public void storageChecksTaskOutOfSpaceRestartAndOfflineFinishedOnly()
	{
		String name = "冬季供暖保障报道";
		MultiActivity news = channel(Run.home(), 2, 0);
		longClick(list(news, R.id.demand_listview), 1);
		shadowOf(Run.dialog()).clickOnItem(4);
		DetailActivity detail = Run.next(DetailActivity.class);
		View download = detail.findViewById(R.id.content_download);
		String card = Environment.getExternalStorageDirectory().getPath();
		// With the card removed, the download is refused with the no-card toast before any space
		// check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download.performClick();
		assertEquals(detail.getString(R.string.download_nosdcard), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// At ShadowStatFs's 4096-byte block size, 100 available blocks are 409,600 bytes, too
		// little even to start.
		ShadowStatFs.registerStats(card, 2000, 100, 100);
		download.performClick();
		assertEquals(detail.getString(R.string.download_nospace), ShadowToast.getTextOfLatestToast());
		// room for the 5 MB reserve, not for the file too: the task stops itself
		ShadowStatFs.registerStats(card, 2000, 1290, 1290);
		// 1290 blocks are 5,283,840 bytes: the task starts, then stops itself, which shows as
		// status 2.
		download.performClick();
		Run.until(() -> item(name) != null && item(name).mStatus == 2);

		detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_mydownload_id));
		DownloadActivity downloads = Run.next(DownloadActivity.class);
		ListView rows = list(downloads, R.id.download_detail);
		Run.until(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.download_icon).performClick();
		Run.until(() -> downloads.getString(R.string.download_nospace).equals(ShadowToast.getTextOfLatestToast()));
		// Restarting with the same space left is refused before any ranged request reaches the
		// server.
		assertTrue(server.ranges.isEmpty());
		// 1400 blocks give 5,734,400 bytes, enough for the download to finish in one range request
		// from byte 0.
		ShadowStatFs.registerStats(card, 2000, 1400, 1400);
		rows.getChildAt(0).findViewById(R.id.download_icon).performClick();
		Run.until(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.download_finish_name) != null);
		assertEquals(3, server.requests.stream().filter(r -> r.contains("down.jsp?a=1&id=v2")).count());
		assertEquals(Arrays.asList("bytes=0-" + (2048 * 1024)), server.ranges);

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "";
		// A fresh StartActivity, with the package's versionName replaced, shows a dialog whose
		// positive button leads to the offline download list: that list shows the finished item
		// and an empty, disabled downloading tab.
		Robolectric.buildActivity(StartActivity.class).setup();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		DownloadActivity offline = Run.next(DownloadActivity.class);
		ListView finished = list(offline, R.id.download_detail);
		Run.until(() -> finished.getChildCount() == 1);
		assertEquals(name, text(finished, 0, R.id.download_finish_name));
		TextView downloading = (TextView) offline.findViewById(R.id.download_radio_downloading);
		assertEquals("", downloading.getText().toString());
		assertFalse(downloading.isEnabled());
	}

	@Test
	public void resumeFromServerIgnoringRangeFailsInsteadOfCompleting() throws Exception
	{
		byte[] media = ContentServer.media("v1");
		// This server answers every request with status 200 and the whole body, whatever Range
		// header is sent. Pointing the proxy port at it routes the task's traffic there.
		HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		whole.createContext("/", ex -> {
			ex.getResponseHeaders().add("Content-Type", "video/mp4");
			ex.sendResponseHeaders(200, media.length);
			ex.getResponseBody().write(media);
			ex.close();
		});
		whole.start();
		GlobalSetting.CMCC_WAP_PROXY_PORT = whole.getAddress().getPort();
		DownloadItem item = new DownloadItem(4, "http://media.example/ophone/media/v1", null, null, "whole", media.length, 1001, 1);
		// A .part file of full length already exists, so the task resumes from a partial download
		// instead of starting fresh.
		Files.write(new File(GlobalSetting.FILE_DOWNLOAD_PATH + "whole.part").toPath(), new byte[media.length]);
		// run() is called directly, so the task finishes on the test thread and the status is
		// final when it returns.
		new DownloadTask(item).run();
		whole.stop(0);
		assertEquals(2, item.mStatus);
	}

	@Test
	public void aDownloadWhoseNameIsTakenByAFolderFails()
	{
		// The completed file's path becomes a folder holding a child folder, so nothing can be
		// written at that path.
		new File(GlobalSetting.FILE_DOWNLOAD_PATH + "taken" + GlobalSetting.TAG_COMPLETE_VIDEO, "clips").mkdirs();
		DownloadItem item = new DownloadItem(4, ContentServer.BASE + "media/v1.3gp", null, null, "taken", ContentServer.media("v1").length, 0, 1);
		new DownloadTask(item).run();
		assertEquals(2, item.mStatus);
	}
}
