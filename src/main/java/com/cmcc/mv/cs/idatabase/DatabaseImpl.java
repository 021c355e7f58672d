/*
 * Stores the SMS cache index, watch history and live reservations in local tables through one
 * DBUtils helper. Each public method opens the helper, runs its query, insert or delete, logs any
 * exception and closes the helper in a finally block, so callers get -1, null or an empty list
 * rather than an exception. Updates are done as a delete followed by a fresh insert, and each step
 * opens and closes the connection on its own. Instances come from getInstance, which builds one on
 * the first call and returns that same object afterwards.
 */
package com.cmcc.mv.cs.idatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.iutil.DBUtils;
import com.cmcc.mv.cs.iutil.XmlUtils;
import com.cmcc.mv.cs.model.History;
import com.cmcc.mv.cs.model.Message;
import com.cmcc.mv.cs.model.Reserve;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.cs.port.IDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DatabaseImpl implements IDatabase {
	private final MyLogger logger = MyLogger.getLogger();
	
	private static IDatabase database = null;
	private DBUtils db = null;
	private DatabaseImpl(Context app) {
		db = new DBUtils(app);
	}
	/**
	 * Only the first call's Context is used to build the helper; later calls ignore their argument
	 * and return the stored instance.
	 */
	public static IDatabase getInstance(Context app) {
		if (database == null){
			database = new DatabaseImpl(app);
		}
		
		return database;
	}
	// 转义单引号，避免拼接的SQL语句出错
	private static String escapeSql(String value) {
		// For example it's becomes it''s, which SQL reads back as one quote; null passes through
		// unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	public long saveSmsCacheIndex(Message tmp, boolean allParamUrl) {
		long id = -1;
		ContentValues cv = Message.smsCacheIndexToContentValues(tmp, allParamUrl);
		//防止NullPointerException
		if (cv == null) {
			return id;
		}
		
		try {
			db.open();
			id = db.save("smscacheindex", cv);
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
		
		// Stays -1 if opening or saving throws.
		return id;
	}
	/**
	 * Returns every row whose isRead equals the argument, or an empty list when none match or the
	 * query fails.
	 */
	public ArrayList<Message> queryAllSmsCacheIndexOrderBy(String isRead) {
		ArrayList<Message> list = new ArrayList<Message>();
		
		try {
			db.open();
			Cursor cursor = db.query("smscacheindex", 
					new String[]{"_id", "isRead", "msgName", "msgNumber", "msgUrl"}, 
					"isRead='" + escapeSql(isRead) + "'");
			if (cursor.getCount() > 0) {
				do {
					Message index = new Message();
					index.id = cursor.getLong(0);
					index.isRead = cursor.getString(1);
					index.msgName = cursor.getString(2);
					index.msgNumber = cursor.getString(3);
					index.msgUrlHashCode = cursor.getInt(4);
					
					list.add(index);
					// move(1) returns false once the cursor steps past the last row, which ends
					// the loop.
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
		
		return list;
	}
	/**
	 * Re-saves the row with a new read flag by deleting it and inserting a copy. Returns the
	 * changed message, or null when no row has that hash.
	 */
	public Message updateSmsCacheIndexByUrlHashCode(int urlHashCode, String isRead) {
		Message index = querySmsCacheIndexByUrlHashCode(urlHashCode);
		if (index != null) {
			logger.d(1);
			// The delete matches on the stored msgUrlHashCode (false), and the re-insert below
			// uses the same flag.
			deleteSmsCacheIndexByTName(index, false);
			logger.d(2);
			index.isRead = isRead;
			logger.d(3);
			saveSmsCacheIndex(index, false);
			logger.d(4);
		}
		
		return index;
	}
	/**
	 * With allParamUrl true the key is the hashCode of the full msgUrl string; otherwise the
	 * stored msgUrlHashCode is used.
	 */
	public void deleteSmsCacheIndexByTName(Message tmp, boolean allParamUrl) {
		try {
			db.open();
			if (allParamUrl) {
				if (tmp.msgUrl == null) {
					// Returning here still runs the finally block, so the helper is closed.
					return;
				}
				db.delete("smscacheindex", "msgUrl='" + tmp.msgUrl.hashCode() + "'");
			}
			else {
				db.delete("smscacheindex", "msgUrl='" + tmp.msgUrlHashCode + "'");
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
	}
	/**
	 * Uses one connection for all deletes; an exception on one item skips the remaining items.
	 */
	public void deleteSmsByList(List<Message> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		
		try {
			db.open();
			
			Iterator<Message> iterator = list.iterator();
			while (iterator.hasNext()) {
				Message index = iterator.next();
				
				db.delete("smscacheindex", "msgUrl='" + index.msgUrlHashCode + "'");
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
	}
	public void deleteSmsCacheIndexAll() {
		try {
			db.open();
			
			db.delete("smscacheindex", null);
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
	}
	/**
	 * Only the first matching row is read, even if several share the hash.
	 */
	public Message querySmsCacheIndexByUrlHashCode(int urlHashCode) {
		Message index = null;
		Cursor cursor = null;
		
		try {
			db.open();
			cursor = db.query("smscacheindex", 
					new String[]{"_id", "isRead", "msgLong", "msgName",
					"msgNumber", "msgUrl", "msgVersion", "parseXmlType",
					"xmlData"},
					"msgUrl='" + urlHashCode + "'");
			if (cursor.getCount() > 0) {
				index = new Message();
				index.id = cursor.getLong(0);
				index.isRead = cursor.getString(1);
				index.msgLong = cursor.getLong(2);
				index.msgName = cursor.getString(3);
				index.msgNumber = cursor.getString(4);
				index.msgUrlHashCode = cursor.getInt(5);
				index.msgVersion = cursor.getString(6);
				index.parseXmlType = cursor.getShort(7);
				index.xmlData = cursor.getBlob(8);
				
				// index is already set, so if parsing or the cast throws, the partly filled
				// message is still returned.
				Map<String, Object> map = XmlUtils.parseXML(index.xmlData, 7);
				index.content = (Video)map.get("videoContent");
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		
		return index;
	}
	
	public void saveHistory(History tmp) {
		// History without all three URLs is skipped silently.
		if (tmp != null && tmp.paramUrl != null && tmp.playUrl != null && tmp.detailUrl != null) {
			try {
				db.open();
				db.save("history", History.historyToContentValues(tmp));
				logger.i("--------------------------add---------------------------------");
			
			} catch (Exception e) {
				logger.e(e);
			} finally {
				db.close();
			}
		}
	}
	public void deleteHistoryByParamUrl(String purl) {
		try {
			db.open();
			db.delete("history", "paramUrl='" + escapeSql(purl) + "'");
			logger.i("--------------------------delete----------------1-----------------");					
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
	}
	public void deleteHistoryByList(List<History> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		
		try {
			db.open();
			
			Iterator<History> iterator = list.iterator();
			while (iterator.hasNext()) {
				History info = iterator.next();
				db.delete("history", "paramUrl='" + escapeSql(info.paramUrl) + "'");
				logger.i("--------------------------delete----------------2-----------------");
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
	}
	/**
	 * tmp must be non-null. The old row is deleted before the insert, leaving one row per
	 * paramUrl; if saveHistory skips tmp, the old row is still gone.
	 */
	public void saveOrUpdateHistory(History tmp) {
		deleteHistoryByParamUrl(tmp.paramUrl);
		saveHistory(tmp);
	}
	
	public List<History> queryAllHistoryOrderBy() {
		List<History> map = new ArrayList<History>();
		
		try {
			db.open();
			// Sorted by playTime descending, so the most recently played entry comes first.
			Cursor cursor = db.queryAllByOrderBy("history",
					new String[]{"detailUrl", "name", "historyType",
					"paramUrl", "playPosition", "playTime",
					"playUrl", "videobytes"}, " playTime desc");
			if (cursor.getCount() > 0) {
				do {
					History send = new History();
					send.detailUrl = cursor.getString(0);
					send.name = cursor.getString(1);
					send.historyType = cursor.getInt(2);
					send.paramUrl = cursor.getString(3);
					send.playPosition = cursor.getLong(4);
					send.playTime = cursor.getLong(5);
					send.playUrl = cursor.getString(6);
					send.video = History.serialOut(cursor.getBlob(7));
					
					map.add(send);
					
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
	public long saveReserve(Reserve res) {
		long id = -1;
		
		try {
			db.open();
			id = db.save("live_reserve", Reserve.reserveToContentValues(res));
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
		
		return id;
	}
	public List<String> queryReserveByMultiParamUrl(String multiParam) {
		List<String> reserves = new ArrayList<String>();
		
		try {
			db.open();
			// A value such as "15" becomes 15 and null becomes 0; a non-numeric value throws,
			// which is caught below, leaving the list empty.
			int today = GlobalSetting.DATE_TODAY == null ? 0 : Integer.parseInt(GlobalSetting.DATE_TODAY);
			Cursor cursor = db.query("live_reserve", 
					new String[]{"liveParamUrl"}, 
					"multiParamUrl='" + escapeSql(multiParam) + "'" + " and " + "today='" + today + "'");
			if (cursor.getCount() > 0) {
				do {
					reserves.add(cursor.getString(0));
					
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
		
		return reserves;
	}
	public void deleteOutTimeReserve() {
		try {
			// Parsing sits inside the try, so a non-numeric value is logged and nothing is
			// deleted.
			int today = GlobalSetting.DATE_TODAY == null ? 0 : Integer.parseInt(GlobalSetting.DATE_TODAY);
			db.open();
			db.delete("live_reserve", "today < '" + today + "'");
		} catch (Exception e) {
			logger.e(e);
		} finally {
			db.close();
		}
	}
}
