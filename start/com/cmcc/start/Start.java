/*
 * Runs the program under Robolectric for a fixed span of wall-clock time and records what it
 * shows. It first starts local servers and points the program's proxy, analytics, XMPP and feed
 * settings at them, then launches one activity. Each pass of the loop runs the main looper,
 * launches the activities the program started, and tears down the ones that finished, handing
 * results down the stack. It then takes pictures of new screens and dialogs and answers the
 * dialogs. The running list acts as the back stack: its last element is the top and the only one
 * resumed, and requestCodes holds each controller's request code.
 */
package com.cmcc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.activity.MyFloatViewActivity;
import com.calnolor.video.MyApplication;
import com.calnolor.video.msgpush.androidpn.DataProcess;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.standin.Collector;
import com.cmcc.standin.ContentServer;
import com.cmcc.standin.FeedServer;
import com.cmcc.standin.Renderer;
import com.nordetra.analytics.util.UploadClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the program under Robolectric as Android would: the launcher activity of the manifest,
 * then every activity the program asks for, with the main looper running. It points the
 * program's proxy setting at this machine, answers dialogs as told, and writes a PNG of each
 * screen and dialog and a log to target/start/.
 *
 * mvn -q test -Dtest=Start [-Dstart.launcher=class] [-Dstart.uri=link] [-Dstart.seconds=30]
 *     [-Dstart.answers=ok,cancel,item:2]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start
{
	/**
	 * Relative to the working directory; the log and every picture go here.
	 */
	private final File dir = new File("target/start");
	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * A value of -1 marks a plain start, and finished hands a result down only for codes of 0 or
	 * more.
	 */
	private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<ActivityController<? extends Activity>, Integer>();
	/**
	 * Used front first, one answer per new AlertDialog; "ok,cancel,item:2" gives three answers.
	 */
	private final List<String> answers = new ArrayList<String>();
	private PrintStream log;
	/**
	 * Prefixes each picture file so the files sort in the order they were taken.
	 */
	private int shot = 0;
	/**
	 * Compared by identity with the current top, so a screen gets a new picture only when a
	 * different activity or dialog appears.
	 */
	private Object lastScreen = null;
	private Dialog lastDialog = null;
	/**
	 * The float window instance already pictured, so each instance gets one picture.
	 */
	private Object floatShown = null;

	@Test
	public void start() throws Exception
	{
		dir.mkdirs();
		// Autoflush keeps the log complete even if the run stops abruptly.
		log = new PrintStream(new FileOutputStream(new File(dir, "start.log")), true, "UTF-8");
		ShadowLog.stream = log;
		String list = System.getProperty("start.answers", "");
		// The length check keeps an unset property from queuing one empty answer.
		if (list.length() > 0)
		{
			answers.addAll(Arrays.asList(list.split(",")));
		}
		ContentServer content = ContentServer.start(new File("stubs/content/catalogue.json"));
		GlobalSetting.CMCC_WAP_PROXY_HOST = "127.0.0.1";
		// Set before any activity starts, so the program's first requests already go to the
		// content server.
		GlobalSetting.CMCC_WAP_PROXY_PORT = content.getPort();
		// the phone's player plays every stream, a minute long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
		say("proxy " + GlobalSetting.CMCC_WAP_PROXY_HOST + ":" + GlobalSetting.CMCC_WAP_PROXY_PORT);
		// a DLNA renderer, found by the program's UPnP control on this machine's loopback; Android binds declared services
		Renderer renderer = Renderer.start("Renderer");
		System.setProperty("robolectric.bindRealServices", "true");
		Collector collector = Collector.start();
		UploadClient.uploadUrl = collector.url(Collector.PATH + "?op=save");
		Engine.collector = collector.url("");
		say("analytics " + UploadClient.uploadUrl);
		say("xmpp " + Xmpp.HOST + ":" + Xmpp.start("venus", "venus", "friend", "friend"));
		// the Venus feeds (widget, notices, community, push details): the unpacked bundle's addresses and the gateway proxy setting
		FeedServer feeds = FeedServer.start(new File("stubs/feeds/feeds.json"));
		DataProcess.PROXY_HOST = "127.0.0.1";
		DataProcess.PROXY_PORT = feeds.getPort();
		// Each file is rewritten in place; a file without the 8091 address is written back
		// unchanged, and a missing file throws.
		for (String name : new String[] {"module/widgetcfg.xml", "widgetConfig.xml"})
		{
			Path file = Paths.get(MyApplication.appAbsPath, name);
			Files.write(file, new String(Files.readAllBytes(file), "UTF-8").replace("http://127.0.0.1:8091", "http://127.0.0.1:" + feeds.getPort()).getBytes("UTF-8"));
		}
		say("feeds " + feeds.getPort());

		String uri = System.getProperty("start.uri");
		// With start.uri set, a VIEW intent in the BROWSABLE category matches deep-link filters;
		// otherwise MAIN in the LAUNCHER category is used.
		Intent launcher = uri != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
				: new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String wanted = System.getProperty("start.launcher", "com.cmcc.mobilevideo.StartActivity");
		// Only the match named by start.launcher gets the component, however many activities
		// answer the intent.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
		{
			if (info.activityInfo.name.equals(wanted))
			{
				launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			}
		}
		if (launcher.getComponent() == null)
		{
			// a screen no launcher names: the host starts it by explicit Intent
			launcher = new Intent().setClassName(RuntimeEnvironment.getApplication(), wanted);
		}
		// A request code of -1 because the first screen has no caller to take a result.
		launch(launcher, -1);

		// For example, start.seconds=30 sets the deadline 30000 ms ahead.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
		while (System.currentTimeMillis() < end)
		{
			// Advances Robolectric's clock by 100 ms and runs the tasks that fall due; the real
			// sleep gives the servers' threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			Intent next;
			// Drains every start queued during this pass before anything is pictured.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			{
				// the same start as asked by an activity, with its request code
				IntentForResult asked = running.isEmpty() ? null
						: shadowOf(running.get(running.size() - 1).get()).getNextStartedActivityForResult();
				// When the top started the activity without a result, asked is null and the new
				// screen gets -1.
				launch(next, asked == null ? -1 : asked.requestCode);
			}
			// Iterates over a copy because finished removes from running.
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(running))
			{
				if (c.get().isFinishing())
				{
					finished(c);
				}
			}
			// Comes after the launches and teardowns so the picture shows the current top.
			look();
			Engine.step();
			Services.step();
			floatWindow();
		}
		content.stop();
		renderer.stop();
		collector.stop();
		Xmpp.stop();
		say("feeds asked " + feeds.requests);
		feeds.stop();
		say("end");
	}

	private void launch(Intent intent, int requestCode) throws Exception
	{
		// An implicit intent that names no class of this program cannot be built here.
		if (intent.getComponent() == null)
		{
			// another app's screen: a phone would leave this program for it
			say("outside " + intent);
			return;
		}
		// asSubclass throws if the named class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		say("start " + cls.getName() + " " + intent.getExtras());
		if (!running.isEmpty())
		{
			// The covered screen is paused and stopped, as a device does when a new screen goes
			// over it.
			running.get(running.size() - 1).pause().stop();
		}
		// setup takes the activity through create, start, resume and becoming visible, so its
		// window exists for the next line.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		running.add(c);
		requestCodes.put(c, requestCode);
		surfaces(c.get().getWindow().getDecorView(), true);
	}

	/** A picture of the floating video window, once the program has it running. */
	private void floatWindow() throws Exception
	{
		MyFloatViewActivity service = Services.get(MyFloatViewActivity.class);
		// Identity with floatShown keeps one picture per instance.
		if (service == null || service == floatShown)
		{
			return;
		}
		floatShown = service;
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The view added last to the window manager is taken as the float window.
		png(windows.getViews().get(windows.getViews().size() - 1), "MyFloatViewActivity");
	}

	/** Android destroys a finished activity, gives its result to the one below and resumes that. */
	private void finished(ActivityController<? extends Activity> c)
	{
		say("finished " + c.get().getClass().getName());
		// Surfaces are destroyed while the views are still alive, before destroy runs.
		surfaces(c.get().getWindow().getDecorView(), false);
		int index = running.indexOf(c);
		c.pause().stop().destroy();
		running.remove(c);
		// The index is taken before removal, so c was the top exactly when it equals the new size;
		// with three screens and c at index 2, the size becomes 2 and index 1 resumes. A finished
		// screen from the middle resumes nothing.
		if (index == running.size() && index > 0)
		{
			ActivityController<? extends Activity> below = running.get(index - 1);
			// Skipped for -1, so plain starts deliver no onActivityResult.
			if (requestCodes.get(c) >= 0)
			{
				shadowOf(below.get()).callOnActivityResult(requestCodes.get(c), shadowOf(c.get()).getResultCode(),
						shadowOf(c.get()).getResultIntent());
			}
			below.restart().resume();
		}
	}

	/** Android makes the surfaces of a window when it shows, and takes them away when it goes. */
	private static void surfaces(View view, boolean made)
	{
		// A SurfaceView's children are not searched; any other ViewGroup is searched to every
		// depth.
		if (view instanceof SurfaceView)
		{
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())
			{
				if (made)
				{
					callback.surfaceCreated(holder);
				}
				else
				{
					callback.surfaceDestroyed(holder);
				}
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				surfaces(((ViewGroup) view).getChildAt(i), made);
			}
		}
	}

	/** Takes a picture when the screen or the dialog on top changed, then answers the dialog. */
	private void look() throws Exception
	{
		if (running.isEmpty())
		{
			return;
		}
		Activity top = running.get(running.size() - 1).get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; it then counts as no dialog, so its
		// dismissal shows as a change.
		if (dialog != null && !dialog.isShowing())
		{
			dialog = null;
		}
		if (top != lastScreen || dialog != lastDialog)
		{
			// Lets half a second of posted work run so the new screen draws its content before the
			// picture.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			lastScreen = top;
			lastDialog = dialog;
			png(top.getWindow().getDecorView(), top.getClass().getSimpleName());
			if (dialog != null)
			{
				png(dialog.getWindow().getDecorView(), top.getClass().getSimpleName() + "-dialog");
				answer(dialog);
			}
		}
	}

	private void answer(Dialog dialog)
	{
		// A dialog that is not an AlertDialog uses up no answer.
		if (answers.isEmpty() || !(dialog instanceof AlertDialog))
		{
			return;
		}
		String a = answers.remove(0);
		say("answer " + a);
		AlertDialog alert = (AlertDialog) dialog;
		if (a.startsWith("item:"))
		{
			// "item:2" gives substring "2" and clicks item index 2; a non-number throws
			// NumberFormatException.
			shadowOf(alert).clickOnItem(Integer.parseInt(a.substring(5)));
		}
		else
		{
			// Any answer other than "ok", such as "cancel", presses the negative button.
			alert.getButton("ok".equals(a) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		}
	}

	private void png(View view, String name) throws Exception
	{
		// A view that was never laid out gets measured at exactly 720 wide and at most 1280 tall.
		if (view.getWidth() == 0)
		{
			view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// The sizes are kept at 1 or more, because createBitmap refuses a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The third picture, of StartActivity, becomes 03-StartActivity.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		say("screen " + file);
	}

	private void say(String line)
	{
		log.println("[start] " + line);
		System.out.println("[start] " + line);
	}
}
