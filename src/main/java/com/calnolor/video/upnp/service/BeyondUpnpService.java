/*
 * Runs a jupnp UPnP stack inside an Android service. onCreate builds it from Configuration and
 * starts it, and onDestroy shuts it down. Clients reach the stack's registry and control point
 * through the LocalBinder. Configuration filters the network interfaces by the loopback flag and
 * supplies its own HTTP transport. Client sends outgoing requests through HttpURLConnection, and
 * Server answers incoming ones with the runtime's HttpServer, handing each exchange to jupnp's
 * HttpExchangeUpnpStream.
 */
package com.calnolor.video.upnp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calnolor.video.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.message.Connection;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.AbstractStreamClientConfiguration;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamClientConfiguration;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;

/**
 * 本地UPnP协议栈 (jupnp), bound by upnpControl: the control point that finds the DLNA renderers
 * (SSDP) and sends them their commands (SOAP). It starts when first bound and shuts down when
 * the last client unbinds.
 */
public class BeyondUpnpService extends Service {
	/**
	 * The network the stack uses: the phone's own interfaces (false), or this machine's loopback
	 * alone (true), where a run or a test points it so that discovery stays on 127.0.0.1.
	 */
	public static boolean loopback = false;

	/**
	 * Created once per service object, so every onBind hands out the same binder.
	 */
	private final IBinder binder = new LocalBinder();
	/**
	 * Null until onCreate runs; the two getters below dereference it without a check.
	 */
	private UpnpService upnpService;

	/**
	 * Gives a client in the same process the service object itself, with no IPC.
	 */
	public class LocalBinder extends Binder {
		public BeyondUpnpService getService() {
			return BeyondUpnpService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The configuration has to be passed when the stack is built; startup is what makes the
		// stack start using the network.
		upnpService = new UpnpServiceImpl(new Configuration());
		upnpService.startup();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
		super.onDestroy();
	}

	public Registry getRegistry() {
		return upnpService.getRegistry();
	}

	public ControlPoint getControlPoint() {
		return upnpService.getControlPoint();
	}

	/**
	 * jupnp's settings for this stack: the interfaces above, HTTP on any free port, served and
	 * sent with the Java runtime's own HTTP classes.
	 */
	public static class Configuration extends DefaultUpnpServiceConfiguration {
		public Configuration() {
			super(0, 0, false);
		}

		@Override
		protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
			return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
				@Override
				protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
					// With loopback set, only interfaces that are up and are loopback are used;
					// otherwise jupnp's own rule decides.
					return loopback ? iface.isUp() && iface.isLoopback() : super.isUsableNetworkInterface(iface);
				}

				@Override
				protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
					return loopback ? address instanceof Inet4Address && address.isLoopbackAddress()
							: super.isUsableAddress(iface, address);
				}
			};
		}

		@Override
		public StreamClient createStreamClient() {
			return new Client(getSyncProtocolExecutorService());
		}

		@Override
		public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
			return new Server();
		}
	}

	static class Client implements StreamClient<StreamClientConfiguration> {
		private final StreamClientConfiguration configuration;

		Client(ExecutorService executor) {
			// The empty body makes an anonymous subclass carrying the executor; its
			// getTimeoutSeconds drives both timeouts below.
			configuration = new AbstractStreamClientConfiguration(executor) {
			};
		}

		public StreamResponseMessage sendRequest(StreamRequestMessage request) {
			try {
				HttpURLConnection http = (HttpURLConnection) request.getUri().toURL().openConnection();
				http.setRequestMethod(request.getOperation().getHttpMethodName());
				// Seconds are converted to milliseconds, so 10 becomes 10000.
				http.setConnectTimeout(configuration.getTimeoutSeconds() * 1000);
				http.setReadTimeout(configuration.getTimeoutSeconds() * 1000);
				// addRequestProperty keeps every value of a header that has several values;
				// setRequestProperty would keep only the last.
				for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
					for (String value : header.getValue()) {
						http.addRequestProperty(header.getKey(), value);
					}
				}
				if (request.hasBody()) {
					// getOutputStream throws unless doOutput was set first.
					http.setDoOutput(true);
					OutputStream out = http.getOutputStream();
					out.write(request.getBodyBytes());
					out.close();
				}
				// This call sends the request and reads the status line; the headers and streams
				// below are read after it.
				int code = http.getResponseCode();
				StreamResponseMessage response = new StreamResponseMessage(new UpnpResponse(code, http.getResponseMessage()));
				for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet()) {
					// HttpURLConnection lists the status line under a null key, and that entry is
					// not a header.
					if (header.getKey() != null) {
						response.getHeaders().put(header.getKey(), header.getValue());
					}
				}
				// For codes of 400 and above, getInputStream throws, so the body (for example a
				// SOAP fault with 500) comes from the error stream, which may be null.
				InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
				byte[] body = in == null ? new byte[0] : in.readAllBytes();
				if (body.length > 0) {
					response.setBodyCharacters(body);
				}
				http.disconnect();
				return response;
			} catch (IOException e) {
				Util.Trace("upnp " + request.getUri() + ": " + e);
				// The failure is logged and null is returned in place of a response.
				return null;
			}
		}

		public void stop() {
		}

		public StreamClientConfiguration getConfiguration() {
			return configuration;
		}
	}

	static class Server implements StreamServer<StreamServerConfiguration> {
		private HttpServer server;

		public void init(InetAddress bindAddress, final Router router) throws InitializationException {
			try {
				// Port 0 makes the system pick a free port, and a backlog of 0 uses the system
				// default.
				server = HttpServer.create(new InetSocketAddress(bindAddress, 0), 0);
			} catch (IOException e) {
				throw new InitializationException(e.toString(), e);
			}
			// One context at "/" receives every path, and each exchange is handled synchronously
			// by jupnp's protocol factory.
			server.createContext("/", exchange -> new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
				@Override
				protected Connection createConnection() {
					return new Connection() {
						public boolean isOpen() {
							return true;
						}

						public InetAddress getRemoteAddress() {
							return exchange.getRemoteAddress().getAddress();
						}

						public InetAddress getLocalAddress() {
							return exchange.getLocalAddress().getAddress();
						}
					};
				}
			}.run());
		}

		/**
		 * Valid only after init, and it reports the port actually bound.
		 */
		public int getPort() {
			return server.getAddress().getPort();
		}

		public void run() {
			server.start();
		}

		public void stop() {
			// A delay of 0 stops the server without waiting for exchanges still open.
			server.stop(0);
		}

		public StreamServerConfiguration getConfiguration() {
			// Asks the server for its port on each call, so the port is correct once init has run.
			return () -> getPort();
		}
	}
}
