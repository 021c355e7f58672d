/*
 * Tests SysPlayerObserver, the bridge between the engine and the system media player, using
 * Robolectric's shadow MediaPlayer. The first test takes one generated wave clip through every
 * stage: init, surface creation, open, playback, pause, seek, volume, end of clip and release. It
 * checks the status code and the recorded engine calls at each stage. The second test checks the
 * ERROR status for three cases: a refused player type, a file that cannot be opened, and a failure
 * partway through playback. Shadow media info registered for each data source sets a clip's
 * duration and any scheduled error.
 */
package com.calnolor.video.sysPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnolor.Venus;
import com.calnolor.activity.AppActivity;
import com.calnolor.video.MyApplication;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.engine.VenusEngine;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SysPlayerTest
{
	/**
	 * These are the codes GetStatus reports once a clip is open. Before that, it reports -1 with
	 * no observer and 0 once InitObserver has accepted one.
	 */
	private static final int BUFFERING = 1, PLAYING = 2, PAUSED = 3, FINISHED = 4, ERROR = 5;

	@Test
	public void theEnginePlaysALocalFile() throws Exception
	{
		AppActivity app = Venus.start(Venus.launcher());
		String clip = wav(3);
		// MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, so GetTotalTime
		// reports 3 seconds and the prepare completes on the first idle.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// A one-element array lets the listener lambda keep the shadow of the player the observer
		// creates, so its volume can be read further down.
		final ShadowMediaPlayer[] made = {null};
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = shadow);

		// the engine asks for its player, as AppActivity made it
		SysPlayerObserver sys = SysPlayerObserver.getInstance(VenusActivity.getInstance());
		assertEquals(-1, sys.GetStatus());
		// Accepting "sys" also reports the player type to the engine through
		// javaSetMediaplayerType, which VenusEngine.last records.
		assertTrue(sys.InitObserver("sys"));
		assertArrayEquals(new String[] {"javaSetMediaplayerType", "9"}, VenusEngine.last("javaSetMediaplayerType"));
		assertEquals(0, sys.GetStatus());

		assertTrue(sys.Create(10, 20, 320, 240));
		ViewGroup content = app.findViewById(android.R.id.content);
		// Create adds the surface as the last child of the content view, with margins and size
		// taken from its x, y, width and height arguments.
		SurfaceView surface = (SurfaceView) content.getChildAt(content.getChildCount() - 1);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) surface.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 320, 240}, new int[] {place.leftMargin, place.topMargin, place.width, place.height});

		// Open returns before the player is prepared, so the status reads BUFFERING until
		// Venus.idle runs the prepared callback and it becomes PLAYING.
		assertTrue(sys.Open(clip, 1, 1));
		assertEquals(BUFFERING, sys.GetStatus());
		Venus.idle();
		assertEquals(PLAYING, sys.GetStatus());
		assertEquals(3, sys.GetTotalTime());
		assertEquals(1, sys.GetCurTime());
		assertEquals(100, sys.GetBufferPercent());

		// Seeking while paused only shows its new position after idle delivers the seek
		// completion. Play then resumes from 2 s.
		assertTrue(sys.Pause());
		assertEquals(PAUSED, sys.GetStatus());
		assertTrue(sys.Seek(2));
		Venus.idle();
		assertEquals(2, sys.GetCurTime());
		assertTrue(sys.Play());
		assertEquals(PLAYING, sys.GetStatus());

		// SetVolume takes a value from 0 to 100 and returns what it set. The player receives it
		// scaled to the 0..1 range, so 40 becomes 0.4f.
		assertEquals(40, sys.SetVolume(40));
		assertEquals(40, sys.GetVolume());
		assertEquals(0.4f, made[0].getLeftVolume(), 0.001f);

		// Playback resumed at 2 s of a 3 s clip, so 1100 ms of looper time passes the end and the
		// completion callback sets FINISHED.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(FINISHED, sys.GetStatus());

		// Release removes the surface from the view tree and returns the status to 0. Only
		// DeInitObserver takes it back to -1.
		assertTrue(sys.Release());
		assertNull(surface.getParent());
		assertEquals(0, sys.GetStatus());
		sys.DeInitObserver();
		assertEquals(-1, sys.GetStatus());
	}

	@Test
	public void whatCannotPlayIsAnError() throws Exception
	{
		Venus.start(Venus.launcher());
		SysPlayerObserver sys = SysPlayerObserver.getInstance(VenusActivity.getInstance());
		// Any type other than "sys" is refused and leaves the observer uninitialized at -1.
		assertFalse(sys.InitObserver("other"));
		assertEquals(-1, sys.GetStatus());
		assertTrue(sys.InitObserver("sys"));
		sys.Create(0, 0, 320, 240);

		// nothing open yet
		assertFalse(sys.Play());
		// With no clip open, both Play and Seek return false.
		assertFalse(sys.Seek(5));
		String missing = MyApplication.appAbsPath + "missing.wav";
		// The shadow throws this IOException when the data source is set. Open therefore fails and
		// the status becomes ERROR.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
		assertFalse(sys.Open(missing, 0, 1));
		assertEquals(ERROR, sys.GetStatus());

		// a file that breaks while it plays
		String clip = wav(3);
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
		// The shadow raises an error 500 ms into playback. The 600 ms idle below passes that
		// point, so the status turns ERROR and Pause is then refused.
		info.scheduleErrorAtOffset(500, 1, -1004);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), info);
		assertTrue(sys.Open(clip, 0, 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ERROR, sys.GetStatus());
		assertFalse(sys.Pause());
		sys.DeInitObserver();
	}

	/** A real wave file, seconds of a 440 Hz tone, 8 kHz 16-bit mono. */
	static String wav(int seconds) throws IOException
	{
		// Every call writes the same clip.wav under appAbsPath, replacing the clip from the
		// previous call.
		File file = new File(MyApplication.appAbsPath, "clip.wav");
		// The rate is 8000 samples per second at 2 bytes each: 3 seconds gives 24000 samples and
		// 48000 data bytes.
		int samples = 8000 * seconds;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("RIFF");
		// WAVE header fields are little-endian but DataOutputStream writes big-endian, hence
		// reverseBytes. The RIFF size is 36 plus the data bytes, so 48036 for 3 s.
		out.writeInt(Integer.reverseBytes(36 + samples * 2));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		// A format tag of 1 means PCM, followed by a channel count of 1.
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(8000));
		// The byte rate is 8000 samples times 2 bytes, which is 16000. It is followed by a block
		// align of 2 and 16 bits per sample.
		out.writeInt(Integer.reverseBytes(16000));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(samples * 2));
		for (int i = 0; i < samples; i++)
		{
			// Peaks of 8000 stay well inside the signed 16-bit range, so the cast to short never
			// wraps.
			out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000))));
		}
		out.close();
		return file.getAbsolutePath();
	}
}
