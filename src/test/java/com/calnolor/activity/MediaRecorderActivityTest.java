/*
 * Robolectric tests of MediaRecorderActivity. With a registered camera and surface callbacks
 * driven by hand, the start button must begin a 3GP H.264 recording. The stop button must release
 * it, send the file name to the engine and return to AppActivity. The recorder is read from its
 * private field by reflection so its shadow's state can be checked.
 */
package com.calnolor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnolor.Venus;
import com.calnolor.video.engine.VenusEngine;
import com.cmcc.mobilevideo.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MediaRecorderActivityTest
{
	@Test
	public void recordsToAFileAndTellsTheEngineItsName() throws Exception
	{
		AppActivity app = Venus.start(Venus.launcher());
		// the engine opens the recorder screen
		app.startActivity(new Intent(app, MediaRecorderActivity.class));
		// Under Robolectric, startActivity only records the intent; the test takes it back to
		// build the activity by hand.
		Intent open = shadowOf(app).getNextStartedActivity();
		Camera.CameraInfo back = new Camera.CameraInfo();
		// Registering camera 0 gives the activity a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, open).setup().get();
		SurfaceView surface = recorder.findViewById(R.id.surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder does not fire its callbacks, so the test plays the surface's creation
		// and a 1280x720 size.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 1280, 720);
		}

		recorder.findViewById(R.id.start).performClick();
		Field field = MediaRecorderActivity.class.getDeclaredField("m_Mediarecorder");
		field.setAccessible(true);
		MediaRecorder mediaRecorder = (MediaRecorder) field.get(recorder);
		ShadowMediaRecorder shadow = shadowOf(mediaRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(MediaRecorder.VideoSource.CAMERA, shadow.getVideoSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
		assertEquals(MediaRecorder.VideoEncoder.H264, shadow.getVideoEncoder());
		// The recording is 320 wide, whatever the 1280x720 surface size.
		assertEquals(320, shadow.getVideoWidth());
		String file = shadow.getOutputPath();
		// Output goes to the root of external storage, named from five two-digit fields joined by
		// dashes, with a .3gp ending.
		assertTrue(file, file.matches(Environment.getExternalStorageDirectory() + "/\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.3gp"));

		recorder.findViewById(R.id.stop).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		// The engine gets event 7 with the bare file name, without its folder.
		assertArrayEquals(new String[] {"nativesendeventstring", "7", file.substring(file.lastIndexOf('/') + 1)},
				VenusEngine.last("nativesendeventstring"));
		assertTrue(recorder.isFinishing());
		Intent back2 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), back2.getComponent().getClassName());
		// The intent back to the main screen carries ID 0.
		assertEquals(0, back2.getIntExtra("ID", -1));
	}

	@Test
	public void startWithoutACameraRecordsNothing() throws Exception
	{
		// the camera did not open: no surfaceCreated gave one
		MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class).setup().get();
		recorder.findViewById(R.id.start).performClick();
		Field field = MediaRecorderActivity.class.getDeclaredField("m_Mediarecorder");
		field.setAccessible(true);
		assertNull(field.get(recorder));
	}
}
