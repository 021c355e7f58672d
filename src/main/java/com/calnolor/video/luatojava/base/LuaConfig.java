/*
 * Simple pair of a Lua-side name and a handler class name.
 */
package com.calnolor.video.luatojava.base;

public class LuaConfig {
	public LuaConfig(String name,String className){
		luaName = name;
		luaClass = className;
	}
	public String luaName = "";
	public String luaClass = "";
}
