package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.ParentActivity;
import com.cmcc.mv.ui.activity.SearchMoreActivity;
import com.cmcc.mv.ui.activity.SearchResultActivity;
import com.cmcc.standin.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest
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

	private static void search(ParentActivity page, String keyword)
	{
		((EditText) page.findViewById(R.id.search_result_text)).setText(keyword);
		page.findViewById(R.id.search_result_button).performClick();
	}

	private static List<String> results(SearchResultActivity page)
	{
		// The condition holds at once, so this only runs the main looper's pending messages. A
		// caller that needs a later answer wraps results in Run.until, as the search for 新 does.
		Run.until(() -> true);
		ListView list = (ListView) page.findViewById(R.id.search_result_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			names.add(((Video) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	@Test
	public void searchFromHomeListsResultsByTimeOrByHits()
	{
		IndexActivity home = Run.home();
		search(home, "电影");
		SearchResultActivity found = Run.next(SearchResultActivity.class);
		// The keyword goes out percent-encoded as UTF-8.
		assertTrue(server.requests.contains("POST " + ContentServer.BASE + "search.jsp?a=1&keyword=%E7%94%B5%E5%BD%B1"));
		assertEquals("[电影：远山, 电影：归途]", results(found).toString());
		// The hot tab reorders the same two films with 归途 first, matching their order on the rank
		// screen.
		found.findViewById(R.id.search_hot).performClick();
		assertEquals("[电影：归途, 电影：远山]", results(found).toString());
		assertEquals(2, ((ListView) found.findViewById(R.id.search_result_recommond)).getCount());
	}

	@Test
	public void hotWordsSearchAgainInTheirOrderAndAnEmptyKeywordIsRefused()
	{
		IndexActivity home = Run.home();
		// A keyword of a single space is refused, like the empty one searched last.
		search(home, " ");
		assertEquals(home.getString(R.string.search_input), ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.index_search_more).performClick();
		SearchMoreActivity more = Run.next(SearchMoreActivity.class);
		ListView groups = (ListView) more.findViewById(R.id.search_more_result);
		assertEquals(2, groups.getCount());
		TextView word = null;
		for (int i = 0; i < groups.getChildCount(); i++)
		{
			if (((TextView) groups.getChildAt(i).findViewById(R.id.search_more_title)).getText().equals("体育热词"))
			{
				word = (TextView) ((android.view.ViewGroup) groups.getChildAt(i).findViewById(R.id.word_more_Layout)).getChildAt(0);
			}
		}
		assertEquals("联赛", word.getText());
		// Run.tap sends real touch events through the window, and the request count below shows
		// that the word is searched exactly once.
		Run.tap(word);
		SearchResultActivity found = Run.next(SearchResultActivity.class);
		assertEquals("[联赛第十五轮集锦]", results(found).toString());
		assertEquals(1, server.requests.stream().filter(r -> r.contains("search.jsp")).count());

		found.findViewById(R.id.search_hot).performClick();
		search(found, "新");
		Run.until(() -> results(found).size() == 3);
		assertEquals("[城市交通新规解读, 新歌速递, 新闻早报]", results(found).toString());
		search(found, "");
		assertEquals(found.getString(R.string.search_input), ShadowToast.getTextOfLatestToast());
	}
}
