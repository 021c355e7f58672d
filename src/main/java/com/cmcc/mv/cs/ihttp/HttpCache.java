/*
 * Stores and reads HTTP cache records in the cacheindex SQLite table through DBUtils. It turns
 * CacheIndex objects into ContentValues, and cursor rows back into CacheIndex objects. Rows are
 * keyed by String.hashCode() of the cache URL rather than the URL text, so saves, lookups, updates
 * and deletes by URL all compare on that hash. Every operation opens the database, does its work
 * and closes it in a finally block, so callers need only pass a DBUtils to the constructor.
 * Exceptions are logged and turned into a default result instead of being thrown.
 */
package com.cmcc.mv.cs.ihttp;

import android.content.ContentValues;
import android.database.Cursor;

import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.iutil.DBUtils;
import com.cmcc.mv.cs.model.CacheIndex;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HttpCache {
	/**
	 * 缓存索引表名
	 */
	public static final String NAME = "cacheindex";
	/**
	 * id
	 */
	public static final String ID = "_id";
	/**
	 * 缓存url
	 */
	public static final String CACHEURL = "cacheUrl";
	/**
	 * 缓存类型
	 */
	public static final String CACHETYPE = "cacheType";
	/**
	 * 缓存版本
	 */
	public static final String CACHEVERSION = "cacheVersion";
	/**
	 * 解析xml类型
	 */
	public static final String PARSEXMLTYPE = "parseXmlType";
	/**
	 * xml数据
	 */
	public static final String XMLDATA = "xmlData";
	/**
	 * 下次缓存时间
	 */
	public static final 
	String CACHELONG = "cacheLong";

	/**
	 * 获取创建缓存表sql语句
	 */
	public static final String SQLNAME = 
	"CREATE TABLE IF NOT EXISTS cacheindex ( _id  integer primary key autoincrement, cacheUrl text , cacheVersion text, parseXmlType text , cacheType text, xmlData text ,cacheLong long);";

	/**缓存表 返回ContentValues*/
	public static ContentValues cacheIndexToContentValues(CacheIndex ci)
	{
		// When cacheUrl is null no column is filled and an empty ContentValues is returned.
		ContentValues initialValues = new ContentValues();
		if(ci.cacheUrl!=null)
		{
			// The URL's hash code, not its text, goes into cacheUrl; the query, update and delete
			// methods below compute the same hash from the URL to find the row, so all of them
			// must hash the URL the same way.
			initialValues.put(CACHEURL, ci.cacheUrl.hashCode());// 缓存url
			initialValues.put(CACHEVERSION, ci.cacheVersion);// 缓存版本
			initialValues.put(XMLDATA, ci.xmlData); // xml数据
			initialValues.put(PARSEXMLTYPE, ci.parseXmlType);// 解析xml类型
			initialValues.put(CACHETYPE, ci.cacheType);// 缓存类型
			initialValues.put(CACHELONG, ci.cacheLong);// 下次缓存时间
		}
		return initialValues;
	}
	/**日志*/
	private final MyLogger logger = MyLogger.getLogger();
	/**数据库*/
	private DBUtils db = null;
	
	/**
	 * 构造函数
	 * @param db 数据库
	 */

	public HttpCache( DBUtils db){
		this.db = db;
	}

	/**
	 * 保存CacheIndex
	 */
	public long saveCacheIndex(CacheIndex tmp) 
	{
		long id = -1;
		try
		{
			// Returns -1 if open or save throws; otherwise whatever id db.save reports.
			db.open();
			id = db.save(NAME, cacheIndexToContentValues(tmp));
			
			logger.e("------------saveCacheIndex--------------------"+id);
			logger.e("------------saveCacheIndex--------------------"+id);
			logger.e("------------saveCacheIndex--------------------"+id);
		}catch(Exception e)
		{logger.e(e);
		} finally {
			db.close();
		}
		return id;
	}
	
	/**
	 * 通过下载名字查询缓存
	 * @param tName 缓存url
	 * @return 缓存表实体引用
	 */
	public CacheIndex  queryCacheIndexByDName(String tName) 
	{
		CacheIndex cacheIndex = null;
		if(tName!=null)
		{
			try
			{
				db.open();
				// Columns are read back by position in this projection: 0 id, 1 url hash, 2 type,
				// 3 version, 4 parse type, 5 xml data, 6 cacheLong; reordering the array would
				// break the getters below.
				Cursor c = db.query(NAME, new String[]{ID,CACHEURL,CACHETYPE,CACHEVERSION,PARSEXMLTYPE,XMLDATA,CACHELONG}, CACHEURL+"=\'"+tName.hashCode()+"\'");
				logger.i("-----test---------"+tName);
				if(c.getCount()>0)
				{
					// Only one row is turned into a result; the constructor gets the cacheType and
					// parseXmlType columns, and the URL string is restored from the argument
					// because the table holds only its hash.
					cacheIndex = new CacheIndex(null,c.getInt(2),c.getInt(4),0,null);
					cacheIndex.id = c.getLong(0);
					cacheIndex.cacheUrlHashCode = c.getInt(1);
					cacheIndex.cacheVersion = c.getString(3);
					cacheIndex.xmlData = c.getBlob(5);
					cacheIndex.cacheLong = c.getLong(6);
					cacheIndex.cacheUrl = tName;
					logger.i("-----test---------"+cacheIndex);
				}
				c.close();
			}catch(Exception e)
			{logger.e(e);
			} finally {
				db.close();
			}
		}
		// Null when tName is null, nothing matched, or the query threw.
		return cacheIndex;
	}
	/**
	 * 获取缓存表（缓存类型）
	 * @param cType 缓存类型
	 */
	public Map<String,CacheIndex> queryCacheIndexByCacheType(int cType) 
	{
		Map<String,CacheIndex> mCacheIndex = new HashMap<String,CacheIndex>();
		try
		{
			db.open();
			// Returns an empty map when no row matches or an error occurs.
			Cursor c = db.query(NAME, new String[]{ID,CACHEURL,CACHETYPE,CACHEVERSION,PARSEXMLTYPE,XMLDATA,CACHELONG}, CACHETYPE+"=\'"+cType+"\'");
			if(c.getCount()>0)
			{
				do
				{
					CacheIndex cacheIndex = new CacheIndex(null,c.getInt(2),c.getInt(4),0,null);
					cacheIndex.id = c.getLong(0);
					cacheIndex.cacheUrlHashCode = c.getInt(1);
					cacheIndex.cacheVersion = c.getString(3);
					cacheIndex.xmlData = c.getBlob(5);
					cacheIndex.cacheLong = c.getLong(6);
					// Keyed by the URL hash as a string, so two rows with the same hash leave only
					// the later one in the map.
					mCacheIndex.put(String.valueOf(cacheIndex.cacheUrlHashCode), cacheIndex);
					// Advances one row; the loop ends once the cursor passes the last row.
					c.move(1);
				}
				while(!c.isAfterLast());
			}
			c.close();
		}catch(Exception e)
		{logger.e(e);
		} finally {
			db.close();
		}
		return mCacheIndex;
	}
	
	/**
	 * 删除超时的缓存记录
	 */
	public void deleteOutTimeCacheIndex() {
		logger.i("deleteOutTimeCacheIndex--> start");
		// The cutoff is the current time plus GlobalSetting.TIME_DIFFERENCE minus 72 hours
		// (259,200,000 ms), and rows whose cacheLong is below it are deleted; e.g. with a zero
		// difference at now = 1,000,000,000 ms the cutoff is 740,800,000.
		long timeNew = new Date().getTime()+GlobalSetting.TIME_DIFFERENCE - 72*3600*1000;
		try
		{
			db.open();
			db.delete(NAME, CACHELONG+" < \'"+timeNew+"\'");
		}catch(Exception e)
		{logger.e(e);
		} finally {
			db.close();
		}
		logger.i("deleteOutTimeCacheIndex--> end");
	}
	
	/**
	 * 删除缓存记录（根据缓存类型）
	 * @param tType 缓存类型
	 */
	public void deleteCacheIndexByType(int tType) {
		try
		{
			db.open();
			boolean b = db.delete(NAME, CACHETYPE+"=\'"+tType+"\'");
			logger.e("------------deleteCacheIndexByType--------------------"+b);
			logger.e("------------deleteCacheIndexByType--------------------"+b);
			logger.e("------------deleteCacheIndexByType--------------------"+b);
		}catch(Exception e)
		{logger.e(e);
		} finally {
			db.close();
		}
	}
	
	/**
	 * 删除缓存表记录（根据下载名字）
	 * @param tName 下载名字
	 */
	public void deleteCacheIndexByTName(String tName) {
		if(tName!=null)
		{
			try
			{
				db.open();
				boolean b = db.delete(NAME, CACHEURL + "=\'" + tName.hashCode() +"\'");
				logger.e("------------deleteCacheIndexByTName--------------------"+b);
				logger.e("------------deleteCacheIndexByTName--------------------"+b);
				logger.e("------------deleteCacheIndexByTName--------------------"+b);
			}catch(Exception e)
			{logger.e(e);
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 * 删除全部缓存表数据
	 */
	public void deleteCacheIndexAll() {
		try
		{
			db.open();
			// A null where clause deletes every row.
			db.delete(NAME, null);
			logger.e("delete---all--");
		}catch(Exception e)
		{logger.e(e);
		} finally {
			db.close();
		}
	}
	/**更新cacheIndex*/
	public void updateCacheIndexByTName(CacheIndex tmp) 
	{
		// Skipped when cacheUrl is null, since no hash can be formed to find the row.
		if(tmp.cacheUrl!=null)
		{
			try
			{
				db.open();
				// Rewrites every column of the row whose stored hash matches this URL's hash.
				db.update(NAME, CACHEURL + "=\'" + tmp.cacheUrl.hashCode() +"\'", cacheIndexToContentValues(tmp));
			}catch(Exception e)
			{logger.e(e);
			} finally {
				db.close();
			}
		}
	}

}
