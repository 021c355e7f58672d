/*
 * Describes the live_reserve table and a reservation row made of live and multi paramUrls.
 */
package com.cmcc.mv.cs.model;

import android.content.ContentValues;

import com.cmcc.mv.cs.controller.GlobalSetting;

public class Reserve {
	
	/**
	 * The Reserve. qualifier lets this initializer refer to constants declared below it;
	 * unqualified, these forward references would not compile.
	 */
	public static final String SQLNAME = "CREATE TABLE IF NOT EXISTS live_reserve ( "
			+ Reserve.ID
			+ "  integer primary key autoincrement,"
			+ Reserve.LIVEPARAMURL
			+ " text , "
			+ Reserve.TODAY
			+ " int ,"
			+ Reserve.MULTIPARAMURL
			+ " text);";
	
	public static final String ID = "_id";
	
	public String id;
	
	public static final String NAME = "live_reserve";
	
	public static final String LIVEPARAMURL = "liveParamUrl";
	
	public static final String MULTIPARAMURL = "multiParamUrl";
	
	public static final String TODAY= "today";
	
	public String liveParamUrl;
	public String multiParamUrl;
	
	public static ContentValues reserveToContentValues(Reserve reserve) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(LIVEPARAMURL,reserve.liveParamUrl);
		// Stores DATE_TODAY as an int, or 0 when it is null; a non-numeric string makes parseInt
		// throw NumberFormatException.
		initialValues.put(TODAY, GlobalSetting.DATE_TODAY==null?0:Integer.parseInt(GlobalSetting.DATE_TODAY));
		initialValues.put(MULTIPARAMURL, reserve.multiParamUrl);
		return initialValues;
	}

}
