/*
 * Serializable announcement with an id, a title, a summary in dec and full text in value; toString
 * prints all four.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

public class Notice implements Serializable {

	private static final long serialVersionUID = -2422904596883478470L;

	public String dec; // / <公告简述

	public String id; // <公告ID 字符型 != 0" "Y"

	public String title; // / <公告

	public String value; // / <公告内容

	@Override
	public String toString() {
		return "Notice [dec=" + dec + ", id=" + id + ", title=" + title
				+ ", value=" + value + "]";
	}

}
