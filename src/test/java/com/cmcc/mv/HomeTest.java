/*
 * Drives the home screen under Robolectric against a content server started before each test and
 * stopped after it. One test checks what home loads from that server: the special gallery with its
 * pictures and centred name, the package page, the prefilled search word, the hot words and five
 * notices, and that tapping the special opens its session list. The other delivers a
 * recommendation SMS as a broadcast and checks that its message row goes on top of the notices
 * while the row below still opens the first notice.
 */
package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.NoticeActivity;
import com.cmcc.mv.ui.activity.SessionActivity;
import com.cmcc.standin.ContentServer;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest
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

	/**
	 * True only when the ImageView holds a BitmapDrawable that has a bitmap, so an empty view or
	 * any other drawable type counts as no picture yet.
	 */
	private static boolean hasPicture(View view, int id)
	{
		ImageView image = (ImageView) view.findViewById(id);
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Native graphics let Robolectric decode the bitmaps and measure text, which the picture and
	 * visible-rectangle checks rely on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeShowsSpecialsPackagesNoticesAndHotWordsWithTheirPictures()
	{
		IndexActivity home = Run.home();
		Gallery special = (Gallery) home.findViewById(R.id.special_gallery);
		// Waits for the centred special's picture before counting, so the gallery has been filled
		// from the server.
		Run.until(() -> hasPicture(special.getSelectedView(), R.id.special_image));
		assertEquals(2, special.getCount());
		TextView name = (TextView) special.getSelectedView().findViewById(R.id.special_text);
		assertEquals("今日", name.getText().toString());
		Rect shown = new Rect();
		// The visible rectangle is read only once no layout is pending, so it reflects the final
		// positions rather than an earlier pass.
		Run.until(() -> !special.isLayoutRequested());
		assertTrue("the centred special's name shows whole", name.getGlobalVisibleRect(shown) && shown.height() >= name.getLineHeight());
		View page = ((Gallery) home.findViewById(R.id.cpGallery)).getSelectedView();
		// On the package page the first and third cells of the first line must have pictures,
		// while the fourth is expected hidden.
		assertTrue(hasPicture(page, R.id.cpGrid_line1_1) && hasPicture(page, R.id.cpGrid_line1_3));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.cpGrid_line1_4).getVisibility());

		// The search box is looked up through the decor view, so the whole window is searched.
		assertEquals("新闻", text(home.getWindow().getDecorView(), R.id.search_result_text));
		LinearLayout words = (LinearLayout) home.findViewById(R.id.wordLayout);
		assertEquals("音乐", ((TextView) words.getChildAt(2)).getText());

		ListView notices = (ListView) home.findViewById(R.id.noticeList);
		assertEquals(5, notices.getCount());
		assertEquals("新版客户端已发布", text(notices.getChildAt(0), R.id.notice_text));
		assertEquals("电影：归途", text(notices.getChildAt(1), R.id.notice_text));

		Run.tap(special.getSelectedView());
		SessionActivity session = Run.next(SessionActivity.class);
		assertEquals("今日热点", text(session.getWindow().getDecorView(), R.id.right_text_title));
		assertEquals(2, ((ListView) session.findViewById(R.id.demand_listview)).getCount());
	}

	/** A recommendation SMS as the phone's radio delivers it (GSM, UCS-2 text). */
	private static byte[] sms(String from, String body) throws Exception
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] text = body.getBytes("UTF-16BE");
		// The length byte counts the sender's digits, not the bytes the digits take below.
		pdu.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		// Digits are packed two per byte, the earlier digit in the low nibble, and an odd count
		// pads the last high nibble with 15; for the eleven digits of 13800000000, 1 and 3 give
		// 0x31 and the lone last 0 gives 0xF0.
		for (int i = 0; i < from.length(); i += 2)
		{
			int low = from.charAt(i) - '0', high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15;
			pdu.write(high << 4 | low);
		}
		// The last byte before the text is the body's length in bytes, two per UTF-16BE character
		// here.
		pdu.write(new byte[] { 0, 8, 0x62, 0x21, 0x61, 0x11, 0, 0, 0, (byte) text.length });
		pdu.write(text);
		return pdu.toByteArray();
	}

	@Test
	public void unreadSmsComesFirstYetTheNoticeRowOpensItsNotice() throws Exception
	{
		IndexActivity home = Run.home();
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		received.putExtra("pdus", new Object[] { sms("13800000000", "SM1:1;Ay;Hoff;Cmain;TsmsListenerID=m1;NonRecommend;") });
		home.sendBroadcast(received);
		// Putting the dialog off with the negative button leaves the message unread on home.
		Run.click(Run.dialog(), AlertDialog.BUTTON_NEGATIVE);

		ListView notices = (ListView) home.findViewById(R.id.noticeList);
		// Waits for a sixth row and for at least two laid-out row views, since the checks read
		// children 0 and 1.
		Run.until(() -> notices.getCount() == 6 && notices.getChildCount() > 1);
		assertEquals(home.getString(R.string.msg_box), text(notices.getChildAt(0), R.id.notice_title));
		assertEquals("电影：归途", text(notices.getChildAt(0), R.id.notice_text));

		// Row 1 is the first notice, pushed down by the message row; its extra must still point at
		// content position 0, not 1.
		notices.getChildAt(1).findViewById(R.id.notice_text).performClick();
		NoticeActivity notice = Run.next(NoticeActivity.class);
		CacheIndexParcelable shown = notice.getIntent().getParcelableExtra("intent_to_next_page");
		assertNotNull(shown);
		assertEquals(0, shown.getInfo().mustRemmenberInfo.get("contentPosition"));
	}
}
