package com.cmcc.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Venus program's feed servers, which can't be had: the home-screen widget's
 * feed (widgetData.jsp), the pull notification feed (notificationData.jsp), the community feed
 * (communityData.jsp) and the push detail page (msgData.jsp). It listens on 127.0.0.1 and answers
 * in the JSON shapes CJsonAnalysis, CNotificationManager and DataProcess read, computed from the
 * feed data (stubs/feeds/feeds.json) and the request: the notification after the one the client
 * last saw (checkTime), none when it is switched off (enableNoti=false), the community news of the
 * user asked for (userID), the detail of the content asked for (contentId, nodeId). Pictures are
 * small PNGs it serves under pic/. It takes requests through the gateway proxy form too (an
 * absolute url in the request line), so the program's proxy setting may point at it.
 */
public class FeedServer
{
	private final Feeds feeds;
	private final HttpServer server;
	/** each request received, "METHOD url" */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	static class Feeds
	{
		List<Item> widget;
		List<Note> notification;
		Map<String, List<Note>> community;
		List<Content> content;
	}

	static class Item
	{
		String id, name, param;
	}

	static class Note
	{
		String nodeID, tick, title, content;
	}

	static class Content
	{
		String contentId, nodeId, name, subname, param;
	}

	private FeedServer(Feeds feeds) throws IOException
	{
		this.feeds = feeds;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free port of 127.0.0.1 with the given feed data. */
	public static FeedServer start(File data) throws IOException
	{
		try (Reader in = new InputStreamReader(Files.newInputStream(data.toPath()), StandardCharsets.UTF_8))
		{
			return new FeedServer(new Gson().fromJson(in, Feeds.class));
		}
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port/" */
	public String base()
	{
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		URI uri = ex.getRequestURI();
		requests.add(ex.getRequestMethod() + " " + uri);
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() != null)
		{
			for (String pair : uri.getRawQuery().split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String path = uri.getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		// pictures are named on the host the client asked for, so they come back the same way
		String pictures = "http://" + ex.getRequestHeaders().getFirst("Host") + "/pic/";
		JsonObject answer = new JsonObject();
		JsonArray list = new JsonArray();
		switch (name)
		{
		case "widgetData.jsp":
			for (Item item : feeds.widget)
			{
				JsonObject o = new JsonObject();
				o.addProperty("contentName", item.name);
				o.addProperty("contparam", item.param);
				o.addProperty("img", pictures + "w" + item.id + ".png");
				list.add(o);
			}
			answer.add("widget", list);
			break;
		case "notificationData.jsp":
			long seen = Long.parseLong(q.getOrDefault("checkTime", "0"));
			for (Note note : feeds.notification)
			{
				if (Long.parseLong(note.nodeID) > seen && !"false".equals(q.get("enableNoti")))
				{
					list.add(note(note, pictures));
					break;
				}
			}
			answer.add("notification", list);
			break;
		case "communityData.jsp":
			for (Note note : feeds.community.getOrDefault(q.get("userID"), Collections.<Note>emptyList()))
			{
				list.add(note(note, pictures));
			}
			answer.add("community", list);
			break;
		case "msgData.jsp":
			for (Content c : feeds.content)
			{
				if (c.contentId.equals(q.get("contentId")) && c.nodeId.equals(q.get("nodeId")))
				{
					answer.addProperty("name", c.name);
					answer.addProperty("subname", c.subname);
					answer.addProperty("param", c.param);
					answer.addProperty("img", pictures + "c" + c.contentId + ".png");
				}
			}
			if (answer.size() == 0)
			{
				send(ex, 404, "text/plain", ("no content " + q).getBytes(StandardCharsets.UTF_8));
				return;
			}
			break;
		default:
			if (path.contains("/pic/") && name.endsWith(".png"))
			{
				send(ex, 200, "image/png", ContentServer.Png.make(name.hashCode(), 48, 48));
			}
			else
			{
				send(ex, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject note(Note note, String pictures)
	{
		JsonObject o = new JsonObject();
		o.addProperty("nodeID", note.nodeID);
		o.addProperty("tick", note.tick);
		o.addProperty("title", note.title);
		o.addProperty("content", note.content);
		o.addProperty("icon", pictures + "n" + note.nodeID + ".png");
		return o;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
