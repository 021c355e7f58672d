/*
 * Serializable favourite entry holding a display name and a collectType string matched against the
 * three FAVORITE_TYPE constants. It also has URLs for itself and its parent, a publish flag and an
 * optional Root.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

public class Favorite implements Serializable{

	/**
	 * 节目频道(点播)
	 */
	public static final String FAVORITE_TYPE_CHANNEL_VIDEO = "1";
	/**
	 * 节目频道(直播)
	 */
	public static final String FAVORITE_TYPE_CHANNEL_LIVE = "2";
	/**
	 * 内容
	 */
	public static final String FAVORITE_TYPE_CONTENT = "3";
	
	
	private static final long serialVersionUID = -8527677974313508141L;

	/**
	 * 节点名字
	 */
	public String name = "";
	
	/**
	 * 收藏类型
	 * 1  节目频道 点播 
	 * 2  节目频道 直播 
	 * 3  内容（单片 视频 音频
	 */
	public String collectType = "";
	
	/**
	 * 节目频道链接地址
	 */
	public String baseUrl = "";
	
	/**
	 * 节点自身ParamUrl（如果MI本身也收到了RI可以判定是本节点 收藏）
	 */
	public String paramUrl = "";
	

	/**
	 * 父节点ParamUrl
	 */
	public String parentParamUrl = "";
	
	/**
	 * 父节点是否可以进行收藏
	 * 1 ：可以收藏
	 * 0：不能收藏 
	 */
	public String isPublish = "";
	
	
	
	/**
	 * The string fields start as empty strings, but root starts null.
	 */
	public  Root root ;

	@Override
	public String toString() {
		// Prints every field, and a null root prints as the text null.
		return "Favorite [baseUrl=" + baseUrl + ", collectType=" + collectType
				+ ", isPublish=" + isPublish + ", name=" + name + ", paramUrl="
				+ paramUrl + ", parentParamUrl=" + parentParamUrl + " root=" + root
				+ "]";
	}
	
	
	
}
