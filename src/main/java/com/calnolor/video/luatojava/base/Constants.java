/*
 * Pairs each name a Lua script uses with the fully qualified name of the Java class that handles
 * its calls, in one static array of LuaConfig entries.
 */
package com.calnolor.video.luatojava.base;

/**
 * Holds only the wapFeatureList table; each entry stores the handler class as a name string, not
 * as a class reference.
 */
public class Constants {
	// lua name, implementing class
	public static LuaConfig[] wapFeatureList = {
		new LuaConfig ("Clutter","com.calnolor.video.luatojava.ClutterLuaContent"),
		new LuaConfig ("Util","com.calnolor.video.luatojava.Utils"),
		new LuaConfig ("Weixin","com.calnolor.video.weixin.WXObserver"),
		new LuaConfig ("WeiBo","com.calnolor.video.weibo.WeiBo"),
		new LuaConfig ("Msgpush","com.calnolor.video.msgpush.Msgpush"),
		new LuaConfig ("IM","com.calnolor.video.im.XmppIm"),
		new LuaConfig ("MM","com.calnolor.video.mm.MMAppManager"),
		new LuaConfig ("Nordetra","com.calnolor.video.luatojavaimplement.NordetraObserver"),
		new LuaConfig ("MapLua2Java","com.calnolor.video.map.MapLua2Java"),
		new LuaConfig ("Alipay","com.calnolor.video.alipay.AlipayObserver"),
		new LuaConfig ("CmccSso","com.calnolor.video.luatojavaimplement.CmccSsoObserver"),
		new LuaConfig ("Upnp","com.calnolor.video.upnp.upnpControl"),
	};
}
