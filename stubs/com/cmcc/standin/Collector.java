package com.cmcc.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics collector of the Venus program (analytics.example:9090, the address
 * UploadClient names), which can't be had. It listens on 127.0.0.1 and stores each report the
 * analytics SDK posts to /shm_video_interface/client?op=save (the JSON of its RequestItem, with the
 * event records in "datas"), answering "1", which the SDK takes as sent; a report it can't read is
 * not stored and gets "0". Any GET, the reachability ping the SDK makes to the pingUrl it is given,
 * answers 200.
 */
public class Collector
{
	public static final String PATH = "/shm_video_interface/client";

	private final HttpServer server;
	/** the reports stored, in the order received */
	public final List<JsonObject> reports = new CopyOnWriteArrayList<JsonObject>();

	private Collector() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free port of 127.0.0.1. */
	public static Collector start() throws IOException
	{
		return new Collector();
	}

	/** This collector's address for the path, such as PATH + "?op=save". */
	public String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
		{
			body.write(buf, 0, n);
		}
		if (ex.getRequestMethod().equals("GET"))
		{
			send(ex, 200, "");
		}
		else if (!ex.getRequestURI().getPath().equals(PATH) || !"op=save".equals(ex.getRequestURI().getQuery()))
		{
			send(ex, 404, "");
		}
		else
		{
			String text = body.toString("UTF-8");
			JsonObject report = null;
			try
			{
				JsonElement json = JsonParser.parseString(text);
				if (json.isJsonObject() && json.getAsJsonObject().has("datas") && json.getAsJsonObject().get("datas").isJsonArray())
				{
					report = json.getAsJsonObject();
				}
			}
			catch (RuntimeException e)
			{
				// not JSON
			}
			if (report != null)
			{
				reports.add(report);
				System.out.println("[collector] stored " + text);
			}
			send(ex, 200, report != null ? "1" : "0");
		}
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
