package com.cmcc.mv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.StartActivity;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.standin.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the MV tests share: the content stand-in behind the program's proxy setting, the phone's
 * player, and running the main looper while the program's threads talk to the stand-in.
 */
public class Run
{
	public static ContentServer serve() throws Exception
	{
		fresh();
		ContentServer server = ContentServer.start(new File("stubs/content/catalogue.json"));
		GlobalSetting.CMCC_WAP_PROXY_HOST = "127.0.0.1";
		GlobalSetting.CMCC_WAP_PROXY_PORT = server.getPort();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
		return server;
	}

	/** Runs the main looper until the condition holds. */
	public static void until(BooleanSupplier done)
	{
		for (int i = 0; !done.getAsBoolean(); i++)
		{
			if (i == 300)
			{
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the program starts, started as Android would. */
	public static <T extends Activity> T next(Class<T> type)
	{
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName()))
		{
			throw new AssertionError("started " + started[0]);
		}
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The next intent an activity of the program starts. */
	public static Intent nextIntent(Activity from)
	{
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	private static Dialog seen = null;

	/** The next dialog that shows. */
	public static AlertDialog dialog()
	{
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != seen
				&& ShadowDialog.getLatestDialog().isShowing());
		seen = ShadowDialog.getLatestDialog();
		return (AlertDialog) seen;
	}

	public static void click(Dialog dialog, int button)
	{
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the program from its launcher and signs in: the home screen. */
	public static IndexActivity home()
	{
		Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup();
		return next(IndexActivity.class);
	}

	/** A finger's tap on the view, through its window (down, the program's messages, then up). */
	public static void tap(android.view.View view)
	{
		press(view, 0);
	}

	/**
	 * A finger held on the view past the long-press time, then lifted: the menu the long-press
	 * opened. It fails when the lift acts as a tap too (a dialog or a screen opens over the menu).
	 */
	public static AlertDialog longPress(android.view.View view)
	{
		Dialog menu = press(view, android.view.ViewConfiguration.getLongPressTimeout() + android.view.ViewConfiguration.getTapTimeout() + 100);
		int[] rounds = { 0 };
		until(() -> rounds[0]++ == 10); // what a tap starts (a request, a screen) has time to show
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		if (started != null || !(menu instanceof AlertDialog) || !menu.isShowing() || ShadowDialog.getLatestDialog() != menu)
		{
			throw new AssertionError("the lift after the long-press acted too: " + (started != null ? started : ShadowDialog.getLatestDialog()));
		}
		seen = menu;
		return (AlertDialog) menu;
	}

	/** Down, the program's messages while the finger is held, then up: the dialog on top before the lift. */
	private static Dialog press(android.view.View view, long held)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
		Dialog top = ShadowDialog.getLatestDialog();
		view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + held + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return top;
	}

	/**
	 * Back from the top screen to the one below, as Android would: the top one finishes, the
	 * result it set goes to the one below, which resumes.
	 */
	public static void back(Activity top, Activity below)
	{
		if (!top.isFinishing())
		{
			top.finish();
		}
		if (shadowOf(top).getResultIntent() != null)
		{
			shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		}
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(below);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row at this position of a list, once it shows. */
	public static View row(AbsListView list, int position)
	{
		until(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** Picks an item of the screen's options menu; it fails when the menu has no such item. */
	public static void menu(Activity activity, int itemId)
	{
		activity.openOptionsMenu();
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
		if (item == null)
		{
			throw new AssertionError("no menu item " + itemId + " on " + activity);
		}
		activity.onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under root that shows this text, once it shows. */
	public static TextView text(View root, String text)
	{
		TextView[] found = new TextView[1];
		until(() -> (found[0] = find(root, text)) != null);
		return found[0];
	}

	private static TextView find(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
		{
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * The program's process-wide state as a new process has it (tests share one process): not
	 * exiting, not running, not signed in, the upload user not checked yet.
	 */
	public static void fresh()
	{
		GlobalSetting.IS_EXITING = false;
		GlobalSetting.CLIENT_CURRENT_STATUS = 0;
		GlobalSetting.isLogin = false;
		GlobalSetting.USER_VALID_STATUS = null;
		MVApplication.getInstance().getController().getHttpController().clearHttpCache();
	}

	/** The dialog showing that is the one asked for (a request's waiting dialog may show first). */
	public static AlertDialog dialog(Predicate<AlertDialog> which)
	{
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& which.test((AlertDialog) ShadowDialog.getLatestDialog()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
