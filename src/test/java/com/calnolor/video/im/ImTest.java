/*
 * Robolectric test of the IM service against a local XMPP server from Xmpp.start. A second
 * account, connected directly with Smack, checks that messages the app sends through its Lua IM
 * calls arrive, and that messages the app receives reach the engine as event 12. The calls run in
 * the order login, start, createChat, sendMessager, then disconnect, connect and stop, and the
 * server's session count checks each step. Services.until waits for results that arrive later.
 */
package com.calnolor.video.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnolor.Venus;
import com.calnolor.video.engine.VenusEngine;
import com.calnolor.video.msgpush.androidpn.ImService;
import com.calnolor.video.msgpush.androidpn.XmppManager;
import com.cmcc.start.Services;
import com.cmcc.start.Xmpp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImTest
{
	@Test
	public void chatsWithAnotherUser() throws Exception
	{
		int port = Xmpp.start("venus", "secret", "friend", "secret");
		ConnectionConfiguration config = new ConnectionConfiguration(Xmpp.HOST, port);
		// The local server is reached without TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection friend = new XMPPConnection(config);
		friend.connect();
		final List<Message> received = new CopyOnWriteArrayList<Message>();
		// The listener is added before login, so no message sent after login is missed.
		friend.addPacketListener(packet -> received.add((Message) packet), new PacketTypeFilter(Message.class));
		friend.login("friend", "secret");

		Venus.start(Venus.launcher());
		// login answers synchronously with status 0 and an empty message.
		assertEquals(Venus.ok(""), Venus.call("IM", "login", "[\"venus\",\"secret\"]", "1"));
		Venus.call("IM", "start", "[]", "2");
		// The test waits for XmppManager to hold a connection before counting sessions.
		Services.until(() -> XmppManager.getConnection() != null);
		assertEquals(1, Xmpp.sessions("venus"));
		Venus.call("IM", "createChat", "[\"friend\"]", "3");
		assertEquals(Venus.ok("true"), Venus.call("IM", "sendMessager", "[\"hello\",\"greeting\"]", "4"));
		Services.until(() -> received.size() == 1);
		assertEquals("hello", received.get(0).getBody());
		assertEquals("greeting", received.get(0).getSubject());
		// The sender is the app's account, with a resource after the slash.
		assertTrue(received.get(0).getFrom().startsWith("venus@127.0.0.1/"));

		Message answer = new Message("venus@127.0.0.1", Message.Type.chat);
		answer.setBody("hi");
		answer.setSubject("re");
		friend.sendPacket(answer);
		Services.until(() -> VenusEngine.last("nativesendeventstring") != null);
		assertEquals("12", VenusEngine.last("nativesendeventstring")[1]);
		// The engine receives the sender's JID, the subject and the body joined by "|".
		assertTrue(VenusEngine.last("nativesendeventstring")[2].matches("friend@127\\.0\\.0\\.1/.*\\|re\\|hi"));

		Venus.call("IM", "disconnect", "[]", "5");
		Services.until(() -> Xmpp.sessions("venus") == 0);
		Venus.call("IM", "connect", "[]", "6");
		Services.until(() -> Xmpp.sessions("venus") == 1);
		Venus.call("IM", "stop", "[]", "7");
		Services.until(() -> Xmpp.sessions("venus") == 0);
		friend.disconnect();
	}

	@Test
	public void aServiceNeverStartedIsDestroyedCleanly() throws Exception
	{
		Venus.start(Venus.launcher());
		// Destroying an ImService that got no start command must not throw.
		Robolectric.buildService(ImService.class).create().destroy();
	}
}
