/*
 * Wraps one SQLite database named "mobilevideo" holding cache, SMS cache, download, history,
 * upload and live reservation tables. The constructor collects each table's CREATE statement keyed
 * by table name and hands them to a SQLiteOpenHelper, using the app's versionCode as the schema
 * version. open must be called before save, update, query or delete, since they use the db field
 * it sets; close releases the helper. Query methods return distinct-row cursors already moved to
 * their first row.
 */
package com.cmcc.mv.cs.iutil;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.mv.cs.controller.MyLogger;

import java.util.HashMap;
import java.util.Map;

public class DBUtils {

	private final static String CACHE_DB_NAME = "mobilevideo";
	private static final MyLogger logger = MyLogger.getLogger();
	/**
	 * Starts at 1 and is replaced by the package versionCode, so each app version bump counts as a
	 * schema upgrade.
	 */
	private int CACHE_DB_VERSION = 1;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private Context context;

	private class DatabaseHelper extends SQLiteOpenHelper {
		private Map<String, String> sqls;

		/**
		 * The factory argument is ignored; null goes to the superclass, so the default cursor
		 * factory is used.
		 */
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version, Map<String, String> sqls) {
			// 必须通过super调用父类当中的构造函数
			super(context, name, null, version);
			this.sqls = sqls;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			logger.d("------database---------onCreate----------");
			// Runs every CREATE statement when the database file is first made; IF NOT EXISTS
			// keeps reruns from onUpgrade harmless.
			if (this.sqls != null && this.sqls.size() > 0) {
				for (String table : this.sqls.values()) {
					db.execSQL(table);
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			logger.d("------database---------onUpgrade----------");
			logger.d("------database---------oldVersion----------" + oldVersion);
			logger.d("------database---------newVersion----------" + newVersion);
			// Drops every table named by a map key and recreates them all, so stored rows are lost
			// on upgrade; keys must match the table names in their statements.
			if (newVersion > oldVersion) {
				if (this.sqls != null && this.sqls.size() > 0) {
					for (String table : this.sqls.keySet()) {
						db.execSQL("DROP TABLE IF EXISTS  " + table);
					}
				}
				onCreate(db);
			}
		}

	}

	public DBUtils(Context mvapp) {
		// If the package lookup fails, the version stays 1.
		try {
			this.CACHE_DB_VERSION = mvapp.getPackageManager().getPackageInfo(
					mvapp.getPackageName(), 0).versionCode;
			logger.d("----database----version----code------"
					+ this.CACHE_DB_VERSION);
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e);
		}
		context = mvapp;
		// Keys are table names that onUpgrade drops; values are the CREATE statements that
		// onCreate runs.
		Map<String, String> sqls = new HashMap<String, String>();

		sqls.put("cacheindex",
				"CREATE TABLE IF NOT EXISTS cacheindex ( _id  integer primary key autoincrement, cacheUrl text , cacheVersion text, parseXmlType text , cacheType text, xmlData text ,cacheLong long);");
		sqls.put("smscacheindex",
				"CREATE TABLE IF NOT EXISTS smscacheindex ( _id  integer primary key autoincrement,msgName text , msgNumber text , msgUrl text , msgVersion text, parseXmlType text , xmlData text ,msgLong long , isRead text);");

		sqls.put("downloadItem",
				"CREATE TABLE IF NOT EXISTS downloadItem( _id integer primary key autoincrement,dlFileSize text ,dlFileUrl text, dlFinishSize text ,dlShowName text, dlStatus text ,dlProgress text ,dlFileType text ,dlRequestUrl text);");
		sqls.put("history",
				"CREATE TABLE IF NOT EXISTS history  (_id integer primary key autoincrement, name text,historyType text,playUrl text, detailUrl text, paramUrl text, playTime text ,playPosition text,videobytes text);");
		sqls.put("uploadItem",
				"CREATE TABLE IF NOT EXISTS uploadItem( _id integer primary key autoincrement,uploadFileUrl text, uploadShowName text, uploadStatus text ,uploadProgress text ,uploadParam text, mUploadFilePath text);");
		sqls.put("live_reserve",
				"CREATE TABLE IF NOT EXISTS live_reserve ( _id  integer primary key autoincrement, liveParamUrl text , today int ,multiParamUrl text);");

		DBHelper = new DatabaseHelper(context, CACHE_DB_NAME, null,
				CACHE_DB_VERSION, sqls);
	}

	/**
	 * getWritableDatabase creates or upgrades the file on first use, so onCreate and onUpgrade run
	 * here rather than in the constructor.
	 */
	public DBUtils open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long save(String table, ContentValues initialValues) {
		long i = db.insert(table, null, initialValues);
		return i;
	}

	/**
	 * querSql is a raw WHERE clause with no bound arguments (null matches all rows); returns true
	 * when at least one row changed.
	 */
	public boolean update(String table, String querSql, ContentValues args) {
		return db.update(table, args, querSql, null) > 0;
	}

	/**
	 * Distinct rows only; on an empty result moveToFirst leaves the cursor with no current row.
	 * The caller must close the returned cursor.
	 */
	public Cursor query(String table, String[] columnsMain, String querySql) {
		Cursor mCursor = db.query(true, table, columnsMain, querySql, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor queryAll(String table, String[] columnsMain) {
		Cursor mCursor = db.query(true, table, columnsMain, null,
				null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * orderBy is a raw ORDER BY clause without the keyword itself.
	 */
	public Cursor queryAllByOrderBy(String table, String[] columnsMain,
			String orderBy) {
		Cursor mCursor = db.query(true, table, columnsMain, null, null, null,
				null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns true only if at least one row matched querSql and was removed.
	 */
	public boolean delete(String table, String querSql) {
		return db.delete(table, querSql, null) > 0;
	}

}
