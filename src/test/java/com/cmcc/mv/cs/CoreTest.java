package com.cmcc.mv.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.XMLParserAPN;
import com.cmcc.mv.cs.idatabase.DatabaseImpl;
import com.cmcc.mv.cs.ihttp.MVHttpTask;
import com.cmcc.mv.cs.ihttp.MVHttpTaskListener;
import com.cmcc.mv.cs.iutil.PakFileTable;
import com.cmcc.mv.cs.iutil.PakUtil;
import com.cmcc.mv.cs.iutil.XmlUtils;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.History;
import com.cmcc.mv.cs.model.Message;
import com.cmcc.mv.cs.model.Pack;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.cs.port.IDatabase;
import com.cmcc.standin.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Adds the XML declaration and returns the bytes in the platform default charset, because the
	 * parsers take bytes.
	 */
	private static byte[] xml(String body)
	{
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes();
	}

	@Test
	public void xmlUtilsFillsTheMapsTheScreensRead()
	{
		// Parse kind 12 puts some fields under their own keys, such as login_today and xml_uuid.
		// It also sets the update flag and URL as GlobalSetting statics, which stay set for later
		// code.
		Map<String, Object> login = XmlUtils.parseXML(xml("<login><status>0</status><today>1765843200000</today>"
				+ "<updateFlag>1</updateFlag><updateUrl>http://h/a.apk</updateUrl><uuId>u1</uuId></login>"), 12);
		assertEquals("0", login.get("status"));
		assertEquals("1765843200000", login.get("login_today"));
		assertEquals("u1", login.get("xml_uuid"));
		assertEquals("1", GlobalSetting.UPDATE_IS_FORCE);
		assertEquals("http://h/a.apk", GlobalSetting.UPDATEURL_IN_LOGIN);

		// The second package lacks most tags yet still yields an entry, giving 2; the image root
		// goes under packageImage.
		Map<String, Object> packs = XmlUtils.parseXML(xml("<r><imageRoot>http://h/img/</imageRoot>"
				+ "<package><type>1</type><name>新闻</name><url>http://h/p1</url><liveOrVideo>0</liveOrVideo></package>"
				+ "<package><name>体育</name></package></r>"), 1);
		List<Pack> packList = (List<Pack>) packs.get("packageList");
		assertEquals(2, packList.size());
		assertEquals("新闻", packList.get(0).name);
		assertEquals("http://h/p1", packList.get(0).accessUrl);
		assertEquals("http://h/img/", packs.get("packageImage"));

		Map<String, Object> search = XmlUtils.parseXML(xml("<r><video><name>a</name><paramUrl>p1</paramUrl>"
				+ "<hits>5</hits></video><baseUrl>http://h/</baseUrl><playRoot>play?</playRoot></r>"), 9);
		Video found = ((List<Video>) search.get("searchResult")).get(0);
		assertEquals("5", found.hits);
		assertEquals("http://h/", found.root.baseUrl);
		assertEquals("play?", found.root.playRoot);
		assertFalse(search.containsKey("searchRecommed"));

		// Truncated XML and null input both give an empty map rather than an exception.
		assertTrue(XmlUtils.parseXML(xml("<r><status>0"), 0).isEmpty());
		assertTrue(XmlUtils.parseXML(null, 0).isEmpty());
	}

	@Test
	public void databaseKeepsAndDeletesHistoryAndMessages()
	{
		IDatabase db = DatabaseImpl.getInstance(RuntimeEnvironment.getApplication());
		History h = history("c1", 100);
		h.video = new Video();
		h.video.name = "片一";
		db.saveHistory(h);
		// Two rows remain from the four saves, and the first is c1 with playTime 300 from the
		// later save.
		db.saveOrUpdateHistory(history("c1", 300));
		db.saveHistory(history("c2", 200));
		History noUrl = history("c3", 50);
		noUrl.playUrl = null;
		db.saveHistory(noUrl);
		List<History> all = db.queryAllHistoryOrderBy();
		assertEquals(2, all.size());
		assertEquals("c1", all.get(0).paramUrl);
		assertEquals(300, all.get(0).playTime);
		db.deleteHistoryByList(Arrays.asList(all.get(1)));
		db.deleteHistoryByParamUrl("c1");
		assertTrue(db.queryAllHistoryOrderBy().isEmpty());

		Message m = new Message();
		m.msgUrl = "http://h/msg?id=1";
		m.msgName = "新片";
		m.isRead = "0";
		m.xmlData = xml("<r><video><name>内容</name></video></r>");
		// Messages are looked up by the hash of msgUrl. The "0" filter lists only unread messages,
		// so marking this one "1" empties that query while the row itself stays.
		db.saveSmsCacheIndex(m, true);
		assertEquals(1, db.queryAllSmsCacheIndexOrderBy("0").size());
		db.updateSmsCacheIndexByUrlHashCode(m.msgUrl.hashCode(), "1");
		assertTrue(db.queryAllSmsCacheIndexOrderBy("0").isEmpty());
		Message read = db.querySmsCacheIndexByUrlHashCode(m.msgUrl.hashCode());
		assertEquals("1", read.isRead);
		assertEquals("新片", read.msgName);
		db.deleteSmsByList(Arrays.asList(read));
		// After deletion the lookup returns null rather than an empty message.
		assertNull(db.querySmsCacheIndexByUrlHashCode(m.msgUrl.hashCode()));
	}

	private static History history(String paramUrl, long time)
	{
		History h = new History();
		h.name = paramUrl;
		h.paramUrl = paramUrl;
		h.playUrl = "http://h/play?" + paramUrl;
		h.detailUrl = "http://h/detail?" + paramUrl;
		h.playTime = time;
		return h;
	}

	@Test
	public void xmlParserApnReadsTagsAndGroups()
	{
		// getValueByTag returns a tag's text, and getDataByTag returns a group's child tags as a
		// map. A missing tag gives null, a missing group gives an empty map, and unparsable input
		// gives null.
		XMLParserAPN apn = new XMLParserAPN(xml("<r><STATUS>01</STATUS><PHASE><ID>7</ID><START>0</START>"
				+ "<END>61440</END></PHASE></r>"));
		assertEquals("01", apn.getValueByTag("STATUS"));
		assertEquals("61440", apn.getDataByTag("PHASE").get("END"));
		assertNull(apn.getValueByTag("URL"));
		assertTrue(apn.getDataByTag("NONE").isEmpty());
		assertNull(new XMLParserAPN("<r>".getBytes()).getValueByTag("r"));
	}

	@Test
	public void pakListsAndExtractsEntries() throws Exception
	{
		File pak = pak(new String[] { "a.png", "b/c.png" }, new byte[][] { { 1, 2, 3 }, { 9 } });
		PakUtil pu = new PakUtil();
		// showPakFileInfo returns a collection whose second element is the entry table.
		PakFileTable[] table = (PakFileTable[]) pu.showPakFileInfo(pak).elementAt(1);
		assertEquals(2, table.length);
		// Names come back with their zero padding, which trim removes because it strips every char
		// up to U+0020.
		assertEquals("b/c.png", new String(table[1].getFileName()).trim());
		File out = tmp.newFolder("out");
		// The entry's path is kept under the output folder, so b/c.png lands in out/b.
		pu.extractFileFromPak(pak.getPath(), "b/c.png", true, out.getPath() + "/");
		assertTrue(Arrays.equals(new byte[] { 9 }, Files.readAllBytes(new File(out, "b/c.png").toPath())));
		try
		{
			// An entry name that is not in the table throws IOException.
			pu.extractFileFromPak(pak.getPath(), "none.png", true, out.getPath());
			fail();
		}
		catch (java.io.IOException expected)
		{
		}
		File bad = tmp.newFile("bad.pak");
		// The archive gives a count of 5 in big-endian, then only one byte where five name, offset
		// and length records should be, so reading the table throws IOException.
		Files.write(bad.toPath(), new byte[] { 0, 0, 0, 5, 1 });
		try
		{
			pu.showPakFileInfo(bad);
			fail();
		}
		catch (java.io.IOException expected)
		{
		}
	}

	@Test
	public void httpTaskReportsNotFoundEachTimeARequestIsSent() throws Exception
	{
		ContentServer server = ContentServer.start(new File("stubs/content/catalogue.json"));
		GlobalSetting.CMCC_WAP_PROXY_HOST = "127.0.0.1";
		GlobalSetting.CMCC_WAP_PROXY_PORT = server.getPort();
		// A listener whose every method does nothing and returns null, because only errorCode is
		// checked.
		MVHttpTaskListener listener = (MVHttpTaskListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MVHttpTaskListener.class }, (proxy, method, args) -> null);
		CacheIndex index = new CacheIndex("http://media.example/ophone/none.jsp", 3, 0, 1, "jsp");
		// Runs twice on the same CacheIndex, so errorCode is checked after a second request as
		// well as the first.
		for (int i = 0; i < 2; i++)
		{
			new MVHttpTask(index, listener, null).run();
			assertEquals(2, index.errorCode);
		}
		server.stop();
	}

	private File pak(String[] names, byte[][] data) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(names.length);
		// The data starts after the 4-byte count and, for each entry, a name of NAME_LENGTH bytes
		// plus two 4-byte ints. With entries of 3 and 1 bytes, the second offset is the first
		// offset plus 3.
		int offset = 4 + names.length * (PakUtil.NAME_LENGTH + 8);
		for (int i = 0; i < names.length; i++)
		{
			// copyOf cuts or zero-pads each name to exactly NAME_LENGTH bytes.
			out.write(Arrays.copyOf(names[i].getBytes("UTF-8"), PakUtil.NAME_LENGTH));
			out.writeInt(offset);
			out.writeInt(data[i].length);
			offset += data[i].length;
		}
		for (byte[] d : data)
		{
			out.write(d);
		}
		File f = tmp.newFile("p.pak");
		Files.write(f.toPath(), bytes.toByteArray());
		return f;
	}
}
