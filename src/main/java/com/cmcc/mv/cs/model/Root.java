package com.cmcc.mv.cs.model;

import java.io.Serializable;

/**
 * The url roots a server list gives its items; an item's url is baseUrl + a root + its
 * paramUrl.
 */
public class Root implements Serializable
{
	private static final long serialVersionUID = -3157290372451209862L;

	public String baseUrl;
	public String videoRoot;
	public String favRoot;
	public String playRoot;
	public String detailRoot;
	public String downRoot;
	public String recomRoot;
	public String cancelOrderRoot;
	public String channelRoot;
	public String liveRoot;
	public String orderRoot;
	public String sectionRoot;
	public String appointRoot;
	public String voteRoot;
	/** the ticket balance reply's records path, its tip and its balance */
	public String recordsPath;
	public String tip;
	public String balance;
}
