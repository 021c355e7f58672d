/*
 * Serializable session node with a name, a channelUrl and its list of Multi entries; toString
 * prints channelUrl under the label partId.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;
import java.util.List;

public class Session implements Serializable {

	private static final long serialVersionUID = -5476120696703612453L;

	public List<Multi> multis;

	public String name; // <节点名称

	public String channelUrl;

	@Override
	public String toString() {
		return "Session [multis=" + multis + ", name=" + name + ", partId="
				+ channelUrl + "]";
	}

}
