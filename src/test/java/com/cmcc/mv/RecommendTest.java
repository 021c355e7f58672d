package com.cmcc.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.ui.activity.ContactActivity;
import com.cmcc.mv.ui.activity.MultiActivity;
import com.cmcc.mv.ui.activity.SessionActivity;
import com.cmcc.standin.ContentServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecommendTest
{
	private ContentServer server;

	/** The phone's contacts: three phone numbers, one of them not of the operator. */
	public static class Contacts extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Rows follow the caller's projection: number then name when the number column comes
			// first, otherwise name then number. For example, a projection of name and number
			// gives the row 张三, 138 0013 8000. The projection must have two columns, because
			// MatrixCursor rejects a row of another length.
			MatrixCursor phones = new MatrixCursor(projection);
			for (String[] contact : new String[][] { { "138 0013 8000", "张三" }, { "+8613912345678", "李四" },
					{ "130-1234-5678", "王五" } })
			{
				phones.addRow(ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[0]) ? contact
						: new String[] { contact[1], contact[0] });
			}
			return phones;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Before
	public void serve() throws Exception
	{
		server = Run.serve();
		// Queries on the contacts authority now go to Contacts instead of the phone's provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void stop()
	{
		server.stop();
	}

	/** The recommend dialog of a channel's first video, from its long-click menu. */
	private static AlertDialog recommend(ListView videos)
	{
		// Run.dialog waits for the long-click menu, then clickOnItem picks its third item. The
		// second Run.dialog skips that menu, since it only returns a dialog other than the one it
		// returned last.
		Run.row(videos, 0).performLongClick();
		shadowOf(Run.dialog()).clickOnItem(2);
		return Run.dialog();
	}

	@Test
	public void recommendToNumbersPickedFromContacts()
	{
		Run.text(Run.home().findViewById(R.id.noticeList), "今日热点").performClick();
		ListView channels = Run.next(SessionActivity.class).findViewById(R.id.demand_listview);
		channels.performItemClick(Run.row(channels, 0), 0, 0);
		MultiActivity channel = Run.next(MultiActivity.class);
		ListView videos = channel.findViewById(R.id.demand_listview);

		// no number, then no operator's number: nothing is sent
		AlertDialog recommend = recommend(videos);
		Run.click(recommend, AlertDialog.BUTTON_POSITIVE);
		assertEquals(channel.getString(R.string.phone_number_cannot_be_null), ShadowToast.getTextOfLatestToast());
		recommend = recommend(videos);
		((EditText) recommend.findViewById(R.id.number_text)).setText("13012345678");
		Run.click(recommend, AlertDialog.BUTTON_POSITIVE);
		assertEquals(channel.getString(R.string.wrong_phone_num), ShadowToast.getTextOfLatestToast());

		// picked from the contacts: the operator's numbers go to the server
		recommend = recommend(videos);
		recommend.findViewById(R.id.address).performClick();
		ContactActivity contacts = Run.next(ContactActivity.class);
		ListView list = contacts.findViewById(R.id.contact_list);
		for (int i = 0; i < 3; i++)
		{
			list.performItemClick(Run.row(list, i), i, i);
		}
		contacts.findViewById(R.id.contact_confirm).performClick();
		// Run.back finishes the contact screen and hands its result to the channel screen, which
		// is how the picked numbers reach the dialog's field.
		Run.back(contacts, channel);
		// Spaces and dashes are dropped from each number and the name follows in brackets, so 138
		// 0013 8000 becomes 13800138000[张三].
		assertEquals("13800138000[张三],+8613912345678[李四],13012345678[王五]",
				((EditText) recommend.findViewById(R.id.number_text)).getText().toString());
		Run.click(recommend, AlertDialog.BUTTON_POSITIVE);
		Run.until(() -> !server.recommended.isEmpty());
		// 13012345678 is left out, as in the refused case, and +86 is cut from 李四's number, so two
		// numbers go in one recommendation.
		assertEquals(Collections.singletonList("13800138000,13912345678"), server.recommended);
		Run.until(() -> channel.getString(R.string.recommend_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(recommend.isShowing());
		assertTrue(server.requests.contains("POST " + ContentServer.BASE + "recom.jsp?phones=13800138000,13912345678&id=v1"));
	}
}
