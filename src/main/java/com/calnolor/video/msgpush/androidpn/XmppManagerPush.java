package com.calnolor.video.msgpush.androidpn;

import android.content.SharedPreferences;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 推送的XMPP连接. NotificationService connects it with the host, port, user and password that
 * ServiceManager stores in "client_preferences" (XMPP_HOST, XMPP_PORT, XMPP_SET_USERNAME,
 * XMPP_SET_PASSWORD). A pushed message goes to MyPacketListener, and its body to DataProcess,
 * which fetches the detail it names and posts the notification; a connection that breaks is
 * opened again by ReconnectionThread.
 */
public class XmppManagerPush {
	private final NotificationService notificationService;
	private XMPPConnection connection = null;
	private Thread reconnection = null;

	private final PacketListener listener = new PacketListener() {
		private final MyPacketListener packetListener = new MyPacketListener();

		public void processPacket(Packet packet) {
			packetListener.processPacket(packet);
			String body = ((Message) packet).getBody();
			if (body != null) {
				DataProcess.getInstance().setContentId(body);
			}
		}
	};

	public XmppManagerPush(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	/** Connects and logs in, unless that is done already; true when logged in. */
	public synchronized boolean connect() {
		if (connection == null || !connection.isAuthenticated()) {
			SharedPreferences prefs = notificationService.getSharedPreferences();
			connection = XmppManager.open(prefs.getString("XMPP_HOST", null), prefs.getInt("XMPP_PORT", 5222),
					prefs.getString("XMPP_SET_USERNAME", null), prefs.getString("XMPP_SET_PASSWORD", null), listener,
					new Runnable() {
						public void run() {
							synchronized (XmppManagerPush.this) {
								reconnection = new ReconnectionThread(XmppManagerPush.this);
								reconnection.start();
							}
						}
					});
		}
		return connection != null;
	}

	public synchronized void disconnect() {
		if (reconnection != null) {
			reconnection.interrupt();
		}
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
