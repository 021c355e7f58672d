package com.cmcc.start;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone the program runs on under Robolectric has its SD card in when it boots, before the
 * application starts.
 */
public class Device implements TestEnvironmentLifecyclePlugin
{
	@Override
	public void onSetupApplicationState()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
