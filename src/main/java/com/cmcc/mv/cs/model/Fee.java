/*
 * Plain serializable holder of a product's text fields, plus the Root that its paramUrl is joined
 * to.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

/**
 * A product that can be ordered.
 */
public class Fee implements Serializable
{
	private static final long serialVersionUID = 8453206519937420651L;

	public String feeName;
	public String paramUrl;
	public String desc;
	public String feeType;
	public String price;
	public Root root;
}
