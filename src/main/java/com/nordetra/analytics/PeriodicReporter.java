/*
 * Runs forever on the thread that ClientAgent's constructor starts. Every 180 seconds it sends a
 * one-record type 15 report holding the current timestamp. It reaches the agent through
 * getInstance with null params, which returns the singleton created by then. An interrupt during
 * the sleep is only logged, and the loop then sends at once.
 */
package com.nordetra.analytics;

import android.content.Context;

import com.nordetra.analytics.util.DateUtil;
import com.nordetra.analytics.util.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PeriodicReporter implements Runnable {
	private Context context;

	public PeriodicReporter(Context context) {
		this.context = context;
	}

	public final void run() {
		do {
			FileCache.logInfo("statagent", "xreport wait");
			try {
				Thread.sleep(180000L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
				FileCache.logInfo("statagent",
						localInterruptedException.getLocalizedMessage());
			}
			FileCache.logInfo("statagent", "xreport send");
			ClientAgent instance = ClientAgent.getInstance(context, null);
			List datas = new ArrayList();
			Map info = new HashMap();
			String time = DateUtil.now();
			info.put("timestamp", time);
			datas.add(info);
			instance.sendData(1, SystemInfo.getDeviceId(context), 15, datas);
		} while (true);
	}
}
