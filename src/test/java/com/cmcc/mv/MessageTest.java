/*
 * Exercises the handling of operator push SMS and the message box under Robolectric, with a
 * content server running around each test. SMS arrive as SMS_RECEIVED broadcasts that sms builds
 * from UCS-2 bodies, with push giving the body of a recommendation. The tests check that a push
 * split over two PDUs still shows its message, that a plain SMS draws no recommendation request,
 * that a put-off message waits unread on home, that a push arriving while home is closed starts
 * the program and opens the content, and that the message box's long-click items and deletions act
 * on messages.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mobilevideo.StartActivity;
import com.cmcc.mv.ui.activity.DetailActivity;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.Media_Activity;
import com.cmcc.mv.ui.activity.MessageBoxActivity;
import com.cmcc.mv.ui.activity.MultiDelActivity;
import com.cmcc.mv.ui.activity.NoticeActivity;
import com.cmcc.mv.ui.activity.OrderActivity;
import com.cmcc.mv.ui.adapter.AnounceListAdapter;
import com.cmcc.standin.ContentServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MessageTest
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

	/** An SMS as the phone broadcasts it: a GSM deliver PDU in UCS-2 for each part. */
	private static void sms(String... parts)
	{
		// The sender has an even number of digits, which the packing loop needs since it reads two
		// digits per step.
		String from = "10658888";
		Object[] pdus = new Object[parts.length];
		// Each part becomes its own PDU with the same sender header, and all parts go in one
		// broadcast.
		for (int k = 0; k < parts.length; k++)
		{
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.write(0);
			pdu.write(0x04);
			pdu.write(from.length());
			pdu.write(0x81);
			for (int i = 0; i < from.length(); i += 2)
			{
				// Two digits per byte, the earlier in the low nibble: 10658888 packs as 0x01,
				// 0x56, 0x88, 0x88.
				pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
			}
			pdu.write(0);
			pdu.write(0x08);
			pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
			byte[] text = parts[k].getBytes(StandardCharsets.UTF_16BE);
			// The length byte counts body bytes, two per UTF-16 character.
			pdu.write(text.length);
			pdu.write(text, 0, text.length);
			pdus[k] = pdu.toByteArray();
		}
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
	}

	/** The operator's push SMS of a recommendation message. */
	private static String push(String messageId)
	{
		return "SM1:1;Ay;Hoff;Cmain;TsmsListenerID=" + messageId + ";NonRecommend;";
	}

	private static String text(AlertDialog dialog)
	{
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Long-presses the row showing the name and returns the dialog that then shows.
	 */
	private static AlertDialog longClick(ExpandableListView list, String name)
	{
		Run.text(list, name).performLongClick();
		return Run.dialog();
	}

	@Test
	public void pushSmsInTwoPartsShowsItsMessage()
	{
		Run.home();
		String push = push("m1");
		// The body is split after its first 20 characters, 40 bytes in UTF-16, into two PDUs; the
		// dialog text shows the whole push was read.
		sms(push.substring(0, 20), push.substring(20));
		assertEquals("您的好友13800000000推荐您观看：电影：归途", text(Run.dialog()));
	}

	@Test
	public void pushSmsShowsOrStartsTheProgramAndTheMessageBoxActsOnMessages()
	{
		// while the program runs: its dialog (a plain SMS is left alone); put off, the message
		// waits unread on home
		IndexActivity home = Run.home();
		// A body without the leading push part is sent first; only one receiveRecommend request
		// follows both SMS, so that one drew none.
		sms("TsmsListenerID=m2;NonRecommend;");
		sms(push("m1"));
		AlertDialog dialog = Run.dialog();
		assertEquals(1, server.requests.stream().filter(r -> r.contains("receiveRecommend")).count());
		assertEquals("您的好友13800000000推荐您观看：电影：归途", text(dialog));
		Run.click(dialog, AlertDialog.BUTTON_NEGATIVE);
		Run.text(home.findViewById(R.id.noticeList), "您有1条未读消息");
		// the notice below the message row still opens that notice
		Run.text(home.findViewById(R.id.noticeList), "新版客户端已发布").performClick();
		NoticeActivity notice = Run.next(NoticeActivity.class);
		// The notice opens on position 0, the notice tapped, even though the message row sits
		// above it.
		assertEquals(0, ((AnounceListAdapter) ((ListView) notice.findViewById(R.id.help_detail)).getAdapter()).currentPosition);
		Run.back(notice, home);

		// while it does not run: the program starts from it, signs in and opens the content
		home.finish();
		Run.fresh();
		sms(push("m2"));
		Run.next(StartActivity.class);
		dialog = Run.dialog();
		assertEquals("您的好友13900000001推荐您观看：联赛第十五轮集锦", text(dialog));
		Run.click(dialog, AlertDialog.BUTTON_POSITIVE);
		home = Run.next(IndexActivity.class);
		// Window focus is given by hand; the detail of the pushed content opens once home has it.
		home.onWindowFocusChanged(true);
		DetailActivity detail = Run.next(DetailActivity.class);
		assertEquals("联赛第十五轮集锦", ((TextView) detail.findViewById(R.id.content_name)).getText().toString());
		Run.back(detail, home);

		// the message box: the unread and the read group
		Run.text(home.findViewById(R.id.noticeList), "我的消息").performClick();
		MessageBoxActivity box = Run.next(MessageBoxActivity.class);
		ExpandableListView list = box.findViewById(R.id.msg_list);
		// Group 0 holds the put-off m1, still unread, and group 1 the opened m2.
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		View read = Run.text(list, "联赛第十五轮集锦");
		// The read row is clicked by its flat position, which getPositionForView gives, and opens
		// the player.
		list.performItemClick(read, list.getPositionForView(read), 0);
		Media_Activity player = Run.next(Media_Activity.class);
		Run.back(player, box);
		// Item 1 of the long-click menu on the unread message opens an order screen and posts a
		// down.jsp request for v6; afterwards the read group holds 2, so the message has moved
		// there.
		shadowOf(longClick(list, "电影：归途")).clickOnItem(1);
		Run.back(Run.next(OrderActivity.class), box);
		assertTrue(server.requests.contains("POST " + ContentServer.BASE + "down.jsp?a=1&id=v6"));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		// Items 3, 4 and 2 on the read message add v4 to the server's favourites, open its detail,
		// and show a dialog with a number field, which is put off.
		shadowOf(longClick(list, "联赛第十五轮集锦")).clickOnItem(3);
		Run.until(() -> server.favourites().contains("v4"));
		shadowOf(longClick(list, "联赛第十五轮集锦")).clickOnItem(4);
		Run.back(Run.next(DetailActivity.class), box);
		shadowOf(longClick(list, "联赛第十五轮集锦")).clickOnItem(2);
		dialog = Run.dialog();
		assertTrue(dialog.findViewById(R.id.number_text).isShown());
		Run.click(dialog, AlertDialog.BUTTON_NEGATIVE);

		// delete one, then the rest
		View row = Run.text(list, "电影：归途");
		// The row's own delete icon removes one message after confirmation, leaving 1 in the read
		// group.
		Run.row(list, list.getPositionForView(row)).findViewById(R.id.message_list_adapter_delicon).performClick();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		Run.menu(box, R.id.menu_delete_message_id);
		MultiDelActivity delete = Run.next(MultiDelActivity.class);
		// In the multi-delete screen left_text and then content_backpage are pressed and the
		// confirmation accepted; the read group then empties and the no-data text shows.
		delete.findViewById(R.id.left_text).performClick();
		delete.findViewById(R.id.content_backpage).performClick();
		Run.click(Run.dialog(), AlertDialog.BUTTON_POSITIVE);
		Run.back(delete, box);
		Run.until(() -> list.getExpandableListAdapter().getChildrenCount(1) == 0);
		assertEquals(View.VISIBLE, box.findViewById(R.id.no_data_text).getVisibility());
	}
}
