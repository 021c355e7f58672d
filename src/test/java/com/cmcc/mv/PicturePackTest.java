/*
 * Checks that picture packs fetched from the content server land as files in the main picture
 * cache and show on screen. Home's packs must arrive and the package gallery must show a bitmap 64
 * pixels wide; a search for 新歌 then leads through detail to the player, whose pack play-v8.gz must
 * be requested and whose pictures must fill the pinpu view with five children.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.ui.activity.DetailActivity;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.Media_Activity;
import com.cmcc.mv.ui.activity.SearchResultActivity;
import com.cmcc.standin.ContentServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicturePackTest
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

	/**
	 * True only when every name is a regular file under CACHE_PIC_MAIN; with no names it is true.
	 */
	private static boolean cached(String... names)
	{
		for (String name : names)
		{
			if (!new File(GlobalSetting.CACHE_PIC_MAIN + name).isFile())
			{
				return false;
			}
		}
		return true;
	}

	@Test
	public void homeAndMusicPicturePacksLandInTheCacheAndShow()
	{
		IndexActivity home = Run.home();
		// Waits until the home and music packs' files are all present before reading the gallery.
		Run.until(() -> cached("pack_p3_u.png", "pack_p5_s.png", "music_1.png", "music_3.png"));
		ViewGroup packages = (ViewGroup) home.findViewById(R.id.cpGallery);
		Run.until(() -> packages.getChildCount() > 0
				&& ((ImageView) packages.getChildAt(0).findViewById(R.id.cpGrid_line1_1)).getDrawable() instanceof BitmapDrawable);
		// The first cell's picture must be 64 pixels wide once decoded.
		BitmapDrawable p3 = (BitmapDrawable) ((ImageView) packages.getChildAt(0).findViewById(R.id.cpGrid_line1_1)).getDrawable();
		assertEquals(64, p3.getBitmap().getWidth());

		((EditText) home.findViewById(R.id.search_result_text)).setText("新歌");
		home.findViewById(R.id.search_result_button).performClick();
		SearchResultActivity found = Run.next(SearchResultActivity.class);
		shadowOf((ListView) found.findViewById(R.id.search_result_list)).performItemClick(0);
		Run.next(DetailActivity.class).findViewById(R.id.content_play).performClick();
		Media_Activity player = Run.next(Media_Activity.class);
		// Waits for the player's pack files before counting the pictures it shows.
		Run.until(() -> cached("play_v8_1.png", "play_v8_2.png"));
		ViewGroup pictures = (ViewGroup) player.findViewById(R.id.pinpu);
		Run.until(() -> pictures.getChildCount() == 5);
		assertTrue(server.requests.contains("POST " + ContentServer.BASE + "pics/play-v8.gz"));
		player.finish();
	}
}
