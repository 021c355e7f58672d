/*
 * Serializable recommendation entry with a node name, display name, paramUrl and a Root in the
 * field recommd.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

public class Recommd implements Serializable {

	private static final long serialVersionUID = 2138874761100749587L;

	public String NodeName;

	public String name; // <加入中文化

	public String paramUrl;

	public Root recommd;

	@Override
	public String toString() {
		return "Recommd [NodeName=" + NodeName + ", name=" + name
				+ ", paramUrl=" + paramUrl + ", recommd=" + recommd + "]";
	}

}
