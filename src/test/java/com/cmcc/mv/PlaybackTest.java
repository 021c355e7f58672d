/*
 * Plays videos and live channels under Robolectric with a content server around each test, driving
 * each player through an ActivityController so its lifecycle and surface follow what Android would
 * do. Helpers start the next activity from its intent, create or destroy the player's surface,
 * play to the end so the vote page covers the player, and hand the vote page's result back. The
 * tests cover voting, replay and recommended items at a video's end, resuming from a saved history
 * position, live and catch-up playback from a channel, and the messages shown when a stream fails
 * to open or a request fails.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.History;
import com.cmcc.mv.ui.activity.DetailActivity;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.Media_Activity;
import com.cmcc.mv.ui.activity.MultiActivity;
import com.cmcc.mv.ui.activity.PlayHostoryActivity;
import com.cmcc.mv.ui.activity.RankActivity;
import com.cmcc.mv.ui.activity.SessionActivity;
import com.cmcc.mv.ui.activity.VoteActivity;
import com.cmcc.mv.ui.other.UIUtils;
import com.cmcc.standin.ContentServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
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

	private static void wait(int seconds)
	{
		// Advances the main looper's clock by the given seconds, running the work posted within
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next activity the program starts, as Android starts it. */
	private static <T extends Activity> ActivityController<T> started(Class<T> type)
	{
		// A one-element array carries the intent out of the lambda, which may only capture
		// effectively final locals.
		Intent[] started = new Intent[1];
		Run.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// The activity is built from the intent the program sent, so its extras arrive, and taken
		// through create, start and resume.
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** The player the program starts next; Android creates its surface as its window shows. */
	private static ActivityController<Media_Activity> player()
	{
		ActivityController<Media_Activity> player = started(Media_Activity.class);
		surface(player.get(), true);
		return player;
	}

	private static void surface(Media_Activity player, boolean created)
	{
		SurfaceView view = player.findViewById(R.id.playsurface);
		// Each registered callback is called directly, so the player sees its surface appear or go
		// away.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
		{
			if (created)
			{
				c.surfaceCreated(view.getHolder());
			}
			else
			{
				c.surfaceDestroyed(view.getHolder());
			}
		}
	}

	/** Plays to the end: the vote page covers the player, as Android would show it. */
	private static VoteActivity playToEnd(ActivityController<Media_Activity> player)
	{
		// Waits for the one-minute length to show, then idles 61 seconds, one past it, so playback
		// reaches its end.
		Run.until(() -> "01:00".equals(text(player.get(), R.id.total_time)));
		wait(61);
		VoteActivity vote = Run.next(VoteActivity.class);
		// Pause, then surface loss, then stop: the order in which Android hides a covered
		// activity.
		player.pause();
		surface(player.get(), false);
		player.stop();
		return vote;
	}

	/** The vote page closed: its result goes back to the player, which shows again. */
	private static void uncover(ActivityController<Media_Activity> player, VoteActivity vote)
	{
		assertTrue(vote.isFinishing());
		// The player restarts, then gets the vote page's result code and intent as the answer to
		// the request it started.
		player.restart();
		shadowOf(player.get()).receiveResult(shadowOf(player.get()).getNextStartedActivityForResult().intent,
				shadowOf(vote).getResultCode(), shadowOf(vote).getResultIntent());
		// If the result made the player finish, it is stopped and destroyed; otherwise it resumes
		// and gets a new surface.
		if (player.get().isFinishing())
		{
			player.stop().destroy();
		}
		else
		{
			player.resume();
			surface(player.get(), true);
		}
	}

	private static RankActivity rank()
	{
		// Opens the rank screen from home's menu and waits until its list has three rows.
		Run.home().onOptionsItemSelected(new RoboMenuItem(R.id.menu_top10_id));
		RankActivity rank = Run.next(RankActivity.class);
		ListView list = rank.findViewById(R.id.demand_listview);
		Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return rank;
	}

	@Test
	public void videoEndOpensTheVotePageWhoseChoicesAct()
	{
		RankActivity rank = rank();
		shadowOf((ListView) rank.findViewById(R.id.demand_listview)).performItemClick(0);
		ActivityController<Media_Activity> player = player();
		assertEquals("城市交通新规解读", text(player.get(), R.id.right_text_title));
		VoteActivity vote = playToEnd(player);

		// vote: the stand-in counts the chosen option
		vote.findViewById(R.id.vote_vote).performClick();
		AlertDialog choose = Run.dialog();
		// Option 1 is chosen and confirmed; the count dialog then shows one vote for it, and the
		// server counts 0, 1, 0 for v1.
		shadowOf(choose).clickOnItem(1);
		Run.click(choose, AlertDialog.BUTTON_POSITIVE);
		AlertDialog counted = Run.dialog();
		assertEquals("一般:  [1]", counted.getListView().getAdapter().getItem(1));
		assertArrayEquals(new int[] { 0, 1, 0 }, server.votesOf("v1"));
		Run.click(counted, AlertDialog.BUTTON_NEGATIVE);

		// replay: the player plays the video again from its start
		vote.findViewById(R.id.vote_replay).performClick();
		uncover(player, vote);
		// Five seconds after replay the current time reads 00:04, so playback began again from the
		// start.
		wait(5);
		assertEquals("00:04", text(player.get(), R.id.time_current));

		// a recommended item: the player closes on its detail
		vote = playToEnd(player);
		shadowOf((ListView) vote.findViewById(R.id.vote_recommond1)).performItemClick(0);
		// The recommended item closes the vote page; once its result is delivered the player
		// finishes too and the item's detail opens.
		Run.until(vote::isFinishing);
		uncover(player, vote);
		assertTrue(player.get().isFinishing());
		DetailActivity detail = Run.next(DetailActivity.class);
		assertEquals("冬季供暖保障报道", text(detail, R.id.content_name));

		// from the detail the video plays; back from its vote page closes the player
		detail.findViewById(R.id.content_play).performClick();
		player = player();
		assertEquals("冬季供暖保障报道", text(player.get(), R.id.right_text_title));
		vote = playToEnd(player);
		vote.findViewById(R.id.back_icon).performClick();
		uncover(player, vote);
		assertTrue(player.get().isFinishing());
	}

	@Test
	public void positionIsSavedToHistoryAndPlayResumesThere()
	{
		RankActivity rank = rank();
		shadowOf((ListView) rank.findViewById(R.id.demand_listview)).performItemClick(1);
		ActivityController<Media_Activity> player = player();
		Run.until(() -> "01:00".equals(text(player.get(), R.id.total_time)));
		// Ten seconds in, the back icon is pressed and the player taken through pause, stop and
		// destroy.
		wait(10);
		player.get().findViewById(R.id.back_icon).performClick();
		player.pause().stop().destroy();

		rank.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hostory_id));
		PlayHostoryActivity history = Run.next(PlayHostoryActivity.class);
		ListView list = history.findViewById(R.id.history_listview);
		int row = 0;
		// Searches the history for the played video's row rather than assuming its place in the
		// list.
		while (!"冬季供暖保障报道".equals(((History) list.getAdapter().getItem(row)).name))
		{
			row++;
		}
		History saved = (History) list.getAdapter().getItem(row);
		// The saved position is in milliseconds and must lie between 9000 and 10000 after ten
		// seconds of play.
		assertTrue(saved.playPosition >= 9000 && saved.playPosition <= 10000);
		shadowOf(list).performItemClick(row);
		ActivityController<Media_Activity> again = player();
		Run.until(() -> "01:00".equals(text(again.get(), R.id.total_time)));
		// The new player shows the saved position as UIUtils.stringForTime formats it, so it
		// resumed there.
		assertEquals(UIUtils.stringForTime(saved.playPosition), text(again.get(), R.id.time_current));
	}

	@Test
	public void liveAndCatchUpFromAChannel()
	{
		IndexActivity home = Run.home();
		// the server's time of day 07:30: 朝闻天下 (06:00-09:00) is on 新闻直播, 体育晨报 (07:00-08:00) on 体育直播
		Calendar morning = Calendar.getInstance();
		morning.set(Calendar.HOUR_OF_DAY, 7);
		morning.set(Calendar.MINUTE, 30);
		// TIME_DIFFERENCE becomes the offset from the device clock to 07:30 today.
		GlobalSetting.TIME_DIFFERENCE = morning.getTimeInMillis() - System.currentTimeMillis();
		// the package 直播 (third of the channel packages), its first channel 新闻直播
		Gallery packages = home.findViewById(R.id.cpGallery);
		Run.until(() -> packages.getChildCount() > 0);
		// A down on the third cell and an up on the gallery, with the looper idled between, make
		// the tap that opens the package.
		packages.getChildAt(0).findViewById(R.id.cpGrid_line1_3).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		packages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		SessionActivity session = Run.next(SessionActivity.class);
		ListView channels = session.findViewById(R.id.demand_listview);
		Run.until(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
		shadowOf(channels).performItemClick(0);
		ActivityController<MultiActivity> channel = started(MultiActivity.class);
		ListView today = channel.get().findViewById(R.id.demand_listview);
		// The channel 新闻直播 opens with four programmes on today's list.
		Run.until(() -> today.getAdapter() != null && today.getAdapter().getCount() == 4);

		shadowOf(today).performItemClick(0);
		ActivityController<Media_Activity> live = player();
		// The channel screen is paused and stopped as the player covers it.
		channel.pause().stop();
		assertEquals("朝闻天下", text(live.get(), R.id.right_text_title));
		// Live playback shows the programme's start and end, 06:00 and 09:00, as its time bounds,
		// and the request asks for programme 0 of c3.
		assertEquals("06:00", text(live.get(), R.id.time_current));
		assertEquals("09:00", text(live.get(), R.id.total_time));
		Run.until(() -> text(live.get(), R.id.update_percent).isEmpty());
		assertTrue(server.requests.get(server.requests.size() - 1).contains("play.jsp?a=1&id=c3&prog=0&day="));
		// the next channel: its programme on now
		live.get().findViewById(R.id.ffwd).performClick();
		Run.until(() -> "体育晨报".equals(text(live.get(), R.id.right_text_title)));
		assertEquals("08:00", text(live.get(), R.id.total_time));
		assertTrue(server.requests.get(server.requests.size() - 1).contains("play.jsp?a=1&id=c6&prog=0&day="));
		live.get().findViewById(R.id.back_icon).performClick();
		// Leaving the player: it pauses, the channel screen restarts and resumes, then the player
		// stops and is destroyed, the order Android uses.
		live.pause();
		channel.restart().resume();
		live.stop().destroy();

		// yesterday's programme plays back
		((RadioGroup) channel.get().findViewById(R.id.my_movie_tabs_group)).check(R.id.yesterday);
		// After switching to yesterday's tab the list is waited on until it shows again.
		Run.until(() -> today.getVisibility() == View.VISIBLE);
		// Row 2 of yesterday's list is 新闻联播, 19:00 to 19:30, and its request names programme 2 of
		// c3 with yesterday's date.
		shadowOf(today).performItemClick(2);
		ActivityController<Media_Activity> catchUp = player();
		assertEquals("新闻联播", text(catchUp.get(), R.id.right_text_title));
		assertEquals("19:00", text(catchUp.get(), R.id.time_current));
		assertEquals("19:30", text(catchUp.get(), R.id.total_time));
		Run.until(() -> text(catchUp.get(), R.id.update_percent).isEmpty());
		assertTrue(server.requests.get(server.requests.size() - 1).endsWith("play.jsp?a=1&id=c3&prog=2&day=" + GlobalSetting.DATE_YESTODAY));
	}

	@Test
	public void aStreamThatDoesNotOpenAndAFailedRequestAreTold() throws Exception
	{
		RankActivity rank = rank();
		// Setting media/v3.3gp as a data source throws IOException, so the third rank row,
		// expected to use that stream, must show media_init_error.
		ShadowMediaPlayer.addException(DataSource.toDataSource(ContentServer.BASE + "media/v3.3gp"), new IOException());
		shadowOf((ListView) rank.findViewById(R.id.demand_listview)).performItemClick(2);
		ActivityController<Media_Activity> player = player();
		Run.until(() -> player.get().getString(R.string.media_init_error).equals(text(player.get(), R.id.update_percent)));

		// the player's menu asks the server, which is gone: the waiting dialog closes, the failure is told
		server.stop();
		// With the server stopped, the favourites item from the player's menu cannot be answered
		// and must end in the http_failed toast.
		player.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_myfavorite_id));
		Run.until(() -> player.get().getString(R.string.http_failed).equals(ShadowToast.getTextOfLatestToast()));
		// No dialog remains under id 303 once the failure is told.
		assertNull(shadowOf(player.get()).getDialogById(303));
	}
}
