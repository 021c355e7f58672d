/*
 * Robolectric tests of channel pages, run against a ContentServer that is started before each test
 * and stopped after it. channel() goes from home through a content-package slot and the first
 * session channel to a MultiActivity. row() reads adapter items while the list may still be
 * loading. The first test checks that the video list follows the gallery selection. The second
 * walks a live schedule through its days, reserves a programme (the POST is checked on the server
 * and the entry in the database), re-taps it to get the already-reserved toast, then favours the
 * channel.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.Live;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.MultiActivity;
import com.cmcc.mv.ui.activity.SessionActivity;
import com.cmcc.standin.ContentServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest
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

	/** Home → the channel package in this slot → its first session's first channel. */
	private static MultiActivity channel(int slot)
	{
		// The slot id is looked up inside the gallery's currently selected view, so the home
		// gallery must already be laid out.
		IndexActivity home = Run.home();
		Run.tap(((Gallery) home.findViewById(R.id.cpGallery)).getSelectedView().findViewById(slot));
		SessionActivity session = Run.next(SessionActivity.class);
		ListView channels = (ListView) session.findViewById(R.id.demand_listview);
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		return Run.next(MultiActivity.class);
	}

	private static Object row(MultiActivity page, int i)
	{
		ListView list = (ListView) page.findViewById(R.id.demand_listview);
		// It returns null instead of throwing while the list is hidden, unbound or shorter than i
		// + 1 rows, so callers can poll on a non-null result. For example, i = 2 needs at least
		// three items.
		return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getCount() > i ? list.getAdapter().getItem(i) : null;
	}

	@Test
	public void videoChannelListsFollowTheChosenChannel()
	{
		MultiActivity page = channel(R.id.cpGrid_line1_1);
		assertEquals("新闻>新闻资讯", ((TextView) page.findViewById(R.id.right_text_title)).getText());
		Run.until(() -> row(page, 2) != null);
		assertEquals("新闻早报", ((Video) row(page, 2)).name);
		Gallery channels = (Gallery) page.findViewById(R.id.gallery);
		channels.setSelection(1);
		// Matching on the name of row 0, not only on a non-null row, waits out the old channel's
		// list, which is still filled when the selection changes.
		Run.until(() -> row(page, 0) != null && "联赛第十五轮集锦".equals(((Video) row(page, 0)).name));
		assertEquals(2, ((ListView) page.findViewById(R.id.demand_listview)).getCount());
	}

	private static void day(MultiActivity page, int tab, String date)
	{
		page.findViewById(tab).performClick();
		// A non-null row 3 alone could come from the previous day, so the check also requires its
		// paramUrl to end with the chosen day, proving the list was reloaded.
		Run.until(() -> row(page, 3) != null && ((Live) row(page, 3)).paramUrl.endsWith("&day=" + date));
	}

	@Test
	public void liveScheduleByDayReservationKeptAndChannelFavoured()
	{
		MultiActivity page = channel(R.id.cpGrid_line1_3);
		Run.until(() -> row(page, 3) != null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.live_container).getVisibility());
		assertTrue(((Live) row(page, 3)).paramUrl.endsWith("&day=" + GlobalSetting.DATE_TODAY));
		day(page, R.id.yesterday, GlobalSetting.DATE_YESTODAY);
		day(page, R.id.tomorrow, GlobalSetting.DATE_TOMORROW);

		ListView list = (ListView) page.findViewById(R.id.demand_listview);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		// This parameter string must appear both in the POST sent to appoint.jsp and as the only
		// reservation the database returns for this channel.
		String reserved = "&id=c3&prog=2&day=" + GlobalSetting.DATE_TOMORROW;
		Run.until(() -> page.getString(R.string.reserve_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.requests.contains("POST " + ContentServer.BASE + "appoint.jsp?a=1" + reserved));
		assertEquals(Arrays.asList(reserved),
				MVApplication.getInstance().getController().getDatabase().queryReserveByMultiParamUrl("&id=c3&date="));

		// Switching to today and back rebuilds the tomorrow list, so the check below runs on fresh
		// rows, not on the rows that were just reserved.
		day(page, R.id.taday, GlobalSetting.DATE_TODAY);
		day(page, R.id.tomorrow, GlobalSetting.DATE_TOMORROW);
		// The latest dialog is captured before the second tap; it is still the latest afterwards,
		// so the already-reserved row only toasts and opens no new confirmation.
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(page.getString(R.string.reserve_aready), ShadowToast.getTextOfLatestToast());
		assertEquals(asked, ShadowDialog.getLatestDialog());

		// The menu item is passed straight to onOptionsItemSelected, with no inflated menu
		// involved.
		page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite_id));
		Run.until(() -> ShadowToast.getTextOfLatestToast().startsWith("新闻直播"));
		assertEquals("新闻直播 " + page.getString(R.string.favorite_channel_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("c3"), server.favourites());
	}
}
