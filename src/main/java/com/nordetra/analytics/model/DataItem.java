package com.nordetra.analytics.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One event record: its data type and its maps. It is cached with Java serialisation (FileCache)
 * and sent in a RequestItem as JSON, so its fields are the wire names.
 */
public class DataItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer type;
	private List<Map<String, String>> datas;

	public DataItem(Integer type, List<Map<String, String>> datas) {
		this.type = type;
		this.datas = datas;
	}

	public List<Map<String, String>> getDatas() {
		return datas;
	}
}
