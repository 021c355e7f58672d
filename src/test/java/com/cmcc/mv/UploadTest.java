package com.cmcc.mv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.UploadItem;
import com.cmcc.mv.cs.port.IUpload;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.MyFileManagerActivity;
import com.cmcc.mv.ui.activity.UploadActivity;
import com.cmcc.standin.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UploadTest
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

	private static String text(ListView list, int row, int id)
	{
		// Reads a text view from the list's child at that row, so only rows currently laid out as
		// children can be read.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static UploadItem item(String name)
	{
		// Scans every item the application's upload controller holds and returns the first one
		// with that display name, or null if none has it.
		for (UploadItem item : MVApplication.getInstance().getController().getUploadController().getAllUploadItems())
		{
			if (name.equals(item.mShowName))
			{
				return item;
			}
		}
		return null;
	}

	@Test
	public void registerPickUploadInBlocksPauseAndResumeFromTheLastPosition() throws Exception
	{
		byte[] clip = new byte[150000];
		// The fixed seed gives the same 150000 bytes on every run; the final array check compares
		// the server's copy against them.
		new Random(6).nextBytes(clip);
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		movies.mkdirs();
		File file = new File(movies, "clip.3gp");
		Files.write(file.toPath(), clip);
		// A second file sits beside the clip, so the later wait can check that the file manager
		// lists only the clip in Movies.
		Files.write(new File(movies, "notes.txt").toPath(), new byte[10]);
		// Cleared before the home screen starts; the upload menu item then brings up the register
		// dialog that the next lines fill in.
		GlobalSetting.USER_VALID_STATUS = null;

		IndexActivity home = Run.home();
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_myupload_id));
		AlertDialog register = Run.dialog();
		((EditText) register.findViewById(R.id.reg_et)).setText("viewer");
		Run.click(register, AlertDialog.BUTTON_POSITIVE);
		UploadActivity upload = Run.next(UploadActivity.class);
		assertEquals(upload.getString(R.string.uploadregsuccess), ShadowToast.getTextOfLatestToast());

		upload.findViewById(R.id.browse).performClick();
		MyFileManagerActivity files = Run.next(MyFileManagerActivity.class);
		ListView names = (ListView) files.findViewById(R.id.file_list);
		Run.until(() -> names.getChildCount() > 0);
		// Finds the Movies row by its name rather than by its position in the listing.
		for (int i = 0; i < names.getChildCount(); i++)
		{
			if (text(names, i, R.id.file_list_adapter_name).equals("Movies"))
			{
				shadowOf(names).performItemClick(i);
			}
		}
		Run.until(() -> names.getChildCount() == 1 && text(names, 0, R.id.file_list_adapter_name).equals("clip.3gp"));
		shadowOf(names).performItemClick(0);
		// Robolectric does not hand a finished activity's result back on its own. The file
		// manager's result code and intent are therefore delivered to the upload screen by hand,
		// and the screen is then resumed as it would be on return.
		shadowOf(upload).receiveResult(files.getIntent(), shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(upload);
		assertEquals(file.getPath(), ((EditText) upload.findViewById(R.id.path)).getText().toString());
		((EditText) upload.findViewById(R.id.upload_video_name)).setText("My clip");
		((EditText) upload.findViewById(R.id.video_info)).setText("A short clip");

		// With the hold at 61440 bytes, progress stops at 61440 of 150000, which is 40.96%, shown
		// as 40%.
		server.hold(61440);
		upload.findViewById(R.id.content_backpage).performClick();
		ListView rows = (ListView) upload.findViewById(R.id.upload_detail);
		Run.until(() -> rows.getChildCount() == 1 && text(rows, 0, R.id.upload_progress).equals("40%"));
		assertEquals("My clip", text(rows, 0, R.id.upload_name));
		rows.getChildAt(0).findViewById(R.id.upload_icon).performClick();
		Run.dialog();
		// The hold is released while the pause dialog is up. Once the item's status reaches 3, the
		// server holds 122880 bytes, which is two blocks of 61440.
		server.hold(-1);
		Run.until(() -> item("My clip").mStatus == 3);
		assertEquals(122880, server.uploaded(file.getPath()).length);

		rows.getChildAt(0).findViewById(R.id.upload_icon).performClick();
		Run.until(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.upload_finish_name) != null);
		assertEquals("My clip", text(rows, 0, R.id.upload_finish_name));
		assertArrayEquals(clip, server.uploaded(file.getPath()));
		// The last two requests show the resume: first the last-position query, then the upload of
		// the remaining 27120 bytes, from 122880 to 150000.
		String resumed = server.requests.get(server.requests.size() - 1);
		assertTrue(resumed, resumed.contains("UGC_FileUpload.html?UP_ID=") && resumed.contains("&P_START=122880&P_END=150000"));
		assertTrue(server.requests.get(server.requests.size() - 2).contains("UGC_GetLastUploadPos.html?UP_ID="));
		Run.longPress(rows.getChildAt(0)).cancel();

		// the clip again under the same title, from another folder: it is uploaded already
		File copy = new File(Environment.getExternalStorageDirectory(), "clip.3gp");
		Files.write(copy.toPath(), clip);
		upload.findViewById(R.id.upload_radio_will).performClick();
		((EditText) upload.findViewById(R.id.path)).setText(copy.getPath());
		((EditText) upload.findViewById(R.id.upload_video_name)).setText("My clip");
		// The toast count is taken first, so the wait below ends only on a new toast.
		int toasts = ShadowToast.shownToastCount();
		upload.findViewById(R.id.content_backpage).performClick();
		Run.until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(upload.getString(R.string.tt_01), ShadowToast.getTextOfLatestToast());
		// An empty list shows that the rejected upload added no task and that the earlier one is
		// no longer listed.
		assertTrue(MVApplication.getInstance().getController().getUploadController().getAllUploadItems().isEmpty());
	}

	@Test
	public void anUploadWhoseFileIsGoneFails()
	{
		UploadItem gone = new UploadItem();
		gone.mShowName = "Gone";
		gone.mUploadFilePath = new File(Environment.getExternalStorageDirectory(), "gone.3gp").getPath();
		gone.mStatus = 5;
		IUpload uploads = MVApplication.getInstance().getController().getUploadController();
		uploads.createTask(gone);
		// three retries, then failed
		Run.until(() -> gone.failTimes == 4);
		// After the failures the status is 2; the task is then deleted from the application's
		// shared controller.
		assertEquals(2, gone.mStatus);
		uploads.delTask(gone, 0);
	}
}
