/*
 * Follows a paid video through ordering and the my-orders list under Robolectric, with a content
 * server around the test whose paid state per fee the test sets. Ordering fails while nothing is
 * paid, then succeeds for the second fee once f1 and f3 are marked paid, and the video plays. My
 * orders then opens a big package's parts and a monthly order's detail, where cancelling leaves
 * only the package.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.ui.activity.Media_Activity;
import com.cmcc.mv.ui.activity.MultiActivity;
import com.cmcc.mv.ui.activity.MyOrderActivity;
import com.cmcc.mv.ui.activity.OrderActivity;
import com.cmcc.mv.ui.activity.OrderDetailActivity;
import com.cmcc.standin.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrderTest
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

	private static String text(View screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void unpaidOrderFailsPaidOrderPlaysAndMyOrdersOpenAndCancelThem()
	{
		// the rank's first video is in a paid channel: its fees, big package first
		Run.text(Run.home().findViewById(R.id.noticeList), "电影：归途").performClick();
		OrderActivity order = Run.next(OrderActivity.class);
		RadioGroup fees = order.findViewById(R.id.order_radio_group);
		// Three fee choices, the package first and the per-play fee last.
		assertEquals(3, fees.getChildCount());
		assertEquals("套餐包月：15元/月", ((RadioButton) fees.getChildAt(0)).getText().toString());
		assertEquals("按次：2元/次", ((RadioButton) fees.getChildAt(2)).getText().toString());
		order.findViewById(R.id.order_confirm).performClick();
		Run.until(() -> order.getString(R.string.order_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(order.isFinishing());

		// Marking f1 and f3 paid lets the retry succeed; choosing radio 1 sends fee f1, as the
		// order.jsp request checked below shows.
		server.setPaid("f1", true);
		server.setPaid("f3", true);
		fees.getChildAt(1).performClick();
		order.findViewById(R.id.order_confirm).performClick();
		Media_Activity player = Run.next(Media_Activity.class);
		assertTrue(order.isFinishing());
		assertEquals("电影：归途", text(player.getWindow().getDecorView(), R.id.right_text_title));
		assertTrue(server.requests.contains("POST " + ContentServer.BASE + "order.jsp?a=1&fee=f1&id=v6"));

		// my orders: a big package opens its parts, a monthly one its detail, where it is cancelled
		Run.menu(player, R.id.menu_myorder_id);
		MyOrderActivity mine = Run.next(MyOrderActivity.class);
		// Opening my orders from the player's menu finishes the player.
		assertTrue(player.isFinishing());
		ListView list = mine.findViewById(R.id.order_list);
		// The 影音套餐 row sits at position 1; the dialog that has a list is picked, and its first
		// item opens the channel that lists 电影：远山.
		list.performItemClick(Run.text(list, "影音套餐"), 1, 1);
		shadowOf(Run.dialog(dialog -> dialog.getListView() != null)).clickOnItem(0);
		MultiActivity channel = Run.next(MultiActivity.class);
		Run.text(channel.findViewById(R.id.demand_listview), "电影：远山");
		Run.back(channel, mine);
		// A long press on row 0's price is cancelled, leaving the list as it was before the detail
		// is opened.
		Run.longPress(Run.row(list, 0).findViewById(R.id.my_order_adapter_price)).cancel();
		Run.row(list, 0).findViewById(R.id.my_order_adapter_detail).performClick();
		OrderDetailActivity detail = Run.next(OrderDetailActivity.class);
		assertEquals("影视包月", text(detail.getWindow().getDecorView(), R.id.title));
		detail.findViewById(R.id.content_nextpage).performClick();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		// The detail closes itself after the cancel is confirmed; the list then holds only 影音套餐,
		// and the last request cancels fee f1, the 影视包月 order.
		Run.until(detail::isFinishing);
		Run.back(detail, mine);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("影音套餐", text(Run.row(list, 0), R.id.my_order_adapter_name));
		assertTrue(server.requests.get(server.requests.size() - 1).endsWith("cancelorder.jsp?a=1&fee=f1"));
	}
}
