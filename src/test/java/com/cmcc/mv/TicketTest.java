package com.cmcc.mv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.ui.activity.MyAccountDetail;
import com.cmcc.mv.ui.activity.MyIntegralRule;
import com.cmcc.mv.ui.activity.MyTicketRecords;
import com.cmcc.standin.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TicketTest
{
	/**
	 * Started fresh for each test by serve and stopped by stop; the tests change its state, such
	 * as the paid flag, and read its request log.
	 */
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

	/** The screen started as the host does, by explicit Intent. */
	private static <T extends Activity> ActivityController<T> start(Class<T> type)
	{
		// setup takes the screen through creation to resumed, so its views exist when the
		// controller is returned.
		return Robolectric.buildActivity(type, new Intent().setClassName(RuntimeEnvironment.getApplication(), type.getName()))
				.setup();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position)
	{
		return ((TextView) Run.row(list, position).findViewById(R.id.help_list_adapter_title)).getText().toString();
	}

	/** The balance page, once its data came. */
	private static MyAccountDetail balance()
	{
		MyAccountDetail account = start(MyAccountDetail.class).get();
		// The balance view is absent until the data arrives, so Run.until waits for it to appear.
		Run.until(() -> account.findViewById(R.id.my_ticket_balance_value) != null);
		return account;
	}

	@Test
	public void balanceShowsTicketsAndTheRecordsLinkListsWhatTheyPaid()
	{
		MyAccountDetail account = balance();
		assertEquals("点券可用于订购节目，订购时先扣有效期最早的点券。", text(account, R.id.my_ticket_tip_text));
		assertEquals("15.00", text(account, R.id.my_ticket_balance_value));
		assertEquals(2, ((ListView) account.findViewById(R.id.my_ticket_listview)).getCount());
		account.findViewById(R.id.my_ticket_records_link).performClick();
		// No order is paid yet, so the records screen hides its list and shows the empty-records
		// text instead.
		MyTicketRecords none = Run.next(MyTicketRecords.class);
		assertEquals(View.GONE, none.findViewById(R.id.my_ticket_listview).getVisibility());
		assertEquals("暂无消费记录", text(none, R.id.no_data_text));

		// an order paid with the tickets: the first ticket is spent from, the records list it
		server.setPaid("f2", true);
		ActivityController<MyAccountDetail> started = start(MyAccountDetail.class);
		Run.until(() -> started.get().findViewById(R.id.my_ticket_balance_value) != null);
		// The request count is taken before recreate; the equal count afterwards shows that the
		// recreated screen reuses its loaded data without asking the server again.
		int asked = server.requests.size();
		account = started.recreate().get();
		assertEquals(asked, server.requests.size());
		// The paid order took 2.00, so 15.00 becomes 13.00; this matches the remaining tickets,
		// 3.00 + 10.00, and the single record of -2.00.
		assertEquals("13.00", text(account, R.id.my_ticket_balance_value));
		ListView tickets = account.findViewById(R.id.my_ticket_listview);
		assertEquals("新用户点券  3.00", row(tickets, 0));
		assertEquals("观影点券  10.00", row(tickets, 1));
		account.findViewById(R.id.my_ticket_records_link).performClick();
		ListView records = Run.next(MyTicketRecords.class).findViewById(R.id.my_ticket_listview);
		assertEquals(1, records.getCount());
		assertEquals("影视单次  -2.00", row(records, 0));
	}

	@Test
	public void pointsRuleShowsTheRuleText()
	{
		MyIntegralRule rule = start(MyIntegralRule.class).get();
		assertEquals("我的账户", text(rule, R.id.right_text_title));
		// Line breaks are removed and the ends trimmed, so only the words of the rule text are
		// compared.
		assertEquals("积分可用于兑换点券，具体规则以业务公告为准。", text(rule, R.id.my_integral_rule_statement).replace("\n", "").trim());
	}
}
