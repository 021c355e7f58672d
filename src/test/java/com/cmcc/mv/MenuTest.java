/*
 * Checks the options menu's navigation and its exit and reload items under Robolectric, with a
 * content server around each test. The first test opens each target from home, downloads, settings
 * and help in turn, going back between them, then exits and checks the program's shared state, a
 * leftover upk file and the screen still below. The second starts with the server stopped so the
 * program falls back to offline downloads, then serves again and reloads through the start screen
 * to home.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.cmcc.mobilevideo.R;
import com.cmcc.mobilevideo.StartActivity;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.ui.activity.CollectedActivity;
import com.cmcc.mv.ui.activity.DownloadActivity;
import com.cmcc.mv.ui.activity.HelpActivity;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.MessageBoxActivity;
import com.cmcc.mv.ui.activity.MyOrderActivity;
import com.cmcc.mv.ui.activity.PlayHostoryActivity;
import com.cmcc.mv.ui.activity.RankActivity;
import com.cmcc.mv.ui.activity.SearchMoreActivity;
import com.cmcc.mv.ui.activity.SettingActivity;
import com.cmcc.standin.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MenuTest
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

	/** Picks the menu item and returns the screen it opens. */
	private static <T extends Activity> T open(Activity from, int item, Class<T> target)
	{
		Run.menu(from, item);
		return Run.next(target);
	}

	@Test
	public void theMenuReachesItsTargetsAndExitClosesTheProgram() throws IOException
	{
		IndexActivity home = Run.home();
		Run.back(open(home, R.id.menu_top10_id, RankActivity.class), home);
		Run.back(open(home, R.id.menu_search_id, SearchMoreActivity.class), home);
		Run.back(open(home, R.id.menu_myfavorite_id, CollectedActivity.class), home);
		Run.back(open(home, R.id.menu_msg_id, MessageBoxActivity.class), home);
		DownloadActivity downloads = open(home, R.id.menu_mydownload_id, DownloadActivity.class);
		Run.back(open(downloads, R.id.menu_hostory_id, PlayHostoryActivity.class), downloads);
		Run.menu(downloads, R.id.menu_myupload_id);
		// The upload item shows a dialog; the one that has a reg_et field is picked and put off.
		Run.click(Run.dialog(dialog -> dialog.findViewById(R.id.reg_et) != null), AlertDialog.BUTTON_NEGATIVE);
		Run.back(downloads, home);
		SettingActivity settings = open(home, R.id.menu_setting_id, SettingActivity.class);
		Run.back(open(settings, R.id.menu_myorder_id, MyOrderActivity.class), settings);
		HelpActivity help = open(settings, R.id.menu_help_id, HelpActivity.class);
		// Going to the main page from help yields a new IndexActivity and finishes help; home now
		// refers to it for the exit checks.
		home = open(help, R.id.menu_mainpage_id, IndexActivity.class);
		assertTrue(help.isFinishing());

		// exit: the program's state and tasks close, the screens left below close when they show
		File upk = new File(GlobalSetting.UPK_DOWNLOAD_PATH + "old.upk");
		upk.getParentFile().mkdirs();
		new FileOutputStream(upk).close();
		Run.menu(home, R.id.menu_logout_id);
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertTrue(GlobalSetting.IS_EXITING);
		assertEquals(0, GlobalSetting.CLIENT_CURRENT_STATUS);
		assertFalse(upk.exists());
		// Settings, still lower in the stack, stays open after exit and finishes only once it is
		// returned to.
		assertFalse(settings.isFinishing());
		Run.back(home, settings);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void reloadFromTheOfflineDownloadsSignsInAgain() throws Exception
	{
		// The server is stopped before the start screen runs, so the program cannot reach it and
		// its dialog is answered with the positive button to go to offline downloads.
		server.stop();
		Robolectric.buildActivity(StartActivity.class).setup();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		DownloadActivity offline = Run.next(DownloadActivity.class);
		// A new server replaces the field so the After method stops this one; the earlier one is
		// already stopped.
		server = Run.serve();
		Run.menu(offline, R.id.menu_reload);
		// Reload finishes the downloads screen and passes through the start screen before home.
		assertTrue(offline.isFinishing());
		Run.next(StartActivity.class);
		Run.next(IndexActivity.class);
	}
}
