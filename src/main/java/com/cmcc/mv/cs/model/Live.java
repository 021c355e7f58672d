package com.cmcc.mv.cs.model;

import java.io.Serializable;

/**
 * One programme of a live channel's schedule.
 */
public class Live implements Serializable
{
	private static final long serialVersionUID = -1825093626410846871L;

	public String paramUrl;
	public String name;
	public String startTime;
	public String endTime;
	public Root root;
	/** -2, -1, or how the programme lies against now (UIUtils.compareDate) */
	public int isCurrentContent;
}
