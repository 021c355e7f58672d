package com.calnolor.video.msgpush.androidpn;

import android.content.SharedPreferences;

import com.calnolor.video.Util;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

/**
 * IM的XMPP连接. ImService connects it with the host, port, user and password that ServiceManager
 * stores in "client_preferences" (XMPP_HOST_IM, XMPP_PORT, XMPP_SET_USERNAME_IM,
 * XMPP_SET_PASSWORD_IM); MyImPacketListener gets the messages, and a connection that breaks is
 * opened again by ReconnectionThread. There is one connection for all managers, so the one that
 * XmppIm holds creates chats and sends on the connection that the service opened.
 */
public class XmppManager {
	private static XMPPConnection connection = null;
	private static Thread reconnection = null;

	private ImService imService = null;
	private Chat chat = null;

	public XmppManager() {
	}

	public XmppManager(ImService imService) {
		this.imService = imService;
	}

	public static XMPPConnection getConnection() {
		return connection;
	}

	/** Connects and logs in, unless that is done already; true when logged in. */
	public boolean connect() {
		synchronized (XmppManager.class) {
			if (connection == null || !connection.isAuthenticated()) {
				SharedPreferences prefs = imService.getSharedPreferences();
				connection = open(prefs.getString("XMPP_HOST_IM", null), prefs.getInt("XMPP_PORT", 5222),
						prefs.getString("XMPP_SET_USERNAME_IM", null), prefs.getString("XMPP_SET_PASSWORD_IM", null),
						MyImPacketListener.getInstance(), new Runnable() {
							public void run() {
								synchronized (XmppManager.class) {
									reconnection = new ReconnectionThread(XmppManager.this);
									reconnection.start();
								}
							}
						});
			}
			return connection != null;
		}
	}

	public void disconnect() {
		synchronized (XmppManager.class) {
			if (reconnection != null) {
				reconnection.interrupt();
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}

	/** 创建会话: user is a JID, or a name on this server. */
	public Chat XmppCreateChat(String user) {
		if (connection == null) {
			return null;
		}
		String jid = user.indexOf('@') < 0 ? user + "@" + connection.getServiceName() : user;
		chat = connection.getChatManager().createChat(jid, new MyMessageListeners());
		return chat;
	}

	/** 发送消息 in the chat created last; false when there is none or it cannot be sent. */
	public boolean XmppSendMessage(String body, String subject) {
		if (chat == null) {
			return false;
		}
		Message message = new Message();
		message.setBody(body);
		message.setSubject(subject);
		try {
			chat.sendMessage(message);
			return true;
		} catch (XMPPException e) {
			Util.Trace("XmppSendMessage failed: " + e);
		} catch (IllegalStateException e) {
			Util.Trace("XmppSendMessage failed: " + e);
		}
		return false;
	}

	/**
	 * Opens a connection to host:port and logs in; listener gets the messages, and broken runs when
	 * the connection breaks. Null where that fails.
	 */
	static XMPPConnection open(String host, int port, String user, String password, PacketListener listener,
			final Runnable broken) {
		Util.Trace("XMPP connect " + host + ":" + port + " user " + user);
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.addPacketListener(listener, new PacketTypeFilter(Message.class));
			connection.login(user, password);
			Util.Trace("XMPP logged in as " + connection.getUser());
		} catch (XMPPException e) {
			Util.Trace("XMPP connect failed: " + e);
			connection.disconnect();
			return null;
		}
		connection.addConnectionListener(new ConnectionListener() {
			public void connectionClosedOnError(Exception e) {
				Util.Trace("XMPP connection broken: " + e);
				broken.run();
			}

			public void connectionClosed() {
			}

			public void reconnectingIn(int seconds) {
			}

			public void reconnectionSuccessful() {
			}

			public void reconnectionFailed(Exception e) {
			}
		});
		return connection;
	}
}
