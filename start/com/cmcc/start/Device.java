package com.cmcc.start;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone the program runs on under Robolectric has its SD card in when it boots, before the
 * application starts, with 2 GB free on it and on the phone.
 */
public class Device implements TestEnvironmentLifecyclePlugin
{
	@Override
	public void onSetupApplicationState()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
	}
}
