/*
 * Serializable node entry with a name, paramUrl and optional Root, a type telling live from replay
 * channels, and flags starting at 1.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

public class Multi implements Serializable {

	private static final long serialVersionUID = -111790972176167087L;

	public int flags = 1;

	public String name;// 节点名称

	public String paramUrl;
	
	public Root root ;
	
	//直播频道类型 【直播 回看】
	public int type;

	@Override
	public String toString() {
		return "Multi [flags=" + flags + ", name=" + name + ", paramUrl="
				+ paramUrl + ", root=" + root + ", type=" + type + "]";
	}

}
