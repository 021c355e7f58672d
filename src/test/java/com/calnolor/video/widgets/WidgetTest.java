/*
 * Tests the 2x4 home-screen widget. After addWidget it fetches the widget feed and shows three
 * titles and pictures per page, and the next and before buttons move by three items, wrapping
 * around the list. After repeated failed fetches it shows the net error. A tap on the error, an
 * item or search writes a target to widgetsnotify.txt and opens AppActivity. A config reload
 * broadcast makes the next pull use the new address. The clock is set to noon before each test.
 */
package com.calnolor.video.widgets;

import static com.calnolor.video.widgets.WidgetHost.addWidget;
import static com.calnolor.video.widgets.WidgetHost.click;
import static com.calnolor.video.widgets.WidgetHost.feeds;
import static com.calnolor.video.widgets.WidgetHost.run;
import static com.calnolor.video.widgets.WidgetHost.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.activity.AppActivity;
import com.calnolor.video.VenusConstEventString;
import com.calnolor.video.engine.VenusEngine;
import com.cmcc.mobilevideo.R;
import com.cmcc.standin.FeedServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics gives decoded bitmaps real pixels, so the pictures the widget shows can be
 * compared with the ones served.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.calnolor.video.widgets", shadows = WidgetHost.WidgetService.class)
public class WidgetTest
{
	@Before
	public void start() throws Exception
	{
		WidgetHost.start();
		WidgetHost.at(12);
	}

	@After
	public void stop()
	{
		feeds.stop();
	}

	private static String[] titles(int widget)
	{
		View view = view(widget);
		return new String[] {((TextView) view.findViewById(R.id.textitem1)).getText().toString(),
				((TextView) view.findViewById(R.id.textitem2)).getText().toString(),
				((TextView) view.findViewById(R.id.textitem3)).getText().toString()};
	}

	/** The colour in the middle of a picture. */
	private static int middle(Bitmap picture)
	{
		// Picture equality is judged by the centre pixel alone.
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
	}

	@Test
	public void addedWidgetShowsTheFeedWithPicturesAndPages() throws Exception
	{
		int widget = addWidget();
		run(Duration.ofSeconds(5));
		// One widgetData request serves the whole first 5 s.
		assertEquals(1, WidgetHost.asked("/widget/widgetData.jsp"));
		assertArrayEquals(new String[] {"城市交通新规解读", "周末足球赛事回顾", "热门电影预告"}, titles(widget));
		for (int i = 0; i < 3; i++)
		{
			ImageView image = view(widget).findViewById(new int[] {R.id.imageitem1, R.id.imageitem2, R.id.imageitem3}[i]);
			// Image slot i shows pic/w60(i+1).png from the feed server.
			try (InputStream served = new URL(feeds.base() + "pic/w60" + (i + 1) + ".png").openStream())
			{
				assertEquals(middle(BitmapFactory.decodeStream(served)), middle(((BitmapDrawable) image.getDrawable()).getBitmap()));
			}
		}

		// Next moves the start on by three and wraps. With five items, the page 1,2,3 becomes
		// 4,5,1, and before returns it to 1,2,3.
		click(widget, R.id.btn_next);
		assertArrayEquals(new String[] {"流行音乐排行", "晚间新闻直播", "城市交通新规解读"}, titles(widget));
		click(widget, R.id.btn_before);
		assertArrayEquals(new String[] {"城市交通新规解读", "周末足球赛事回顾", "热门电影预告"}, titles(widget));
	}

	@Test
	public void fourItemsPageBackAfterTwoPagesForward() throws Exception
	{
		feeds.stop();
		File four = File.createTempFile("feeds", ".json");
		Files.write(four.toPath(), ("{\"widget\":[{\"id\":\"601\",\"name\":\"a\",\"param\":\"detail/601\"},{\"id\":\"602\",\"name\":\"b\",\"param\":\"detail/602\"},"
				+ "{\"id\":\"603\",\"name\":\"c\",\"param\":\"detail/603\"},{\"id\":\"604\",\"name\":\"d\",\"param\":\"detail/604\"}]}").getBytes(StandardCharsets.UTF_8));
		feeds = FeedServer.start(four);
		// The address WidgetHost.start wrote names the stopped server's port, so WidgetWlanUrl is
		// pointed at the new server.
		WidgetHost.config("WidgetWlanUrl", feeds.base() + "widget/widgetData.jsp");
		int widget = addWidget();
		run(Duration.ofSeconds(5));
		assertArrayEquals(new String[] {"a", "b", "c"}, titles(widget));
		click(widget, R.id.btn_next);
		click(widget, R.id.btn_next);
		// With four items, the start goes 0, 3, then 6 mod 4 = 2, giving c,d,a. Before then gives
		// -1 mod 4 = 3, so d,a,b.
		assertArrayEquals(new String[] {"c", "d", "a"}, titles(widget));
		click(widget, R.id.btn_before);
		assertArrayEquals(new String[] {"d", "a", "b"}, titles(widget));
	}

	@Test
	public void failedFetchesShowTheNetErrorAndItsTapOpensTheProgram() throws Exception
	{
		// With the server stopped, every fetch fails.
		feeds.stop();
		int widget = addWidget();
		TextView content = view(widget).findViewById(R.id.waitwidgetscontent);
		// Straight after adding, the error is not shown yet.
		assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.widgets_neterror), content.getText().toString());
		// one fetch each 5 s while there is nothing to show; the third failure shows the error
		run(Duration.ofSeconds(15));
		content = view(widget).findViewById(R.id.waitwidgetscontent);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widgets_neterror), content.getText().toString());

		click(widget, R.id.waitwidgetscontent);
		// A tap on the error text writes "widgetWait" before AppActivity opens.
		assertEquals("widgetWait", WidgetHost.file("widgetsnotify.txt"));
		assertMainScreenOpens();
	}

	@Test
	public void itemAndSearchTapsOpenTheProgram() throws Exception
	{
		int widget = addWidget();
		run(Duration.ofSeconds(5));
		click(widget, R.id.textitem2);
		// Tapping an item writes that item's param, here the second item's.
		assertEquals("detail/602", WidgetHost.file("widgetsnotify.txt"));
		assertMainScreenOpens();
		click(widget, R.id.btn_search);
		assertEquals("widgetSearch", WidgetHost.file("widgetsnotify.txt"));
		assertMainScreenOpens();
	}

	private static void assertMainScreenOpens()
	{
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), main.getComponent().getClassName());
		// Building AppActivity with the tap's intent starts the engine, and that start call is the
		// one the check below reads.
		Robolectric.buildActivity(AppActivity.class, main).setup();
		assertArrayEquals(new String[] {"start", null, "0"}, VenusEngine.last("start"));
	}

	@Test
	public void configReloadGivesTheNextFetchItsAddress() throws Exception
	{
		addWidget();
		run(Duration.ofSeconds(5));
		WidgetHost.config("WidgetWlanUrl", feeds.base() + "widget2/widgetData.jsp");
		// The reload broadcast is delivered first, so the pull that follows uses the new address.
		// requests() waits for the fetch thread to finish before counting.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(VenusConstEventString.ACTION_WIDGET_CONFIG_INFO));
		shadowOf(Looper.getMainLooper()).idle();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(VenusConstEventString.WIDGETS_PULL_NET));
		shadowOf(Looper.getMainLooper()).idle();
		WidgetHost.requests();
		assertEquals(1, WidgetHost.asked("/widget2/widgetData.jsp"));
	}
}
