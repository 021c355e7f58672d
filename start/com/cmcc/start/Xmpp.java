package com.cmcc.start;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.robolectric.RuntimeEnvironment;

/**
 * The XMPP server of push and IM: Apache Vysper on 127.0.0.1 at a free port, with its users in
 * memory; its connections count as encrypted, without TLS. The program's preferences (ServiceManager's XMPP_HOST, XMPP_HOST_IM and
 * XMPP_PORT, which each new ServiceManager writes anew) are kept pointed at it.
 */
public class Xmpp
{
	public static final String HOST = "127.0.0.1";
	private static XMPPServer server = null;
	private static int port = 0;
	// held here: the preferences hold their listeners weakly
	private static SharedPreferences.OnSharedPreferenceChangeListener pointer = null;

	/** users: name, password, name, password, ...; returns the port. */
	public static int start(String... users) throws Exception
	{
		server = new XMPPServer(HOST);
		StorageProviderRegistry storage = new MemoryStorageProviderRegistry();
		AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
		for (int i = 0; i < users.length; i += 2)
		{
			accounts.addUser(EntityImpl.parse(users[i] + "@" + HOST), users[i + 1]);
		}
		server.setStorageProviderRegistry(storage);
		// no certificate: an empty key store, as nothing starts TLS
		server.setTLSCertificateInfo((InputStream) null, "none");
		server.addEndpoint(new Endpoint()
		{
			private ServerRuntimeContext context;
			private NioSocketAcceptor acceptor;

			public void setServerRuntimeContext(ServerRuntimeContext context)
			{
				this.context = context;
			}

			public void start() throws IOException
			{
				acceptor = new NioSocketAcceptor();
				acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
				XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter()
				{
					// Vysper offers the sign-in only after TLS; the program's clients speak plain XMPP on the loopback
					@Override
					public void sessionCreated(IoSession session) throws Exception
					{
						super.sessionCreated(session);
						((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
					}
				};
				handler.setServerRuntimeContext(context);
				acceptor.setHandler(handler);
				acceptor.setReuseAddress(true);
				acceptor.bind(new InetSocketAddress(HOST, port));
				port = acceptor.getLocalAddress().getPort();
			}

			public void stop()
			{
				acceptor.dispose();
			}
		});
		server.start();

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		pointer = (p, key) -> {
			if (!HOST.equals(p.getString("XMPP_HOST", null)) || !HOST.equals(p.getString("XMPP_HOST_IM", null))
					|| p.getInt("XMPP_PORT", 0) != port)
			{
				p.edit().putString("XMPP_HOST", HOST).putString("XMPP_HOST_IM", HOST).putInt("XMPP_PORT", port).commit();
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(pointer);
		pointer.onSharedPreferenceChanged(prefs, null);
		return port;
	}

	/** The server sends a message to the user. */
	public static void send(String user, String body) throws Exception
	{
		server.getServerRuntimeContext().getStanzaRelay().relay(EntityImpl.parse(user + "@" + HOST),
				StanzaBuilder.createMessageStanza(EntityImpl.parse(HOST), EntityImpl.parse(user + "@" + HOST), null, body).build(),
				IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
	}

	/** How many sessions the user has open. */
	public static int sessions(String user) throws Exception
	{
		return server.getServerRuntimeContext().getResourceRegistry().getSessions(EntityImpl.parse(user + "@" + HOST)).size();
	}

	/** The server drops the user's connections, as a broken network would. */
	public static void drop(String user) throws Exception
	{
		for (SessionContext session : server.getServerRuntimeContext().getResourceRegistry().getSessions(EntityImpl.parse(user + "@" + HOST)))
		{
			session.endSession(SessionContext.SessionTerminationCause.CONNECTION_ABORT);
		}
	}

	public static void stop()
	{
		server.stop();
	}
}
