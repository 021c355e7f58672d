/*
 * A single Robolectric scenario for favourites, run against a ContentServer started and stopped
 * around it. It favours a video through its long-press menu and then the channel through the
 * options menu. It opens each from the favourites list: the video in the player, the channel with
 * its gallery at position 0. It then cancels one favourite with its row icon and the rest through
 * the multi-delete page, checking each step against the server's favourite list.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.ui.activity.CollectedActivity;
import com.cmcc.mv.ui.activity.Media_Activity;
import com.cmcc.mv.ui.activity.MultiActivity;
import com.cmcc.mv.ui.activity.MultiDelActivity;
import com.cmcc.mv.ui.activity.SessionActivity;
import com.cmcc.standin.ContentServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavouriteTest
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

	@Test
	public void favouritesAreAddedListedPlayedAndCancelled()
	{
		// a recommended video's package, its first channel: favour a video, then the channel
		Run.text(Run.home().findViewById(R.id.noticeList), "今日热点").performClick();
		ListView channels = Run.next(SessionActivity.class).findViewById(R.id.demand_listview);
		channels.performItemClick(Run.row(channels, 0), 0, 0);
		MultiActivity channel = Run.next(MultiActivity.class);
		Run.row((ListView) channel.findViewById(R.id.demand_listview), 0).performLongClick();
		shadowOf(Run.dialog()).clickOnItem(3);
		// Waiting for each count before the next request fixes the order, so the server list can
		// be asserted as video then channel.
		Run.until(() -> server.favourites().size() == 1);
		Run.menu(channel, R.id.menu_favorite_id);
		Run.until(() -> server.favourites().size() == 2);
		assertEquals(Arrays.asList("v1", "c1"), server.favourites());

		Run.menu(channel, R.id.menu_myfavorite_id);
		CollectedActivity favourites = Run.next(CollectedActivity.class);
		ListView list = favourites.findViewById(R.id.history_listview);
		list.performItemClick(Run.row(list, 0), 0, 0);
		Media_Activity player = Run.next(Media_Activity.class);
		assertEquals("城市交通新规解读", ((TextView) player.findViewById(R.id.right_text_title)).getText().toString());
		Run.back(player, favourites);
		list.performItemClick(Run.row(list, 1), 1, 1);
		MultiActivity opened = Run.next(MultiActivity.class);
		Run.text(opened.findViewById(R.id.demand_listview), "城市交通新规解读");
		assertEquals(0, ((Gallery) opened.findViewById(R.id.gallery)).getSelectedItemPosition());
		Run.back(opened, favourites);
		// Run.longPress yields the row's dialog; cancelling it leaves the list as it was.
		Run.longPress(Run.row(list, 0)).cancel();

		// cancel one, then the rest through the multi-delete page
		Run.row(list, 0).findViewById(R.id.fav_list_adpater_click_delicon).performClick();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		Run.until(() -> list.getChildCount() == 1);
		// Only the channel is left, so row 0 held the video favourite.
		assertEquals(Collections.singletonList("c1"), server.favourites());
		Run.menu(favourites, R.id.menu_delete_favorite_id);
		MultiDelActivity delete = Run.next(MultiDelActivity.class);
		delete.findViewById(R.id.left_text).performClick();
		delete.findViewById(R.id.content_backpage).performClick();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		Run.back(delete, favourites);
		// The page list and the server must both end empty, and the last request seen is the
		// delete for the channel.
		Run.until(() -> server.favourites().isEmpty() && list.getChildCount() == 0);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_data_text).getVisibility());
		assertTrue(server.requests.get(server.requests.size() - 1).endsWith("delcollect.jsp?a=1&id=c1"));
	}
}
