/*
 * Robolectric test of the detail page, run against a ContentServer started and stopped around the
 * test. It opens the top-ten ranking from the home menu, picks item 4 of the first row's dialog,
 * and checks the shown name, hit marks, description, size text and picture. It then pages next,
 * next and back, using the visibility of the paging buttons to mark the ends of the list.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.ui.activity.DetailActivity;
import com.cmcc.mv.ui.activity.RankActivity;
import com.cmcc.standin.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DetailTest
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

	private static String text(DetailActivity detail, int id)
	{
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** The item shown: its name, and how many of the five hit marks show. */
	private static String shown(DetailActivity detail)
	{
		// The string joins the name and the count of visible marks. For example, a name with four
		// of the five mark views visible gives "name 4".
		int marks = 0;
		for (int id : new int[] { R.id.content_rec_1, R.id.content_rec_2, R.id.content_rec_3, R.id.content_rec_4, R.id.content_rec_5 })
		{
			marks += detail.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return text(detail, R.id.content_name) + " " + marks;
	}

	@Test
	public void detailShowsTheItemAndPagesThroughItsList()
	{
		Run.home().onOptionsItemSelected(new RoboMenuItem(R.id.menu_top10_id));
		RankActivity rank = Run.next(RankActivity.class);
		ListView list = rank.findViewById(R.id.demand_listview);
		// All three rank rows must be laid out before row 0's number view can be tapped.
		Run.until(() -> list.getChildCount() == 3);
		list.getChildAt(0).findViewById(R.id.rank_list_adpater_num).performClick();
		shadowOf(Run.dialog()).clickOnItem(4);
		DetailActivity detail = Run.next(DetailActivity.class);
		assertEquals("城市交通新规解读 5", shown(detail));
		assertEquals("本周起多地实施交通新规，记者带您逐条了解。", text(detail, R.id.content_desc));
		assertEquals("51KB", text(detail, R.id.content_duration));
		ImageView picture = detail.findViewById(R.id.content_image);
		Run.until(() -> picture.getDrawable() != null);
		// On the first item the back button is hidden. After two next pages, the last of the three
		// items hides the next button instead.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.content_backpage).getVisibility());

		detail.findViewById(R.id.content_nextpage).performClick();
		Run.until(() -> "冬季供暖保障报道 5".equals(shown(detail)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.content_backpage).getVisibility());
		detail.findViewById(R.id.content_nextpage).performClick();
		Run.until(() -> "新闻早报 4".equals(shown(detail)));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.content_nextpage).getVisibility());
		detail.findViewById(R.id.content_backpage).performClick();
		Run.until(() -> "冬季供暖保障报道 5".equals(shown(detail)));
		// Paging back still leaves a drawable in the same ImageView.
		assertNotNull(picture.getDrawable());
	}
}
