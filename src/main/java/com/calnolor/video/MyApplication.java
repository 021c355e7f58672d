package com.calnolor.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calnolor.activity.AppActivity;
import com.cmcc.mobilevideo.MVApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Application of the app: the MV init (MVApplication), then the Venus init: the Venus files are
 * unpacked from the assets folder "venus" into appAbsPath, and applicationHandler opens the main
 * screen (AppActivity) on the main looper.
 */
public class MyApplication extends MVApplication {
	private static final String VENUS_ASSETS = "venus";

	private static MyApplication instance = null;

	// 应用数据目录, 以"/"结尾
	public static String appAbsPath = null;
	public static boolean bUnzipVenusFromApkSuccessful = false;
	/**
	 * what 0: open the main screen with the Bundle's "ID" and finish the launch activities added
	 * before; what 2: the widget opens the main screen (the click is in widgetsnotify.txt).
	 */
	public static Handler applicationHandler = null;

	private boolean bAppRunning = false;
	private final ArrayList<Activity> activityList = new ArrayList<Activity>();

	public MyApplication() {
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appAbsPath = getFilesDir().getParent() + "/";
		VenusActivity.appContext = this;
		applicationHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Util.Trace("applicationHandler what=" + msg.what);
				if (msg.what == 0) {
					startAppActivity(msg.getData().getInt("ID"));
					for (Activity activity : activityList) {
						activity.finish();
					}
					activityList.clear();
				} else if (msg.what == 2) {
					startAppActivity(0);
				}
			}
		};
		UnzipVenus();
	}

	// 把assets中的Venus文件解压到appAbsPath
	public void UnzipVenus() {
		try {
			copyAssets(getAssets(), VENUS_ASSETS, new File(appAbsPath));
			bUnzipVenusFromApkSuccessful = true;
		} catch (IOException e) {
			Util.Trace("UnzipVenus failed: " + e);
			bUnzipVenusFromApkSuccessful = false;
		}
	}

	private static void copyAssets(AssetManager assets, String path, File to) throws IOException {
		String[] names = assets.list(path);
		if (names != null && names.length > 0) {
			if (!to.isDirectory() && !to.mkdirs()) {
				throw new IOException("cannot make " + to);
			}
			for (String name : names) {
				copyAssets(assets, path + "/" + name, new File(to, name));
			}
			return;
		}
		to.getParentFile().mkdirs();
		InputStream in = assets.open(path);
		OutputStream out;
		try {
			out = new FileOutputStream(to);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static void startAppActivity(int id) {
		Intent intent = new Intent(instance, AppActivity.class);
		intent.putExtra("ID", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		instance.startActivity(intent);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public boolean getAppRunning() {
		return bAppRunning;
	}

	// AppActivity(引擎)启动和退出时设置
	public void setAppRunning(boolean running) {
		bAppRunning = running;
	}

	// 按名字取字符串资源
	public String getResString(String name) {
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}
}
