/*
 * Serializable ranking with a display name, a rankUrl and a list of Recommd entries; toString
 * prints all three.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;
import java.util.List;

public class Ranking implements Serializable {

	private static final long serialVersionUID = -8963605045310857522L;

	public List<Recommd> RankList;

	public String name; // <加入中文化

	public String rankUrl;

	@Override
	public String toString() {
		return "Ranking [RankList=" + RankList + ", name=" + name + ", rankUrl="
				+ rankUrl + "]";
	}

}
