/*
 * Reacts to connectivity-change broadcasts by asking ConnectivityManager for the active network,
 * then connecting or disconnecting the push client of the service that built this receiver.
 * ServiceManager.xmppType picks the path: 0 drives the NotificationService and 1 drives the
 * ImService. Each receiver holds only one of the two services, so the other branch is skipped by
 * its null check.
 */
package com.calnolor.video.msgpush.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnolor.video.Util;

/**
 * Broadcast receiver to handle changes in network connectivity.
 */

public class ConnectivityReceiver extends BroadcastReceiver {
	private ImService imService;
	private NotificationService notificationService;

	public ConnectivityReceiver(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	public ConnectivityReceiver(ImService imService) {
		this.imService = imService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			intent.getAction();

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network means there is no network at all and triggers disconnect; a
			// network that exists but is not yet connected is only logged and changes nothing.
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				Util.Trace("Network Type  = " + activeNetInfo.getTypeName());
				Util.Trace("Network State = " + activeNetInfo.getState());

				if (activeNetInfo.isConnected()) {
					Util.Trace("ConnectivityReceive Network connected");
					if (ServiceManager.xmppType == 0
							&& notificationService != null)
						notificationService.connect();

					if (ServiceManager.xmppType == 1 && imService != null)
						imService.connect();

				}

			} else {
				Util.Trace("ConnectivityReceive Network unavailable");

				if (ServiceManager.xmppType == 0
						&& notificationService != null)
					notificationService.disconnect();

				if (ServiceManager.xmppType == 1 && imService != null)
					imService.disconnect();
			}
		}
	}
}
