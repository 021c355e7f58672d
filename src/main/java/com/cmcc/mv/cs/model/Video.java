/*
 * Serializable record of one listed video or music item: its strings as the server sends them, the
 * Root its paramUrl is joined to, an optional Vote and a long play position. toString shows only
 * the name and paramUrl.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

public class Video implements Serializable
{
	private static final long serialVersionUID = 6316187391508446722L;

	public Vote vote;
	public Root root;
	public String paramUrl;
	public String name;
	public String hits;
	public String image;
	public String size;
	public String desc;
	public String publishTime;
	public String nodeName;
	public String voteUrl;
	/** 0 music, 1 video */
	public int videoOrMusic = 1;
	public long currentPlayPosition;

	@Override
	public String toString()
	{
		return "Video [name=" + name + ", paramUrl=" + paramUrl + "]";
	}
}
