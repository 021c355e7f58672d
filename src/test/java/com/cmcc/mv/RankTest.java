package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.RankActivity;
import com.cmcc.standin.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RankTest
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

	/** The videos the rank shows, once its list is in. */
	private static List<String> shown(RankActivity rank, int count)
	{
		ListView list = rank.findViewById(R.id.demand_listview);
		// Waiting for the exact count, not just for an adapter, matters after a channel change:
		// the first channel's three videos stay listed until the two of the newly selected channel
		// replace them.
		Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++)
		{
			names.add(((Video) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	@Test
	public void hotRankFromHomesRankNoticeAndFromTheMenu()
	{
		IndexActivity home = Run.home();
		ListView notices = home.findViewById(R.id.noticeList);
		// Only rows already laid out are searched, and every row whose title equals the rank
		// string gets clicked.
		for (int i = 0; i < notices.getChildCount(); i++)
		{
			TextView title = notices.getChildAt(i).findViewById(R.id.notice_title);
			if (home.getString(R.string.rank).equals(title.getText().toString()))
			{
				title.performClick();
			}
		}
		RankActivity rank = Run.next(RankActivity.class);
		// the video channels; the first one's videos by hits
		assertEquals(4, ((Gallery) rank.findViewById(R.id.gallery)).getCount());
		assertEquals(Arrays.asList("城市交通新规解读", "冬季供暖保障报道", "新闻早报"), shown(rank, 3));
		assertEquals(rank.getString(R.string.hotrank_title), ((TextView) rank.findViewById(R.id.right_text_title)).getText());

		// The second route goes home through the menu and then picks the top-ten item, and here
		// the title shows the rank string rather than the hot-rank one.
		rank.onOptionsItemSelected(new RoboMenuItem(R.id.menu_mainpage_id));
		Run.next(IndexActivity.class).onOptionsItemSelected(new RoboMenuItem(R.id.menu_top10_id));
		rank = Run.next(RankActivity.class);
		assertEquals(rank.getString(R.string.rank), ((TextView) rank.findViewById(R.id.right_text_title)).getText());
		shown(rank, 3);
		((Gallery) rank.findViewById(R.id.gallery)).setSelection(2);
		assertEquals(Arrays.asList("电影：归途", "电影：远山"), shown(rank, 2));
		assertTrue(server.requests.get(server.requests.size() - 1).endsWith("videos.jsp?a=1&order=hits&id=c4"));
	}
}
