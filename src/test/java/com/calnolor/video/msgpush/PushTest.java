package com.calnolor.video.msgpush;

import static org.junit.Assert.assertEquals;

import com.calnolor.Venus;
import com.calnolor.video.MyApplication;
import com.calnolor.video.msgpush.androidpn.DataProcess;
import com.cmcc.start.Services;
import com.cmcc.start.Xmpp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	@Test
	public void logsInTakesPushesAndStops() throws Exception
	{
		Xmpp.start("push", "secret");
		Venus.start(Venus.launcher());
		// push notices off: the detail page a push names is at the address the code gives, which no test calls
		write("module/NotificationServiceCfg.xml", "<config><item state=\"false\" /></config>");
		Venus.call("Msgpush", "login", "[\"push\",\"secret\"]", "1");
		Venus.call("Msgpush", "start", "[]", "2");
		Services.until(() -> Xmpp.sessions("push") == 1);
		assertEquals(Venus.ok("true"), Venus.call("Msgpush", "isXmppServiceRun", "[]", "3"));

		Xmpp.send("push", "{\"contents\":[{\"contId\":\"608\",\"nodeId\":\"n7\"}]}");
		Services.until(() -> "608".equals(DataProcess.getInstance().contId));
		assertEquals("n7", DataProcess.getInstance().nodeId);
		// a push to this user alone names its content under other keys
		Xmpp.send("push", "{\"appAction\":\"detail\",\"contents\":[{\"pushContId\":\"609\",\"pushNodeId\":\"n8\"}]}");
		Services.until(() -> "609".equals(DataProcess.getInstance().contId));
		assertEquals("n8", DataProcess.getInstance().nodeId);

		String favourites = write("module/favourite.xml", "<list><item name=\"608\" value=\"1\" /></list>");
		assertEquals(Venus.ok("true"), Venus.call("Msgpush", "isSubscribe", "[\"608\",\"" + favourites + "\"]", "4"));
		assertEquals(Venus.ok("false"), Venus.call("Msgpush", "isSubscribe", "[\"609\",\"" + favourites + "\"]", "5"));

		Venus.call("Msgpush", "stop", "[]", "6");
		Services.until(() -> Xmpp.sessions("push") == 0);
		assertEquals(Venus.ok("false"), Venus.call("Msgpush", "isXmppServiceRun", "[]", "7"));
	}

	private static String write(String name, String text) throws Exception
	{
		String path = MyApplication.appAbsPath + name;
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
		return path;
	}
}
