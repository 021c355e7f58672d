package com.cmcc.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the operator's content server of the MV program (media.example, portal.example,
 * upload.example), which can't be had. It listens on 127.0.0.1 and answers what the program sends
 * through its proxy setting, in the XML formats XmlUtils parses, computed from the catalogue
 * (stubs/content/catalogue.json) and from the request: logins, home indexes, packages, sessions,
 * channel lists, live schedules by day, details, search, play and download urls, favourites,
 * votes, recommendations, SMS messages, orders, picture packs in PakUtil's format, the APK update,
 * ranged media files and UGC uploads, the ticket balance and records. Orders are billing: they stay
 * unpaid unless a caller's own {@link #setPaid} call pays them; each paid order is paid with the
 * account's tickets, in the catalogue's order. A caller's {@link #hold} makes the network slow.
 */
public class ContentServer
{
	/** every url the roots and pictures are built on */
	public static final String BASE = "http://media.example/ophone/";

	private final Catalogue cat;
	private final HttpServer server;
	/** each request line received, "METHOD url" */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** the Range asked by each media request, or null for the whole file */
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	/** the phone numbers each recommendation was sent to */
	public final List<String> recommended = new CopyOnWriteArrayList<String>();
	private final Map<String, int[]> votes = new HashMap<String, int[]>();
	/** favourite video or channel ids, in the order they were added */
	private final List<String> favourites = new ArrayList<String>();
	private final List<String> paid = new ArrayList<String>();
	/** when each paid order was paid */
	private final Map<String, String> paidAt = new HashMap<String, String>();
	private final List<String> reserved = new ArrayList<String>();
	private boolean ugcRegistered = false;
	private final Map<String, ByteArrayOutputStream> uploads = new LinkedHashMap<String, ByteArrayOutputStream>();
	private final Map<String, Long> uploadLengths = new HashMap<String, Long>();
	private long hold = -1;

	static class Catalogue
	{
		Map<String, String> version;
		List<Pack> packages;
		List<Section> sections;
		List<Channel> channels;
		List<Video> videos;
		List<Fee> fees;
		List<String> recommend;
		List<Notice> notices;
		LinkedHashMap<String, List<String>> hotwords;
		List<Msg> messages;
		List<Ticket> tickets;
		String ticketTip;
	}

	static class Ticket
	{
		String name, expire;
		int value;
	}

	static class Pack
	{
		String id, type, name;
		List<String> sections;
	}

	static class Section
	{
		String id, name;
		List<String> channels;
	}

	static class Channel
	{
		String id, name, fee;
		int type;
		List<String> videos;
		List<Programme> programmes;
	}

	static class Programme
	{
		String name, start, end;
	}

	static class Video
	{
		String id, name, desc, time;
		int hits;
		boolean music;
		List<String> votes;
	}

	static class Fee
	{
		String id, name, type, price, desc, channel;
		List<String> parts;
	}

	static class Notice
	{
		String id, title, value;
	}

	static class Msg
	{
		String id, video, from;
	}

