/*
 * Serializable help entry pairing a title with its body text; both start null.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

public class Help implements Serializable {

	private static final long serialVersionUID = 3619378673167578131L;

	public String desc; // / <帮助正文

	public String title; // / <帮助名字

	@Override
	public String toString() {
		return "Help [desc=" + desc + ", title=" + title + "]";
	}

}
