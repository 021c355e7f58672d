package com.calnolor.video;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import com.calnolor.activity.MyFloatViewActivity;
import com.calnolor.video.engine.VenusEngine;

/**
 * 悬浮窗的视频画面: the surface the engine draws the video in while it plays in the floating
 * window (MyFloatViewActivity). The engine opens that window with startFloatWindow; pause and
 * play go back to the engine through nativemediaControl.
 */
public class MediaView extends SurfaceView {
	public MediaView(Context context) {
		super(context);
	}

	// 引擎打开悬浮窗, 标题为当前的节目名
	public static void startFloatWindow(String title) {
		Context context = VenusActivity.appContext;
		context.startService(new Intent(context, MyFloatViewActivity.class).putExtra("title", title));
	}

	// 悬浮窗的大小: 引擎按这个大小画视频
	public void serviceRun(int w, int h) {
		getHolder().setFixedSize(w, h);
	}

	public boolean nativemediaControl(String cmd, String arg, int n) {
		return VenusEngine.nativemediaControl(cmd, arg, n);
	}

	// 关闭悬浮窗
	public void endFloatWindow() {
		getContext().stopService(new Intent(getContext(), MyFloatViewActivity.class));
	}
}
