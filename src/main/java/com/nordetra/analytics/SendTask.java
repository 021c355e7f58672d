/*
 * Holds the arguments of one deferred upload that ClientAgent.sendData hands to TaskExecutor.
 * execute calls sendCachedData, which waits for the agent's lock, and its result is dropped.
 */
package com.nordetra.analytics;

import android.content.Context;

final class SendTask extends RunnableTask {
	private final int deviceType;
	private final String deviceId;
	private final Context context;
	private ClientAgent owner;

	SendTask(ClientAgent owner, int deviceType, String deviceId, Context context) {
		this.owner = owner;
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.context = context;
	}

	@Override
	public final void execute() {
		owner.sendCachedData(deviceType, deviceId, context);
	}

}
