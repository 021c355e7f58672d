/*
 * Checks that the push connection follows the network: losing the active network closes the server
 * session, and either a Wi-Fi connectivity broadcast or a data-connected callback on the telephony
 * listener opens it again. Every step waits on Xmpp.sessions, because the service connects and
 * disconnects on its own threads. signedIn is shared with PushTest to wait for the client's
 * authenticated state instead of the server's session count.
 */
package com.calnolor.video.msgpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calnolor.Venus;
import com.calnolor.video.msgpush.androidpn.NotificationService;
import com.cmcc.start.Services;
import com.cmcc.start.Xmpp;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest
{
	@Test
	public void logsInAgainWhenTheNetworkReturns() throws Exception
	{
		Xmpp.start("push", "secret");
		Venus.start(Venus.launcher());
		Venus.call("Msgpush", "login", "[\"push\",\"secret\"]", "1");
		Venus.call("Msgpush", "start", "[]", "2");
		Services.until(() -> Xmpp.sessions("push") == 1);

		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// A null active network is how the receiver is told there is no connection.
		shadowOf(network).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Services.until(() -> Xmpp.sessions("push") == 0);
		shadowOf(network).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Services.until(() -> Xmpp.sessions("push") == 1);

		shadowOf(network).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Services.until(() -> Xmpp.sessions("push") == 0);
		// Takes the telephony manager from the running NotificationService so its registered
		// phone-state listener can be called directly.
		TelephonyManager phone = (TelephonyManager) Services.get(NotificationService.class).getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		// Waits for sign-in, not the session count, which reaches 1 before authentication
		// completes.
		Services.until(ReconnectTest::signedIn);
		assertEquals(1, Xmpp.sessions("push"));

		// a connection that breaks is opened again after ReconnectionThread's first wait (10 s)
		Xmpp.drop("push");
		// Both waits are needed: the first proves the drop was seen, the second that the
		// connection came back.
		Services.until(() -> Xmpp.sessions("push") == 0);
		Services.until(() -> Xmpp.sessions("push") == 1);
	}

	/** The program's push connection has signed in (the server's session is there before that). */
	static boolean signedIn()
	{
		NotificationService service = Services.get(NotificationService.class);
		// connection is read by reflection from the service's XMPP manager; before the service
		// exists the answer is false rather than an exception.
		XMPPConnection connection = service == null ? null : ReflectionHelpers.getField(service.getXmppManager(), "connection");
		return connection != null && connection.isAuthenticated();
	}
}
