/*
 * Walks the notice, settings and help screens under Robolectric with a content server running
 * around each test. The first test opens a notice list and toggles an entry, then goes through the
 * menu to settings to pick the storage place, clear the cache and set brightness, and on to help
 * to check both of its lists. RefusedSettings is a shadow of Settings.System that makes system
 * setting writes throw, and the second test installs it to check that brightness still reaches the
 * window and its dialog still closes.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyPreference;
import com.cmcc.mv.ui.activity.HelpActivity;
import com.cmcc.mv.ui.activity.NoticeActivity;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class InfoScreensTest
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

	/** Taps the entry of a list, and says whether its text then shows. */
	private static boolean open(ListView list, int position)
	{
		// The row view, position and an id equal to the position are passed as a tap would; the
		// description is then looked up on the row fetched again after the click.
		list.performItemClick(Run.row(list, position), position, position);
		Run.until(() -> true);
		return Run.row(list, position).findViewById(R.id.help_list_adapter_desc).getVisibility() == View.VISIBLE;
	}

	private static File file(String path) throws IOException
	{
		// Makes an empty file at the path, creating its parent folders; an existing file there is
		// truncated to zero length.
		File file = new File(path);
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		return file;
	}

	@Test
	public void noticesOpenAndCloseHelpShowsBothTabsAndSettingsStoreClearAndDim() throws IOException
	{
		Run.text(Run.home().findViewById(R.id.noticeList), "客户端升级公告").performClick();
		NoticeActivity notices = Run.next(NoticeActivity.class);
		ListView list = notices.findViewById(R.id.help_detail);
		assertEquals(2, list.getAdapter().getCount());
		// The first entry starts with its description hidden; tapping entry 1 twice shows and then
		// hides it, so the second open returns false.
		assertFalse(Run.row(list, 0).findViewById(R.id.help_list_adapter_desc).isShown());
		assertTrue(open(list, 1));
		assertFalse(open(list, 1));

		// settings: the storage place, clearing the cache (finished downloads stay), brightness
		Run.menu(notices, R.id.menu_setting_id);
		SettingActivity settings = Run.next(SettingActivity.class);
		ListView rows = settings.findViewById(R.id.setup_listview);
		rows.performItemClick(Run.row(rows, 0), 0, 0);
		AlertDialog place = Run.dialog();
		// The storage dialog offers a single place.
		assertEquals(1, place.getListView().getCount());
		Run.click(place, AlertDialog.BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.has_store_in_sdcard), ShadowToast.getTextOfLatestToast());
		assertFalse(MyPreference.getInstance(settings).getDownloadPath());
		// The three files are made before clearing: a cached picture and a .part file in the
		// download folder, which clearing must remove, and a .3gp there, which must stay.
		File picture = file(GlobalSetting.CACHE_PIC_CONTENT + "img_v1.png");
		File part = file(GlobalSetting.FILE_DOWNLOAD_PATH + "gone.part");
		File video = file(GlobalSetting.FILE_DOWNLOAD_PATH + "kept.3gp");
		rows.performItemClick(Run.row(rows, 1), 1, 1);
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		assertFalse(picture.exists() || part.exists());
		assertTrue(video.exists());
		rows.performItemClick(Run.row(rows, 2), 2, 2);
		AlertDialog brightness = Run.dialog();
		((SeekBar) brightness.findViewById(R.id.progress_brightness)).setProgress(70);
		// Moving the bar to 70 must set the window at once to 100 of 255, before the dialog is
		// confirmed; confirming then stores 100 as the system brightness.
		assertEquals(100 / 255f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
		Run.click(brightness, AlertDialog.BUTTON_POSITIVE);
		assertEquals(100, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

		// help: the first tab's entries, then the second's, whose last tells the version
		Run.menu(settings, R.id.menu_help_id);
		HelpActivity help = Run.next(HelpActivity.class);
		ListView entries = help.findViewById(R.id.help_detail);
		// The first help list has 16 entries; the download_radio_finish button switches to a
		// second list of 6, whose entry at index 5 holds the version text.
		assertEquals(16, entries.getAdapter().getCount());
		assertTrue(open(entries, 0));
		help.findViewById(R.id.download_radio_finish).performClick();
		assertEquals(6, entries.getAdapter().getCount());
		assertTrue(open(entries, 5));
		assertEquals("当前版本：1.0。有新版本时，登录时会提示您升级。",
				((TextView) Run.row(entries, 5).findViewById(R.id.help_list_adapter_desc)).getText().toString());
	}

	/** A phone where the program has no write-settings grant: it refuses system setting writes. */
	@Implements(Settings.System.class)
	public static class RefusedSettings extends ShadowSettings.ShadowSystem
	{
		/**
		 * Replaces putStringForUser with one that throws SecurityException, so a system setting
		 * write through it fails as on a phone without the grant.
		 */
		@Implementation
		protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int user)
		{
			throw new SecurityException("no write-settings grant");
		}
	}

	@Test
	@Config(shadows = RefusedSettings.class)
	public void brightnessWithoutTheWriteSettingsGrantStillDimsTheScreen()
	{
		// The settings screen is built directly, without going through home.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView rows = settings.findViewById(R.id.setup_listview);
		rows.performItemClick(Run.row(rows, 2), 2, 2);
		AlertDialog brightness = Run.dialog();
		((SeekBar) brightness.findViewById(R.id.progress_brightness)).setProgress(70);
		Run.click(brightness, AlertDialog.BUTTON_POSITIVE);
		// Though the system write throws, the window still carries 100 of 255 and the dialog has
		// closed.
		assertEquals(100 / 255f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
		assertFalse(brightness.isShowing());
	}
}