	private ContentServer(Catalogue cat) throws IOException
	{
		this.cat = cat;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free port of 127.0.0.1 with the given catalogue. */
	public static ContentServer start(File catalogue) throws IOException
	{
		Reader in = new InputStreamReader(Files.newInputStream(catalogue.toPath()), StandardCharsets.UTF_8);
		try
		{
			return new ContentServer(new Gson().fromJson(in, Catalogue.class));
		}
		finally
		{
			in.close();
		}
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		hold(-1);
		server.stop(0);
	}

	/** Billing: pays (or cancels) an order of this fee, as the operator's billing would. */
	public synchronized void setPaid(String feeId, boolean isPaid)
	{
		paid.remove(feeId);
		if (isPaid)
		{
			paid.add(feeId);
			paidAt.put(feeId, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
	}

	/** Publishes a client version: older logins are offered it, those below minimum must take it. */
	public synchronized void release(String latest, String minimum)
	{
		cat.version.put("latest", latest);
		cat.version.put("minimum", minimum);
	}

	/**
	 * A slow network: media files and uploads stop at this byte of the file until the next call
	 * moves the mark on; -1 lets everything through.
	 */
	public synchronized void hold(long bytes)
	{
		hold = bytes;
		notifyAll();
	}

	/** Waits while the network holds this byte of a file. */
	private void held(long at)
	{
		try
		{
			while (hold >= 0 && at >= hold)
			{
				wait();
			}
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public synchronized int[] votesOf(String videoId)
	{
		return votes.get(videoId);
	}

	public synchronized List<String> favourites()
	{
		return new ArrayList<String>(favourites);
	}

	public synchronized byte[] uploaded(String name)
	{
		ByteArrayOutputStream b = uploads.get(name);
		return b == null ? null : b.toByteArray();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		URI uri = ex.getRequestURI();
		requests.add(ex.getRequestMethod() + " " + uri);
		byte[] body = readAll(ex.getRequestBody());
		Map<String, List<String>> q = params(uri.getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded"))
		{
			q.putAll(params(new String(body, StandardCharsets.UTF_8)));
		}
		String path = uri.getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		try
		{
			synchronized (this)
			{
				if (path.contains("/media/"))
				{
					media(ex, name);
				}
				else if (path.contains("/img/") || path.contains("/bg/"))
				{
					send(ex, 200, "image/png", Png.make(name.hashCode(), 64, 48));
				}
				else if (path.contains("/pics/"))
				{
					send(ex, 200, "application/octet-stream", pictures(name));
				}
				else if (path.contains("/update/"))
				{
					send(ex, 200, "application/vnd.android.package-archive", apk(name));
				}
				else if (name.startsWith("UGC_"))
				{
					xml(ex, ugc(name, q, body));
				}
				else
				{
					xml(ex, answer(name, q));
				}
			}
		}
		catch (RuntimeException e)
		{
			send(ex, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(String name, Map<String, List<String>> q)
	{
		switch (name)
		{
		case "login.ophone":
			return login(first(q, "version"), first(q, "uuId"));
		case "indexPackage.jsp":
			return indexPackage();
		case "indexRecommend.jsp":
			return indexRecommend();
		case "pack.jsp":
			return packagePage(first(q, "id"));
		case "section.jsp":
			return section(q);
		case "rank.jsp":
			return rank();
		case "videos.jsp":
			return videoList(first(q, "id"), "hits".equals(first(q, "order")));
		case "lives.jsp":
			return liveList(first(q, "id"), first(q, "date"));
		case "detail.jsp":
			return detail(video(first(q, "id")), null);
		case "receiveRecommend.ophone":
			Msg m = find(cat.messages, first(q, "messageId"));
			return detail(video(m.video), m.from);
		case "play.jsp":
		case "down.jsp":
			return playInfo(q, "down.jsp".equals(name), false);
		case "order.jsp":
			return order(first(q, "fee"), q);
		case "search.jsp":
			return search(first(q, "keyword"));
		case "vote.jsp":
			return vote(first(q, "id"), Integer.parseInt(first(q, "opt")));
		case "collect.jsp":
			return collect(first(q, "id"));
		case "delcollect.jsp":
			favourites.removeAll(q.get("id"));
			return status("001");
		case "collectList.ophone":
			return collectList();
		case "recom.jsp":
			recommended.add(first(q, "phones"));
			return status("001");
		case "appoint.jsp":
			reserved.add(first(q, "id"));
			return status("001");
		case "orderList.ophone":
			return orderList();
		case "cancelorder.jsp":
			setPaid(first(q, "fee"), false);
			return status("001");
		case "bigorder.jsp":
			return bigOrder(find(cat.fees, first(q, "fee")));
		case "ticketBalance.ophone":
			return ticketBalance();
		case "ticketRecords.ophone":
			return ticketRecords();
		default:
			throw new IllegalArgumentException("no such page: " + name);
		}
	}

	private String login(String version, String uuid)
	{
		if (version == null || !version.matches("\\d+(\\.\\d+)*"))
		{
			return status("002");
		}
		String flag = "0";
		if (compare(version, cat.version.get("minimum")) < 0)
		{
			flag = "2";
		}
		else if (compare(version, cat.version.get("latest")) < 0)
		{
			flag = "1";
		}
		X x = new X("login").el("status", "001").el("today", String.valueOf(System.currentTimeMillis()))
				.el("uuId", uuid == null || uuid.length() == 0 ? "u" + Long.toHexString(System.nanoTime()) : uuid)
				.el("updateFlag", flag);
		if (!"0".equals(flag))
		{
			x.el("updateUrl", BASE + "update/mobilevideo-" + cat.version.get("latest") + ".apk");
		}
		return x.end();
	}

	private static int compare(String a, String b)
	{
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
			{
				return d;
			}
		}
		return 0;
	}

	private String indexPackage()
	{
		X x = new X("packages").el("imageRoot", BASE + "pics/pack.gz");
		for (Pack p : cat.packages)
		{
			x.open("package").el("type", p.type).el("name", p.name).el("uImage", "pack/" + p.id + "_u.png")
					.el("sImage", "pack/" + p.id + "_s.png").el("liveOrVideo", "0")
					.el("url", BASE + "pack.jsp?a=1&id=" + p.id).close();
		}
		return x.end();
	}

	private String indexRecommend()
	{
		X x = new X("recommend").el("baseUrl", BASE).el("downRoot", "down.jsp?a=1").el("recomRoot", "recom.jsp?phones=")
				.el("collectRoot", "collect.jsp?a=1");
		x.open("imageList");
		for (String pixel : new String[] { "480x320", "800x480", "640x360", "854x480", "400x240", "320x240", "960x540", "960x640" })
		{
			x.open("image").el("bgUrl", "bg/" + pixel + ".png").el("pixel", pixel).close();
		}
		x.close().el("cypImageUrl", BASE + "pics/music.gz").open("cypImgList");
		for (int i = 1; i <= 3; i++)
		{
			x.el("url", "music/" + i + ".png");
		}
		x.close().open("wordList").el("searchRoot", "search.jsp?a=1").el("keywordUrl", "&keyword=");
		for (Map.Entry<String, List<String>> e : cat.hotwords.entrySet())
		{
			x.open("keyType name=\"" + esc(e.getKey()) + "\"");
			for (String w : e.getValue())
			{
				x.el("word", w);
			}
			x.close();
		}
		x.close().open("noticeList");
		for (Notice n : cat.notices)
		{
			x.open("notice").el("id", n.id).el("title", n.title).el("dec", n.value.split("[，。]")[0]).el("value", n.value).close();
		}
		x.close().open("ranking").el("rankUrl", "rank.jsp?a=1").el("rankDetailRoot", "detail.jsp?a=1")
				.el("rankPlayRoot", "play.jsp?a=1");
		for (Video v : byHits(cat.videos))
		{
			x.open("video").el("name", v.name).el("paramUrl", "&id=" + v.id).close();
		}
		x.close().open("videoList").el("sectionRoot", "pack.jsp?a=1").el("detailRoot", "detail.jsp?a=1")
				.el("playRoot", "play.jsp?a=1");
		for (String id : cat.recommend)
		{
			x.open("video").el("contName", video(id).name).el("nodeName", packageOf(id).name).el("paramUrl", "&id=" + id)
					.close();
		}
		return x.close().end();
	}

	/** The package page: its sections; asked by a video's id, the package that holds it. */
	private String packagePage(String id)
	{
		Pack pack = id.startsWith("p") ? find(cat.packages, id) : packageOf(id);
		X x = roots(new X("package"));
		for (String s : pack.sections)
		{
			Section section = find(cat.sections, s);
			x.open("sections").el("name", section.name).el("channelUrl", "&id=" + section.id);
			for (String c : section.channels)
			{
				channel(x, find(cat.channels, c));
			}
			x.close();
		}
		return x.end();
	}

	private X roots(X x)
	{
		return x.el("baseUrl", BASE).el("videoRoot", "videos.jsp?a=1").el("liveRoot", "lives.jsp?a=1")
				.el("collectRoot", "collect.jsp?a=1").el("channelRoot", "section.jsp?a=1");
	}

	private void channel(X x, Channel c)
	{
		x.open("channel").el("type", String.valueOf(c.type)).el("name", c.name).el("paramUrl", channelParam(c)).close();
	}

	private static String channelParam(Channel c)
	{
		return c.type == 2 ? "&id=" + c.id + "&date=" : "&id=" + c.id;
	}

	/** One section as a channel page; by section id, or by a fee's channel. */
	private String section(Map<String, List<String>> q)
	{
		Section section;
		if (q.containsKey("fee"))
		{
			String channel = find(cat.fees, first(q, "fee")).channel;
			section = sectionOf(channel);
		}
		else
		{
			section = find(cat.sections, first(q, "id"));
		}
		X x = roots(new X("section")).el("name", section.name).el("channelUrl", "&id=" + section.id);
		for (String c : section.channels)
		{
			channel(x, find(cat.channels, c));
		}
		return x.end();
	}

	private String rank()
	{
		X x = new X("rank").el("baseUrl", BASE).el("videoRoot", "videos.jsp?a=1&order=hits");
		for (Channel c : cat.channels)
		{
			if (c.type == 1)
			{
				x.open("videoChannel").el("name", c.name).el("paramUrl", "&id=" + c.id).close();
			}
		}
		return x.end();
	}

	private String videoList(String channelId, boolean byHits)
	{
		Channel c = find(cat.channels, channelId);
		List<Video> list = new ArrayList<Video>();
		for (String v : c.videos)
		{
			list.add(video(v));
		}
		X x = new X("videos").el("baseUrl", BASE).el("detailRoot", "detail.jsp?a=1").el("playRoot", "play.jsp?a=1")
				.el("downRoot", "down.jsp?a=1").el("recomRoot", "recom.jsp?phones=").el("voteRoot", "vote.jsp?a=1")
				.el("collectRoot", "collect.jsp?a=1");
		for (Video v : byHits ? byHits(list) : list)
		{
			x.open("video").el("name", v.name).el("paramUrl", "&id=" + v.id).el("hits", String.valueOf(v.hits)).close();
		}
		return x.end();
	}

	/** A live channel's schedule of the asked day, yyyyMMdd. */
	private String liveList(String channelId, String day)
	{
		Channel c = find(cat.channels, channelId);
		X x = new X("lives").el("baseUrl", BASE).el("playRoot", "play.jsp?a=1").el("appointRoot", "appoint.jsp?a=1")
				.el("favRoot", "collect.jsp?a=1");
		for (int i = 0; i < c.programmes.size(); i++)
		{
			Programme p = c.programmes.get(i);
			x.open("live").el("name", p.name).el("startTime", p.start).el("endTime", p.end)
					.el("paramUrl", "&id=" + c.id + "&prog=" + i + "&day=" + day).close();
		}
		return x.end();
	}

	private String detail(Video v, String from)
	{
		X x = new X("content").el("name", v.name).el("size", String.valueOf(media(v.id).length))
				.el("hits", String.valueOf(v.hits)).el("desc", v.desc).el("image", "img/" + v.id + ".png")
				.el("paramUrl", "&id=" + v.id).el("baseUrl", BASE).el("playRoot", "play.jsp?a=1").el("downRoot", "down.jsp?a=1")
				.el("recomRoot", "recom.jsp?phones=").el("collectRoot", "collect.jsp?a=1");
		if (v.votes != null)
		{
			x.open("vote").el("name", v.name).el("voteRoot", "vote.jsp?a=1");
			for (int i = 0; i < v.votes.size(); i++)
			{
				x.open("opt").el("title", v.votes.get(i)).el("optParamUrl", "&opt=" + i).close();
			}
			x.close();
		}
		if (from != null)
		{
			x.el("sendPhoneNum", from);
		}
		return x.end();
	}

	/**
	 * The play or download url of a video or live programme; when its channel is paid for by a
	 * fee that is not paid, the fees to order instead.
	 */
	private String playInfo(Map<String, List<String>> q, boolean download, boolean ordered)
	{
		String id = first(q, "id");
		X x = new X("play");
		Channel channel = channelOf(id);
		List<Fee> fees = new ArrayList<Fee>();
		for (Fee f : cat.fees)
		{
			if (f.channel.equals(channel.id) && (paid.contains(f.id) || f.parts != null && paid.containsAll(f.parts)))
			{
				fees.clear();
				break;
			}
			if (f.channel.equals(channel.id))
			{
				fees.add(f);
			}
		}
		if (!fees.isEmpty() && !ordered)
		{
			x.el("status", "021").el("baseUrl", BASE).el("orderRoot", "order.jsp?a=1").el("productUnitName", channel.name);
			for (Fee f : fees)
			{
				x.open("fee").el("feeType", f.type).el("paramUrl", "&fee=" + f.id + "&id=" + id + (download ? "&down=1" : ""))
						.el("feeName", f.name).el("price", f.price).el("desc", f.desc).close();
			}
			return x.end();
		}
		x.el("status", "001");
		if (channel.type == 2)
		{
			return x.el("videoOrMusic", "1").el("playOrDownUrl", BASE + "media/" + id + ".3gp?live=" + first(q, "prog")).end();
		}
		Video v = video(id);
		x.el("videoOrMusic", v.music ? "0" : "1").el("playOrDownUrl", BASE + "media/" + id + ".3gp");
		if (download)
		{
			x.el("downFileSize", String.valueOf(media(id).length));
		}
		if (v.votes != null)
		{
			x.open("vote").el("name", v.name).el("voteRoot", "vote.jsp?a=1");
			for (int i = 0; i < v.votes.size(); i++)
			{
				x.open("opt").el("title", v.votes.get(i)).el("optParamUrl", "&opt=" + i).close();
			}
			x.close();
		}
		if (v.music)
		{
			x.el("cypImageUrl", BASE + "pics/play-" + id + ".gz").open("cypImg").el("url", "play/" + id + "_1.png")
					.el("url", "play/" + id + "_2.png").close();
		}
		x.open("recommendList").el("baseUrl", BASE).el("detailRoot", "detail.jsp?a=1").el("playRoot", "play.jsp?a=1")
				.el("downRoot", "down.jsp?a=1").el("recomRoot", "recom.jsp?phones=");
		for (String other : channel.videos)
		{
			if (!other.equals(id))
			{
				x.open("recommend").el("name", video(other).name).el("paramUrl", "&id=" + other).close();
			}
		}
		for (Video other : byHits(cat.videos).subList(0, 3))
		{
			x.open("userRecommend").el("name", other.name).el("paramUrl", "&id=" + other.id).close();
		}
		return x.close().end();
	}

	/** Billing: an order goes through only when it is paid; then it answers as the play or download. */
	private String order(String feeId, Map<String, List<String>> q)
	{
		if (!paid.contains(feeId))
		{
			return status("002");
		}
		return playInfo(q, q.containsKey("down"), true);
	}

	private String orderList()
	{
		X x = new X("orders").el("status", "001").el("baseUrl", BASE).el("detailRoot", "section.jsp?a=1")
				.el("cancelOrderRoot", "cancelorder.jsp?a=1").el("bigDetailRoot", "bigorder.jsp?a=1");
		for (Fee f : cat.fees)
		{
			if (paid.contains(f.id))
			{
				x.open("fee").el("feeType", f.type).el("paramUrl", "&fee=" + f.id).el("displayName", f.name).el("desc", f.desc)
						.close();
			}
		}
		return x.end();
	}

	/** The account's tickets less what the paid orders took from them, in order; used-up ones are left out. */
	private String ticketBalance()
	{
		int spent = 0;
		for (String id : paid)
		{
			spent += Integer.parseInt(find(cat.fees, id).price);
		}
		X x = new X("tickets").el("status", "001").el("baseUrl", BASE).el("recordsPath", "ticketRecords.ophone?a=1")
				.el("tip", cat.ticketTip);
		int left = 0;
		for (Ticket t : cat.tickets)
		{
			int value = Math.max(0, t.value - spent);
			spent -= t.value - value;
			left += value;
			if (value > 0)
			{
				x.open("ticket").el("name", t.name).el("value", yuan(value)).el("expire", t.expire).close();
			}
		}
		return x.el("balance", yuan(left)).end();
	}

	/** What the tickets paid: the paid orders, in the order they were paid. */
	private String ticketRecords()
	{
		X x = new X("records").el("status", "001");
		for (String id : paid)
		{
			Fee f = find(cat.fees, id);
			x.open("record").el("name", f.name).el("cost", yuan(Integer.parseInt(f.price))).el("time", paidAt.get(id)).close();
		}
		return x.end();
	}

	private static String yuan(int cents)
	{
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

	private String bigOrder(Fee fee)
	{
		X x = new X("bigOrder").el("status", "001").el("baseUrl", BASE);
		for (String part : fee.parts)
		{
			x.open("subProduct").el("displayName", find(cat.fees, part).name).el("paramUrl", "section.jsp?a=1&fee=" + part)
					.close();
		}
		return x.end();
	}

	private String search(String keyword)
	{
		X x = new X("search").el("baseUrl", BASE).el("detailRoot", "detail.jsp?a=1").el("playRoot", "play.jsp?a=1")
				.el("downRoot", "down.jsp?a=1").el("recomRoot", "recom.jsp?phones=");
		List<Video> found = new ArrayList<Video>();
		for (Video v : cat.videos)
		{
			if (keyword != null && keyword.length() > 0 && (v.name.contains(keyword) || v.desc.contains(keyword)))
			{
				found.add(v);
				x.open("video").el("name", v.name).el("paramUrl", "&id=" + v.id).el("hits", String.valueOf(v.hits))
						.el("pubTime", v.time.replace("-", "")).close();
			}
		}
		int n = 0;
		for (Video v : byHits(cat.videos))
		{
			if (!found.contains(v) && n++ < 3)
			{
				x.open("recommend").el("name", v.name).el("paramUrl", "&id=" + v.id).close();
			}
		}
		return x.end();
	}

	private String vote(String videoId, int opt)
	{
		Video v = video(videoId);
		int[] counts = votes.get(videoId);
		if (counts == null)
		{
			counts = new int[v.votes.size()];
			votes.put(videoId, counts);
		}
		counts[opt]++;
		X x = new X("vote").el("status", "001").open("vote").el("name", v.name);
		for (int i = 0; i < counts.length; i++)
		{
			x.open("opt").el("title", v.votes.get(i)).el("total", String.valueOf(counts[i])).close();
		}
		return x.close().end();
	}

	private String collect(String id)
	{
		if (favourites.contains(id))
		{
			return status("012");
		}
		favourites.add(id);
		return status("001");
	}

	private String collectList()
	{
		X x = new X("collects").el("status", "001").el("playRoot", "play.jsp?a=1").el("downRoot", "down.jsp?a=1")
				.el("detailRoot", "detail.jsp?a=1").el("channelRoot", "section.jsp?a=1").el("recomRoot", "recom.jsp?phones=")
				.el("delCollectRoot", "delcollect.jsp?a=1");
		for (String id : favourites)
		{
			Channel c = find(cat.channels, id);
			x.open("collect");
			if (c != null)
			{
				x.el("name", c.name).el("collectType", "1").el("paramUrl", channelParam(c)).el("parentUrl",
						"&id=" + sectionOf(c.id).id);
			}
			else
			{
				x.el("name", video(id).name).el("collectType", "3").el("paramUrl", "&id=" + id);
			}
			x.el("baseUrl", BASE).el("isPublish", "1").close();
		}
		return x.end();
	}

	private String ugc(String name, Map<String, List<String>> q, byte[] body)
	{
		X x = new X("RESULT");
		switch (name)
		{
		case "UGC_CheckUser.html":
			return x.el("VALID_USER", ugcRegistered ? "03" : "02").end();
		case "UGC_RegUser.html":
			if (first(q, "A_NAME") == null || first(q, "A_NAME").trim().length() == 0)
			{
				return x.el("STATUS", "02").end();
			}
			ugcRegistered = true;
			return x.el("STATUS", "01").end();
		case "UGC_GetUploadUrl.html":
			String file = first(q, "FILE_NAME");
			uploads.put(file, new ByteArrayOutputStream());
			uploadLengths.put(file, Long.parseLong(first(q, "C_LEN")));
			return x.el("STATUS", "01").el("PARAM", "UP_ID=" + enc(file)).el("URL", "http://upload.example/ugcapp/uploadFile/").end();
		case "UGC_GetLastUploadPos.html":
		{
			String up = first(q, "UP_ID");
			long done = uploads.get(up).size();
			long total = uploadLengths.get(up);
			if (done >= total)
			{
				return x.el("STATUS", "13").end();
			}
			return x.el("STATUS", "01").open("PHASE").el("ID", up).el("START", String.valueOf(done))
					.el("END", String.valueOf(Math.min(total, done + 61440))).close().end();
		}
		case "UGC_FileUpload.html":
		{
			String up = first(q, "UP_ID");
			ByteArrayOutputStream got = uploads.get(up);
			held(got.size() + body.length - 1);
			if (Long.parseLong(first(q, "P_START")) != got.size()
					|| Long.parseLong(first(q, "P_END")) - got.size() != body.length)
			{
				return x.el("STATUS", "02").end();
			}
			got.write(body, 0, body.length);
			return x.el("STATUS", got.size() >= uploadLengths.get(up) ? "13" : "01").end();
		}
		default:
			throw new IllegalArgumentException("no such page: " + name);
		}
	}

	/** The media file of a video or programme, served in ranges. */
	private void media(HttpExchange ex, String name) throws IOException
	{
		String id = name.substring(0, name.indexOf('.'));
		if (id.contains("@"))
		{
			id = id.substring(0, id.indexOf('@'));
		}
		byte[] data = media(id);
		String range = ex.getRequestHeaders().getFirst("Range");
		ranges.add(range);
		if (range == null)
		{
			send(ex, 200, "video/3gpp", data);
			return;
		}
		String[] r = range.substring(range.indexOf('=') + 1).split("-");
		int from = Integer.parseInt(r[0]);
		int to = r.length > 1 && r[1].length() > 0 ? Math.min(Integer.parseInt(r[1]), data.length - 1) : data.length - 1;
		ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		ex.getResponseHeaders().add("Content-Type", "video/3gpp");
		ex.sendResponseHeaders(206, to + 1 - from);
		OutputStream out = ex.getResponseBody();
		int cut = hold < 0 ? to + 1 : (int) Math.max(from, Math.min(hold, to + 1));
		out.write(data, from, cut - from);
		out.flush();
		held(cut);
		out.write(data, cut, to + 1 - cut);
		out.close();
	}

	/** The media file of a video: a short 3gp, its ftyp box, then the id's bytes over and over. */
	public static byte[] media(String id)
	{
		byte[] data = new byte[48 * 1024 + Math.abs(id.hashCode() % 4096)];
		byte[] head = { 0, 0, 0, 20, 'f', 't', 'y', 'p', '3', 'g', 'p', '4', 0, 0, 0, 0, '3', 'g', 'p', '4' };
		byte[] fill = id.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++)
		{
			data[i] = i < head.length ? head[i] : fill[i % fill.length];
		}
		return data;
	}

	/** A gzipped pak (PakUtil's format) of the pictures the home or player pages show. */
	private byte[] pictures(String name) throws IOException
	{
		List<String> names = new ArrayList<String>();
		if ("pack.gz".equals(name))
		{
			for (Pack p : cat.packages)
			{
				names.add("pack_" + p.id + "_u.png");
				names.add("pack_" + p.id + "_s.png");
			}
		}
		else if ("music.gz".equals(name))
		{
			for (int i = 1; i <= 3; i++)
			{
				names.add("music_" + i + ".png");
			}
		}
		else
		{
			String id = name.substring(5, name.indexOf('.'));
			names.add("play_" + id + "_1.png");
			names.add("play_" + id + "_2.png");
		}
		List<byte[]> data = new ArrayList<byte[]>();
		for (String n : names)
		{
			data.add(Png.make(n.hashCode(), 64, n.contains("_s") ? 48 : 40));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
		out.writeInt(names.size());
		int offset = 4 + names.size() * (64 + 8);
		for (int i = 0; i < names.size(); i++)
		{
			out.write(Arrays.copyOf(names.get(i).getBytes(StandardCharsets.UTF_8), 64));
			out.writeInt(offset);
			out.writeInt(data.get(i).length);
			offset += data.get(i).length;
		}
		for (byte[] d : data)
		{
			out.write(d);
		}
		out.close();
		return bytes.toByteArray();
	}

	/** The update package: an archive that names its version, with 96 KB of the client in it. */
	private static byte[] apk(String name) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(name.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.setLevel(Deflater.NO_COMPRESSION);
		zip.putNextEntry(new ZipEntry("classes.dex"));
		zip.write(Arrays.copyOf(media(name), 96 * 1024));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	private Video video(String id)
	{
		Video v = find(cat.videos, id);
		if (v == null)
		{
			throw new IllegalArgumentException("no such video: " + id);
		}
		return v;
	}

	private Channel channelOf(String id)
	{
		for (Channel c : cat.channels)
		{
			if (c.id.equals(id) || c.videos != null && c.videos.contains(id))
			{
				return c;
			}
		}
		throw new IllegalArgumentException("no channel for " + id);
	}

	private Section sectionOf(String channelId)
	{
		for (Section s : cat.sections)
		{
			if (s.channels.contains(channelId))
			{
				return s;
			}
		}
		throw new IllegalArgumentException("no section for " + channelId);
	}

	private Pack packageOf(String videoId)
	{
		String section = sectionOf(channelOf(videoId).id).id;
		for (Pack p : cat.packages)
		{
			if (p.sections.contains(section))
			{
				return p;
			}
		}
		throw new IllegalArgumentException("no package for " + videoId);
	}

	private static List<Video> byHits(List<Video> videos)
	{
		List<Video> sorted = new ArrayList<Video>(videos);
		Collections.sort(sorted, (a, b) -> b.hits - a.hits);
		return sorted;
	}

	/** The element of this id in a catalogue list, or null. */
	private static <T> T find(List<T> list, String id)
	{
		for (T t : list)
		{
			try
			{
				if (t.getClass().getDeclaredField("id").get(t).equals(id))
				{
					return t;
				}
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	private static String status(String code)
	{
		return new X("result").el("status", code).end();
	}

	private static Map<String, List<String>> params(String query) throws IOException
	{
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
					map.computeIfAbsent(key, k -> new ArrayList<String>()).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static String first(Map<String, List<String>> q, String key)
	{
		List<String> values = q.get(key);
		return values == null ? null : values.get(0);
	}

	private static String enc(String s)
	{
		try
		{
			return java.net.URLEncoder.encode(s, "UTF-8");
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void xml(HttpExchange ex, String xml) throws IOException
	{
		send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A small XML writer. */
	static class X
	{
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		private final List<String> open = new ArrayList<String>();

		X(String root)
		{
			open(root);
		}

		X open(String tag)
		{
			sb.append('<').append(tag).append('>');
			open.add(tag.split(" ")[0]);
			return this;
		}

		X el(String tag, String text)
		{
			sb.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
			return this;
		}

		X close()
		{
			sb.append("</").append(open.remove(open.size() - 1)).append('>');
			return this;
		}

		String end()
		{
			while (!open.isEmpty())
			{
				close();
			}
			return sb.toString();
		}
	}

	/** Plain PNG pictures, one filled shape each, in a colour made from a seed. */
	static class Png
	{
		static byte[] make(int seed, int w, int h)
		{
			int rgb = 0x404040 | (seed & 0xBFBFBF);
			byte[] raw = new byte[h * (1 + w * 3)];
			for (int y = 0; y < h; y++)
			{
				raw[y * (1 + w * 3)] = 0;
				for (int x = 0; x < w; x++)
				{
					boolean in = x > w / 8 && x < w - w / 8 && y > h / 8 && y < h - h / 8;
					int c = in ? rgb : 0xF0F0F0;
					int p = y * (1 + w * 3) + 1 + x * 3;
					raw[p] = (byte) (c >> 16);
					raw[p + 1] = (byte) (c >> 8);
					raw[p + 2] = (byte) c;
				}
			}
			try
			{
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(png);
				out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
				ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(ihdr);
				d.writeInt(w);
				d.writeInt(h);
				d.write(new byte[] { 8, 2, 0, 0, 0 });
				chunk(out, "IHDR", ihdr.toByteArray());
				Deflater deflater = new Deflater();
				deflater.setInput(raw);
				deflater.finish();
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				while (!deflater.finished())
				{
					z.write(buf, 0, deflater.deflate(buf));
				}
				chunk(out, "IDAT", z.toByteArray());
				chunk(out, "IEND", new byte[0]);
				return png.toByteArray();
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}

		private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
		{
			out.writeInt(data.length);
			byte[] t = type.getBytes(StandardCharsets.US_ASCII);
			out.write(t);
			out.write(data);
			CRC32 crc = new CRC32();
			crc.update(t);
			crc.update(data);
			out.writeInt((int) crc.getValue());
		}
	}
}
