/*
 * Robolectric test of the floating player service. After a normal launch,
 * MediaView.startFloatWindow starts MyFloatViewActivity, which adds an overlay window holding a
 * MediaView, a title and buttons. The test taps and drags that window with dispatched MotionEvents
 * and moves the main looper's clock forward to check when the buttons hide. It then closes the
 * window, checks the return to the main screen, and checks that destroying the service removes the
 * window.
 */
package com.calnolor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnolor.Venus;
import com.calnolor.video.MediaView;
import com.calnolor.video.engine.VenusEngine;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MyFloatViewActivityTest
{
	@Test
	public void floatWindowShowsPausesMovesAndCloses()
	{
		Venus.start(Venus.launcher());
		// the engine opens the floating window for what it plays
		MediaView.startFloatWindow("Evening news");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Services started by the launch come first in the queue and are skipped.
		while (!started.getComponent().getClassName().equals(MyFloatViewActivity.class.getName()))
		{
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Robolectric does not run started services, so the test builds this one and delivers one
		// start command with start id 1.
		ServiceController<MyFloatViewActivity> service = Robolectric.buildService(MyFloatViewActivity.class, started).create().startCommand(0, 1);
		Venus.idle();
		// The service's window is the one added last.
		ViewGroup window = (ViewGroup) windows().get(windows().size() - 1);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
		assertTrue(window.getChildAt(0) instanceof MediaView);
		// Child 3 shows the title passed to startFloatWindow.
		assertEquals("Evening news", ((TextView) window.getChildAt(3)).getText().toString());

		View pausePlay = window.findViewById(101);
		tap(pausePlay, 0, 0);
		// Each tap on view 101 switches between pause and play, and each switch reaches the engine
		// as a media control with the arguments "" and "0".
		assertArrayEquals(new String[] {"nativemediaControl", "pause", "", "0"}, VenusEngine.last("nativemediaControl"));
		tap(pausePlay, 0, 0);
		assertArrayEquals(new String[] {"nativemediaControl", "play", "", "0"}, VenusEngine.last("nativemediaControl"));

		// the buttons hide 3 s after the window shows, and again 3 s after a touch shows them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 3 s after the window shows, the buttons are hidden.
		assertEquals(View.INVISIBLE, pausePlay.getVisibility());
		window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
		window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 90));
		window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 110, 90));
		Venus.idle();
		// The window moves by the finger's travel: (110 - 50, 90 - 50) = (60, 40), from a start at
		// 0, 0.
		assertEquals(60, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
		assertEquals(40, ((WindowManager.LayoutParams) window.getLayoutParams()).y);
		// The touch shows the buttons again and restarts their timer.
		assertEquals(View.VISIBLE, pausePlay.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
		assertEquals(View.VISIBLE, pausePlay.getVisibility());
		// The buttons hide between 2.9 s and 3.1 s after the touch: 100 ms from idle plus 2800 ms,
		// then 200 ms more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.INVISIBLE, pausePlay.getVisibility());

		// close: back to the main screen, and the window ends
		tap(window.findViewById(100), 0, 0);
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), main.getComponent().getClassName());
		// An activity started from a service needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(MyFloatViewActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Destroying the service must take its window out of the window manager.
		assertFalse(windows().contains(window));
	}

	private static List<View> windows()
	{
		// Robolectric's window manager shadow keeps the added views in the order they were added.
		ShadowWindowManagerImpl manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		return manager.getViews();
	}

	private static void tap(View view, int x, int y)
	{
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
	}

	private static MotionEvent event(int action, int x, int y)
	{
		// Coordinates are relative to the view the event is dispatched to, with meta state 0.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}
}
