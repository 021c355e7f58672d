/*
 * Describes the smscacheindex SQLite table and the row object stored in it. SQLNAME builds the
 * CREATE TABLE statement from the column-name constants. smsCacheIndexToContentValues turns a
 * Message into ContentValues keyed by those same constants.
 */
package com.cmcc.mv.cs.model;

import android.content.ContentValues;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = -8558525230466897385L;

	public static final String NAME = "smscacheindex";

	public static final String ID = "_id";

	public static final String MSGNAME = "msgName";

	public static final String MSGNUMBER = "msgNumber";

	public static final String MSGURL = "msgUrl";

	public static final String MSGVERSION = "msgVersion";

	public static final String PARSEXMLTYPE = "parseXmlType";

	public static final String XMLDATA = "xmlData";

	public static final String MSGLONG = "msgLong";

	public static final String ISREAD = "isRead";

	/**
	 * IF NOT EXISTS makes running this statement again harmless once the table exists.
	 */
	public static final String SQLNAME = "CREATE TABLE IF NOT EXISTS smscacheindex ( "
			+ ID
			+ "  integer primary key autoincrement,"
			+ MSGNAME
			+ " text , "
			+ MSGNUMBER
			+ " text , "
			+ MSGURL
			+ " text , "
			+ MSGVERSION
			+ " text, "
			+ PARSEXMLTYPE
			+ " text , "
			+ XMLDATA
			+ " text ,"
			+ MSGLONG + " long , " + ISREAD + " text);";

	public long id;

	public String msgName;

	public String msgNumber;

	public String msgUrl;

	/**
	 * -1 means no hash has been set. It is what gets written to the msgUrl column when compareUrl
	 * is false.
	 */
	public int msgUrlHashCode = -1;

	public String msgVersion;

	public int parseXmlType;// 实体类型:1套餐 2 会员服务 3 手机版 4 多玩咖 5优惠 6 多玩客 7 软件

	public byte[] xmlData;

	public long msgLong = 0;// 存储的值可能用于 分配标记的积分数

	public String isRead;// 0 未读 1已读

	public Video content; //直达内容

	/**
	 * _id is left out so SQLite assigns it. With compareUrl true, the msgUrl column gets
	 * msgUrl.hashCode(): for example "abc" gives 96354, so the column holds an int hash and not
	 * the URL itself.
	 */
	public static ContentValues smsCacheIndexToContentValues(
			Message smsCacheIndex, boolean compareUrl) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ISREAD, smsCacheIndex.isRead);
		initialValues.put(MSGLONG, smsCacheIndex.msgLong);
		initialValues.put(MSGNAME, smsCacheIndex.msgName);
		initialValues.put(MSGNUMBER, smsCacheIndex.msgNumber);
		// 比较用特殊处理
		if (compareUrl) {
			// Without a URL there is no hash to store, so the caller gets null instead of any
			// values.
			if (smsCacheIndex.msgUrl == null) {
				return null;
			} else {
				initialValues.put(MSGURL, smsCacheIndex.msgUrl.hashCode());
			}
		} else {
			initialValues.put(MSGURL, smsCacheIndex.msgUrlHashCode);
		}
		initialValues.put(MSGVERSION, smsCacheIndex.msgVersion);
		initialValues.put(XMLDATA, smsCacheIndex.xmlData);
		initialValues.put(PARSEXMLTYPE, smsCacheIndex.parseXmlType);
		return initialValues;
	}
}
