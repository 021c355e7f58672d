/*
 * A single Robolectric scenario for play history, run against a ContentServer started and stopped
 * around it. It plays a video, seeks a quarter in, then plays yesterday's first programme of a
 * live channel. On the history page, long-press items resume or restart the video, open its detail
 * page, and open the live channel. Last it deletes one entry by its icon and the rest through the
 * multi-delete page, then checks that the database history is empty. The helpers tap by touch
 * events, create the player's surface, and pause before leaving.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.ui.activity.DetailActivity;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.Media_Activity;
import com.cmcc.mv.ui.activity.MultiActivity;
import com.cmcc.mv.ui.activity.MultiDelActivity;
import com.cmcc.mv.ui.activity.PlayHostoryActivity;
import com.cmcc.mv.ui.activity.SessionActivity;
import com.cmcc.standin.ContentServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HistoryTest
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

	/** A finger tapping the view at this fraction of its width. */
	private static void tap(View view, float across)
	{
		// The point is found from the view's place in its window. For example, a view at x 10 and
		// 200 wide, tapped at 0.25, gets x = 10 + 200 * 0.25 = 60, at half its height; the up
		// event is stamped 80 ms after the down.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() * across;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Run.until(() -> true);
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		Run.until(() -> true);
	}

	/** The player shows; the phone makes its video surface. It plays until it is paused. */
	private static Media_Activity play()
	{
		Media_Activity player = Run.next(Media_Activity.class);
		SurfaceView surface = player.findViewById(R.id.playsurface);
		// The callbacks are copied first, so a callback that changes the holder's list while being
		// called cannot break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
				shadowOf(surface).getFakeSurfaceHolder().getCallbacks()))
		{
			callback.surfaceCreated(surface.getHolder());
		}
		return player;
	}

	private static void leave(Activity player, Activity below)
	{
		// The pause runs explicitly before going back, so the player's pause handling has run
		// before the history page is read.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(player);
		Run.back(player, below);
	}

	private static AlertDialog longClick(ListView list, String name)
	{
		return Run.longPress(Run.text(list, name));
	}

	@Test
	public void historyResumesRestartsOpensDetailAndChannelAndDeletes()
	{
		// a video played a quarter in, and yesterday's first programme of a live channel
		IndexActivity home = Run.home();
		Run.text(home.findViewById(R.id.noticeList), "城市交通新规解读").performClick();
		Media_Activity player = play();
		ProgressBar bar = player.findViewById(R.id.mediacontroller_progress);
		// The seek tap is only sent once the progress bar is enabled, and a progress above 2000
		// shows that the seek took effect.
		Run.until(bar::isEnabled);
		tap(bar, 0.25f);
		Run.until(() -> bar.getProgress() > 2000);
		leave(player, home);
		tap(home.findViewById(R.id.cpGrid_line1_3), 0.5f);
		ListView channels = Run.next(SessionActivity.class).findViewById(R.id.demand_listview);
		channels.performItemClick(Run.row(channels, 0), 0, 0);
		MultiActivity live = Run.next(MultiActivity.class);
		live.findViewById(R.id.yesterday).performClick();
		ListView programmes = live.findViewById(R.id.demand_listview);
		programmes.performItemClick(Run.text(programmes, "朝闻天下"), 0, 0);
		leave(play(), live);

		Run.menu(live, R.id.menu_hostory_id);
		PlayHostoryActivity history = Run.next(PlayHostoryActivity.class);
		ListView list = history.findViewById(R.id.history_listview);
		Run.text(list, "新闻直播");
		Run.text(list, "已播放15秒");
		// Menu item 0 must resume, with progress past 2000 again; item 1 below restarts, after
		// which the entry shows the zero played-time text.
		shadowOf(longClick(list, "城市交通新规解读")).clickOnItem(0);
		player = play();
		ProgressBar resumed = player.findViewById(R.id.mediacontroller_progress);
		Run.until(() -> resumed.getProgress() > 2000);
		leave(player, history);
		shadowOf(longClick(list, "城市交通新规解读")).clickOnItem(1);
		leave(play(), history);
		Run.text(list, "已播放0秒");
		AlertDialog menu = longClick(list, "城市交通新规解读");
		// The video's long-press menu has three items, and item 1 opens its detail page.
		assertEquals(3, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(1);
		DetailActivity detail = Run.next(DetailActivity.class);
		assertEquals("城市交通新规解读", ((TextView) detail.findViewById(R.id.content_name)).getText().toString());
		Run.back(detail, history);
		// For the live entry, item 0 reopens the channel with its gallery at position 0.
		shadowOf(longClick(list, "新闻直播")).clickOnItem(0);
		MultiActivity channel = Run.next(MultiActivity.class);
		Run.text(channel.findViewById(R.id.gallery), "新闻直播");
		assertEquals(0, ((Gallery) channel.findViewById(R.id.gallery)).getSelectedItemPosition());
		Run.back(channel, history);

		// delete one, then the rest
		int rows = list.getAdapter().getCount();
		View row = Run.text(list, "新闻直播");
		// The row is found by text and then re-fetched by adapter position, so the delete icon
		// clicked belongs to that entry.
		Run.row(list, list.getPositionForView(row)).findViewById(R.id.history_list_adpater_click_delicon).performClick();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(rows - 1, list.getAdapter().getCount());
		Run.menu(history, R.id.menu_delete_hostory_id);
		MultiDelActivity delete = Run.next(MultiDelActivity.class);
		delete.findViewById(R.id.left_text).performClick();
		delete.findViewById(R.id.content_backpage).performClick();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		Run.back(delete, history);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_data_text).getVisibility());
		// An empty history query shows the deletes reached the database, not just the list.
		assertTrue(MVApplication.getInstance().getController().getDatabase().queryAllHistoryOrderBy().isEmpty());
	}
}
