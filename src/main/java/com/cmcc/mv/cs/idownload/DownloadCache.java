/*
 * Maps DownloadItem objects to and from the downloadItem table, whose create statement is SQLNAME,
 * through a DBUtils handle supplied by the caller. In practice rows are keyed by dlShowName:
 * lookup, update and delete all match on it, and queryAllDownload returns a map keyed by it. Each
 * method opens the handle, does its work, logs any exception and closes the handle in finally,
 * returning -1, null or an empty map on failure.
 */
package com.cmcc.mv.cs.idownload;

import android.content.ContentValues;
import android.database.Cursor;

import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.iutil.DBUtils;
import com.cmcc.mv.cs.model.DownloadItem;

import java.util.HashMap;

public class DownloadCache {
	private final MyLogger logger = MyLogger.getLogger();
	
	public static final String NAME = "downloadItem";
	public static final String ID = "_id";
	public static final String STATUS = "dlStatus";
	public static final String PROGRESS = "dlProgress";
	public static final String SHOWNAME = "dlShowName";
	public static final String FILEURL = "dlFileUrl";
	public static final String FILESIZE = "dlFileSize";
	public static final String FINISHSIZE = "dlFinishSize";
	public static final String FILETYPE = "dlFileType";
	public static final String REQUESTURL = "dlRequestUrl";
	
	/**
	 * All columns except _id are declared text; SQLite's text affinity stores the numeric fields
	 * as text, and getLong and getInt convert them back on read.
	 */
	public static final String SQLNAME = "CREATE TABLE IF NOT EXISTS " + NAME + "( " +
															 ID 			 + " integer primary key autoincrement," +
															 FILESIZE 	 + " text ," +
															 FILEURL  	 + " text, " +
															 FINISHSIZE  + " text ," +
															 SHOWNAME    + " text, " +
															 STATUS 	 + " text ," +
															 PROGRESS 	 + " text ," + 
															 FILETYPE	 + " text ," + 
															 REQUESTURL	 + " text);";
	
	private DBUtils db = null;
	
	public DownloadCache(DBUtils db) {
		this.db = db;
	}
	
	// 转义单引号，避免拼接的SQL语句出错
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * mItemId is not copied, so _id is assigned by autoincrement on insert and left unchanged by
	 * update.
	 */
	public static ContentValues downloadToContentValues(DownloadItem dlItem) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(STATUS, dlItem.mStatus);
		initialValues.put(SHOWNAME, dlItem.mShowName);
		initialValues.put(FINISHSIZE, dlItem.mDownloadSize);
		initialValues.put(FILESIZE, dlItem.mFileSize);
		initialValues.put(FILEURL, dlItem.mDownloadUrl);
		initialValues.put(PROGRESS, dlItem.mProgress);
		initialValues.put(FILETYPE, dlItem.mType);
		initialValues.put(REQUESTURL, dlItem.mRequestUrl);
		
		return initialValues;
	}
	/**
	 * A later row with the same show name replaces an earlier one in the map, so duplicates
	 * collapse to one entry.
	 */
	public HashMap<String, DownloadItem> queryAllDownload() {
		HashMap<String, DownloadItem> map = new HashMap<String, DownloadItem>();
		
		try {
			db.open();
			Cursor cursor = db.queryAll(NAME, 
					new String[]{ID, FILESIZE, FILEURL, FINISHSIZE, 
					STATUS, SHOWNAME, PROGRESS, FILETYPE, 
					REQUESTURL});
			if (cursor.getCount() > 0) {
				do {
					DownloadItem index = new DownloadItem();
					index.mItemId = cursor.getLong(0);
					index.mFileSize = cursor.getLong(1);
					index.mDownloadUrl = cursor.getString(2);
					index.mDownloadSize = cursor.getLong(3);
					/***
					 * 在任务列表中断标识为下载任务列表
					 */
					index.mStatus = 4;
					index.mShowName = cursor.getString(5);
					index.mProgress = cursor.getInt(6);
					index.mType = cursor.getInt(7);
					index.mRequestUrl = cursor.getString(8);
					
					map.put(index.mShowName, index);
					if (!cursor.move(1)) {
						break;
					}
				} while (!cursor.isAfterLast());
			}
			cursor.close();
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
		
		return map;
	}
	public long saveDownload(DownloadItem tmp) {
		long id = -1;
		
		try {
			db.open();
			id = db.save(NAME, downloadToContentValues(tmp));
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
		
		// Stays -1 if opening or saving throws.
		return id;
	}
	/**
	 * A null name returns null without opening the database; when several rows share the name,
	 * only the first is read.
	 */
	public DownloadItem queryDownloadByDName(String item) {
		if (item == null) {
			return null;
		}
		DownloadItem index = null;
		
		try {
			db.open();
			Cursor cursor = db.query(NAME, 
					new String[]{ID, FILESIZE, FILEURL, FINISHSIZE, 
					STATUS, SHOWNAME, PROGRESS, FILETYPE, 
					REQUESTURL},
					SHOWNAME + "='" + escapeSql(item) + "'");
			if (cursor.getCount() > 0) {
				index = new DownloadItem();
				index.mItemId = cursor.getLong(0);
				index.mFileSize = cursor.getLong(1);
				index.mDownloadUrl = cursor.getString(2);
				index.mDownloadSize = cursor.getLong(3);
				index.mStatus = cursor.getInt(4);
				index.mShowName = cursor.getString(5);
				index.mProgress = cursor.getInt(6);
				index.mType = cursor.getInt(7);
				index.mRequestUrl = cursor.getString(8);
			}
			cursor.close();
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
		
		return index;
	}
	public void updateDownloadByTName(DownloadItem tmp) {
		try {
			db.open();
			// Every row with this show name is overwritten. A null tmp throws inside the try and
			// is only logged.
			db.update(NAME, SHOWNAME + "='" + escapeSql(tmp.mShowName) + "'" , downloadToContentValues(tmp));
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
	}
	public void deleteDownloadByTName(DownloadItem item) {
		if (item == null) {
			return;
		}
		
		try {
			db.open();
			db.delete(NAME, SHOWNAME + "='" + escapeSql(item.mShowName) + "'");
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
	}
}
