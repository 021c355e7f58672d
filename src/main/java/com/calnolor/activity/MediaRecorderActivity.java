/*
 * Full-screen landscape camera recorder. The surface callbacks open the camera and run a 1280x720
 * preview. The start button unlocks the camera and configures a MediaRecorder that writes to a
 * timestamp-named file on external storage. The stop button releases the recorder, restarts the
 * preview, reports the file name to VenusActivity with event code 7, finishes, and asks
 * MyApplication to start the app activity. The camera, recorder and surface holder are shared
 * fields. Start does nothing until surfaceCreated has opened the camera.
 */
package com.calnolor.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class MediaRecorderActivity extends Activity implements
		SurfaceHolder.Callback, Camera.AutoFocusCallback {
	/**
	 * Non-null only from a start click until stop or surface destruction releases it.
	 */
	private MediaRecorder m_Mediarecorder;
	private SurfaceView m_Surfaceview;
	private SurfaceHolder m_SurfaceHolder;

	private Button m_BT_Start;
	private Button m_BT_Stop;

	// 设置输出格式和视频编码
	private int m_OutputFormat = E_OP_3GP;
	/**
	 * E_OP_3GP (1) and E_VE_264 (2) are passed straight to MediaRecorder, where 1 is
	 * OutputFormat.THREE_GPP and 2 is VideoEncoder.H264.
	 */
	private int m_VideoEncoder = E_VE_264;
	/**
	 * Default recording size is 320x240; setVideoScreenSize can change it before the next start.
	 */
	private int m_VideoScreen_Width = 320;
	private int m_VideoScreen_Height = 240;
	private String m_OutputFilePath = null;
	private String m_OutputFileName = null;

	private final static int E_OP_DEFAULT = 0;
	// 输出格式.3gp
	private final static int E_OP_3GP = 1;
	// 输出格式.mp4
	private final static int E_OP_MP4 = 2;

	private final static int E_VE_DEFAULT = 0;
	// 视频编码263
	private final static int E_VE_263 = 1;
	// 视频编码264
	private final static int E_VE_264 = 2;

	private android.hardware.Camera m_Camera = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// NoTitle!
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FullScreen!
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置Activity为横屏显示方式
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// A translucent window format lets the SurfaceView's preview layer show through the
		// window.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(VenusActivity.appContext.getResources().getIdentifier(
				"mediarecorder", "layout",
				VenusActivity.appContext.getPackageName()));
		init();

	}

	protected void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();

	}

	class TestVideoListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Without an opened camera this branch is skipped, so the click has no effect.
			if (v == m_BT_Start && m_Camera != null) {
				m_Mediarecorder = new MediaRecorder();// 创建mediaRecorder对象
				// Unlocking hands the camera to MediaRecorder; releaseRecorder locks it again
				// afterwards.
				m_Camera.unlock();
				m_Mediarecorder.setCamera(m_Camera);
				// 设置录制视频源为Camera(相机)
				m_Mediarecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				m_Mediarecorder  
						.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				// 设置录制完成后视频的封装格式THREE_GPP为3gp.MPEG_4为mp4
				m_Mediarecorder.setOutputFormat(m_OutputFormat);
				// 设置录制的视频编码h263 h264
				m_Mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				m_Mediarecorder.setVideoEncoder(m_VideoEncoder);

				// 设置视频录制的分辨率。必须放在设置编码和格式的后面，否则报错
				m_Mediarecorder
						.setVideoSize(m_VideoScreen_Width, m_VideoScreen_Height);
				// 设置录制的视频帧率。必须放在设置编码和格式的后面，否则报错
				m_Mediarecorder.setVideoFrameRate(15);

				// The output path is GetSDPath() plus "/" plus the MM-dd-hh-mm-ss name. With no
				// mounted storage it becomes "/" followed by the name.
				m_Mediarecorder.setOutputFile(m_OutputFilePath
						+ m_OutputFileName);
				m_Mediarecorder.setPreviewDisplay(m_SurfaceHolder.getSurface());
				// Failures are only printed. m_Mediarecorder stays assigned, so a later stop click
				// still releases it.
				try {
					// 准备、开始
					m_Mediarecorder.prepare();
					m_Mediarecorder.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			if (v == m_BT_Stop) {
				if (m_Mediarecorder != null) {
					releaseRecorder();
					// Once the recorder has returned the camera, the preview is restarted at
					// 1280x720 with autofocus, as in surfaceChanged.
					Camera.Parameters parameters = m_Camera.getParameters();
					parameters.setPreviewSize(1280, 720);
					m_Camera.setParameters(parameters);
					m_Camera.startPreview();
					m_Camera.autoFocus(MediaRecorderActivity.this);

					m_Mediarecorder = null;
				}
				// The file name is sent with event code 7 whether or not a recording was made.
				VenusActivity.getInstance().nativesendeventstring(7, m_OutputFileName);
				// 停止录制的同时结束本Activity
				MediaRecorderActivity.this.finish();
				MyApplication.startAppActivity(0);
			}
		}
	}

	/**
	 * MediaRecorder.stop throws a RuntimeException when no valid data was recorded. Catching it
	 * lets reset and release still run, and the camera is relocked for the activity's own use.
	 */
	private void releaseRecorder() {
		// 停止
		try {
			m_Mediarecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// 重置
		m_Mediarecorder.reset();
		// 释放
		m_Mediarecorder.release();

		if (m_Camera != null) {
			m_Camera.lock();
		}
	}

	private void init() {
		m_BT_Start = (Button) findViewById(VenusActivity.appContext
				.getResources().getIdentifier("start", "id",
						VenusActivity.appContext.getPackageName()));
		m_BT_Stop = (Button) findViewById(VenusActivity.appContext
				.getResources().getIdentifier("stop", "id",
						VenusActivity.appContext.getPackageName()));
		m_BT_Start.setOnClickListener(new TestVideoListener());
		m_BT_Stop.setOnClickListener(new TestVideoListener());

		m_Surfaceview = (SurfaceView) findViewById(VenusActivity.appContext
				.getResources().getIdentifier("surfaceview", "id",
						VenusActivity.appContext.getPackageName()));
		// 获得SurfaceView的SurfaceHolder
		m_SurfaceHolder = m_Surfaceview.getHolder();
		// 为SurfaceHolder添加一个回调监听器
		m_SurfaceHolder.addCallback(this);
		// 设置SurfaceView不缓存自己的 bitmap
		m_SurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		m_OutputFilePath = GetSDPath() + "/";
		Util.Trace("m_OutputFilePath =" + m_OutputFilePath);

		// The name holds month, day, hour, minute and second, with no year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-hh-mm-ss");
		String time = sdf.format(new Date(System.currentTimeMillis()));
		m_OutputFileName = time + ".3gp";
	}

	/**
	 * Values from 0 to 2 are accepted; anything outside that range leaves the current format
	 * unchanged.
	 */
	public void setOutputFormat(int nFormat) {
		if (nFormat < 0 || nFormat > E_OP_MP4) {

		} else {
			m_OutputFormat = nFormat;
		}
	}

	/**
	 * Same 0 to 2 range check as setOutputFormat.
	 */
	public void setVideoEncoder(int nEncoder) {
		if (nEncoder < 0 || nEncoder > E_VE_264) {
		}

		else {
			m_VideoEncoder = nEncoder;
		}
	}

	/**
	 * Width and height are stored unchecked and only take effect on the next start click.
	 */
	public void setVideoScreenSize(int nWidth, int nHeight) {

		m_VideoScreen_Width = nWidth;
		m_VideoScreen_Height = nHeight;

	}

	/**
	 * Returns the external storage root when it is mounted, otherwise an empty string.
	 */
	public String GetSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir != null ? sdDir.toString() : "";

	}

	/**
	 * The preview size is fixed at 1280x720, whatever width and height the surface reports.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		m_SurfaceHolder = holder;
		Util.Trace("====surfaceChanged, width=" + width + ",height=" + height);
		if (m_Camera != null) {
			Camera.Parameters parameters = m_Camera.getParameters();
			parameters.setPreviewSize(1280, 720);
			m_Camera.setParameters(parameters);
			m_Camera.startPreview();
			m_Camera.autoFocus(this);
		}
	}

	/**
	 * Camera.open() with no argument opens the first back-facing camera, and its preview is
	 * attached to this surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_SurfaceHolder = holder;
		Util.Trace("====surfaceCreated");
		try {
			// If open fails, m_Camera stays null and the error is only logged.
			m_Camera = android.hardware.Camera.open();
			m_Camera.setPreviewDisplay(m_SurfaceHolder);
		} catch (IOException ioe) {
			ioe.printStackTrace(System.out);
		} catch (RuntimeException exception) {
			exception.printStackTrace(System.out);

		}
	}

	/**
	 * The recorder is released before the camera because it holds the unlocked camera; both fields
	 * are then nulled so that later callbacks skip them.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_Surfaceview = null;
		m_SurfaceHolder = null;
		if (m_Mediarecorder != null) {
			releaseRecorder();
		}
		m_Mediarecorder = null;
		// 相机打开失败时m_Camera为null
		if (m_Camera != null) {
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null;
		}
	}

	/**
	 * The autofocus result is ignored.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// 当自动聚焦时执行该方法
	}
}
