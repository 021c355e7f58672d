package com.cmcc.mv.cs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable vote with a name, a voteRoot string and an options list. The list starts empty
 * rather than null, so options can be added at once.
 */
public class Vote implements Serializable {

	private static final long serialVersionUID = 4701764194368773370L;

	public String voteRoot;

	public String name; // <投票名称

	public List<Opt> opts = new ArrayList<Opt>(); // / <可选项列表

	@Override
	public String toString() {
		return "Vote [name=" + name + ", opts=" + opts + ", voteUrl=" + voteRoot+ "]";
	}

}
