/*
 * Serializable holder of a vote choice's title, parameter url and total, all kept as strings.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

/**
 * One choice of a vote.
 */
public class Opt implements Serializable
{
	private static final long serialVersionUID = -6977350360124526102L;

	public String title;
	public String optParamUrl;
	public String total;
}
