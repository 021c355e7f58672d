/*
 * Manages rows of the system telephony APN table through a ContentResolver: finding, inserting,
 * repairing, deleting and selecting the preferred APN entry. The main path, getOrCreateApnId,
 * looks up an APN by name plus the SIM's mcc and mnc. It falls back to a name-only match whose mcc
 * and mnc it rewrites, creates a row through createApnByName when nothing matches, then points the
 * preferred-APN view at the result through setDefaultApn. getMcc, getMnc and getOperatorNumeric
 * derive the operator codes that inserts and lookups store or match. Cursors are closed in finally
 * blocks, and many failures are logged and turned into -1, null or false rather than thrown.
 */
package com.cmcc.mv.cs.isystem;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import com.cmcc.mv.cs.controller.Logger;
import com.cmcc.mv.cs.controller.AppConfig;
import com.cmcc.mv.cs.model.ApnNode;

public class APNUtils {
	private static final Logger logger = Logger.getInstance();
	// tables
	private static Uri carriersUri = Uri.parse("content://telephony/carriers");
	/**
	 * View of the currently preferred APN row; getDefaultApnId and hasApn read its _id, and
	 * setDefaultApn writes an apn_id value here to change the selection.
	 */
	private static Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Builds a fixed WAP-proxy APN description with the SIM's operator codes and inserts it; the
	 * result is the new row id from insertApnNode, or -1.
	 */
	static int insertMvApn(Context context) {
		logger.info("Enter InsetAPN()");
		ApnNode apnNode = new ApnNode();
		apnNode.setName("MobileVideo_CMWAP");
		apnNode.setApn("cmwap");
		apnNode.setProxy("10.0.0.172");
		apnNode.setPort("80");
		apnNode.setType("default,internet,httpproxy,wap");
		apnNode.setMcc(getMcc(context));
		apnNode.setMnc(getMnc(context));
		apnNode.setNumeric(getOperatorNumeric(context));
		return insertApnNode(context, apnNode);
	}

	/** back the current apn id **/
	public static int getDefaultApnId(ContentResolver resolver) {
		// Scans each column of the first preferred row and parses the one named _id; stays -1 when
		// the cursor is null or empty, or when parsing throws, which is logged.
		Cursor c = null;
		int _id = -1;
		try {
			c = resolver.query(preferApnUri, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					String columnNames[] = c.getColumnNames();
					for (String s : columnNames) {
						int idx = c.getColumnIndex(s);
						if ("_id".equals(s)) {
							_id = Integer.parseInt(c.getString(idx));
							logger.debug("----....----....---->>>>>>old--current---apn---id---" + _id);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return _id;
	}

	/**
	 * Copies every node field into ContentValues, inserts into the carriers table, then re-queries
	 * the returned row Uri to read its _id.
	 */
	private static int insertApnNode(Context context, ApnNode apnNode) {
		logger.info("enter addNewApn(ApnNode apnNode)");
		ContentValues values = new ContentValues();
		values.put("name", apnNode.getName());
		values.put("apn", apnNode.getApn());
		values.put("proxy", apnNode.getProxy());
		values.put("port", apnNode.getPort());
		values.put("type", apnNode.getType());
		values.put("user", apnNode.getUser());
		values.put("password", apnNode.getPassword());
		values.put("mcc", apnNode.getMcc());
		values.put("mnc", apnNode.getMnc());
		values.put("numeric", apnNode.getNumeric());
		Cursor c = null;
		short _id = -1;
		ContentResolver resolver = context.getContentResolver();
		try {
			Uri u = resolver.insert(carriersUri, values);
			// A null Uri means the provider did not insert the row; -1 is returned without
			// querying.
			if (u != null) {
				c = resolver.query(u, null, null, null, null);
				final int index = c.getColumnIndex("_id");
				c.moveToFirst();
				_id = c.getShort(index);
				logger.info("New ID: " + _id + ": Inserting new APN succeeded!");
			}
		} catch (SQLException e) {
			// insert failed; the id read so far is returned
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return _id;
	}

	// *
	// if return -1; then bad;
	// else is ok
	// *
	public static int getOrCreateApnId(String apnName, Context context) {
		int apnid = -1;
		// When configuration says to skip APN setup, the method returns -1 without touching the
		// table.
		if (AppConfig.skipApnSetup) {
			return apnid;
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;

		// The first lookup requires name plus the current SIM codes; for a SIM operator of "12345"
		// the arguments are apnName, "123", "45".
		String selectionProjection = "apn=?" + " and mcc=?" + " and mnc=?";
		String idPro = null;
		try {
			c = resolver.query(
					carriersUri,
					new String[] { "_id", "mcc", "mnc" },
					selectionProjection,
					new String[] { apnName, APNUtils.getMcc(context),
							APNUtils.getMnc(context) }, null);
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				idPro = c.getString(c.getColumnIndex("_id"));
			} else {
				// The first cursor is closed here because c is reassigned by the next query and
				// would otherwise leak.
				if (c != null) {
					c.close();
				}
				// Fallback: any row with this apn name regardless of operator codes; only the
				// first matching row is used.
				c = resolver.query(carriersUri, new String[] { "_id", "mcc",
						"mnc" }, "apn=?", new String[] { apnName }, null);
				if (c != null && c.getCount() > 0) {
					// existing apn item; fix its mcc/mnc if they differ
					c.moveToFirst();
					idPro = c.getString(c.getColumnIndex("_id"));
					String mcc = c.getString(c.getColumnIndex("mcc"));
					String mnc = c.getString(c.getColumnIndex("mnc"));

					// Compared case-insensitively; a null mcc or mnc in the row counts as
					// different and triggers the rewrite below.
					if (APNUtils.getMcc(context).equalsIgnoreCase(mcc)
							&& APNUtils.getMnc(context).equalsIgnoreCase(mnc)) {
					} else {
						ContentValues values = new ContentValues();
						values.put("mcc", APNUtils.getMcc(context));
						values.put("mnc", APNUtils.getMnc(context));
						values.put("numeric", APNUtils.getOperatorNumeric(context));
						// Rewrites the row's operator codes to the SIM's so later exact lookups
						// find it; the id is concatenated into the where clause.
						resolver.update(carriersUri, values, "_id=" + idPro, null);
					}
					logger.debug("---------default------------apn-----" + idPro);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Reached when both lookups found nothing, or an exception came before idPro was set;
		// createApnByName returns null for names other than cmmm, cmnet and cmwap.
		if (idPro == null) {
			idPro = createApnByName(apnName, context);
			logger.debug("-------create------new-----apn-----::::" + idPro);
		}

		if (idPro == null) {
			logger.debug("--create----apn--------failed----");

		} else {
			apnid = Integer.parseInt(idPro);
			// select it as preferred apn unless it already is
			boolean selected = false;
			// The preferred view is filtered by apn name, so a preferred row with the same name
			// counts as already selected even if its _id differs from apnid.
			try {
				c = resolver.query(preferApnUri, new String[] { "apn" },
						"apn=?", new String[] { apnName }, null);
				if (c != null && c.getCount() > 0) {
					selected = true;
					logger.debug("--cmwap----apnid----is----already----selected-----"
							+ idPro);
				}
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				if (c != null) {
					c.close();
				}

			}
			// setDefaultApn's result is not checked; apnid is returned whether or not the
			// selection took effect.
			if (!selected) {
				logger.debug("---select------cmwap------apnid------" + idPro);
				setDefaultApn(resolver, apnid);
			}
		}

		return apnid;
	}

	/**
	 * // 如果apn是我们插入的MV_CMWAP，则要暗转把它删除
	 * 
	 * */
	public static void removeMvApnIfNamed(ContentResolver resolver, int pre_id) {
		// Deletes row pre_id only when its name is exactly "MV_CMWAP", the name createApnByName
		// gives cmwap rows; rows with any other name or a null name are kept.
		Cursor c = null;
		try {
			c = resolver.query(carriersUri, new String[] { "name" }, "_id="
					+ pre_id, null, null);
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				String name = c.getString(c.getColumnIndex("name"));
				if (name != null && name.equals("MV_CMWAP")) {
					logger.info("-------------remove-----------" + name
							+ ":::" + pre_id);
					resolver.delete(carriersUri, "_id= ?",
							new String[] { (pre_id + "") });
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * // 删除指定id的apn
	 * 
	 * */
	public static void deleteApnById(ContentResolver resolver, int pre_id) {
		// Deletes by id without checking the row's name; an id with no row deletes nothing.
		logger.info("-------------removeMVApn-----------" + pre_id);
		try {
			resolver.delete(carriersUri, "_id= ?",
					new String[] { (pre_id + "") });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/***
	 * Checks whether the active network uses an apn with the 10.0.0.172:80 proxy.
	 * */
	public static boolean isMvApnActive(NetworkInfo networkInfo,
			ContentResolver resolver) {
		// Uses the network's extra info as the APN name and a reflected getApType value as the
		// type; if either is null it returns false before querying.
		boolean isExist = false;
		Cursor c = null;
		String contentName = networkInfo.getExtraInfo();
		try {
			String apType = null;
			try {
				// getApType is looked up reflectively because it is not in the public NetworkInfo
				// API; when it is absent the exception is logged and apType stays null.
				Method apnTypeMethod = Class.forName("android.net.NetworkInfo")
						.getMethod("getApType");
				apType = (String) apnTypeMethod.invoke(networkInfo);
			} catch (Exception e) {
				Logger.logException(e);
			}

			if (contentName == null || apType == null) {
				return false;
			}
			String proxy = "10.0.0.172";
			String port = "80";

			String where = "(type = ? ) AND ( apn = ? )";
			String projection[] = { "type", "apn", "proxy", "port", "mcc",
					"mnc" };
			c = resolver.query(carriersUri, projection, where, new String[] {
					apType, contentName }, null);
			if (c != null && c.getCount() > 0) {
				// Walks all rows matching type and name; the first whose proxy equals the fixed
				// address in plain or zero-padded form and whose port matches sets true and stops.
				while (c.moveToNext()) {
					String strType = c.getString(0);
					String strName = c.getString(1);
					String strProxy = c.getString(2);
					String strPort = c.getString(3);
					String strMcc = c.getString(4);
					String strMnc = c.getString(5);
					logger.trace("-----find-----");
					if ((proxy.equals(strProxy) || "010.000.000.172"
							.equals(strProxy)) && port.equals(strPort)) {
						isExist = true;
						logger.debug("info:" + strName + "--" + strType + "--"
								+ strProxy + "----" + strPort + "--" + strMcc
								+ "--" + strMnc);
						break;
					}
				}
			} else {
				logger.debug("-----------can not found apn in apn table--------");
			}
		} catch (Exception e) {
			Logger.logException(e);

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isExist;

	}

	/**
	 * Same fixed description as insertMvApn, so a row inserted there is the one findApnId looks
	 * for.
	 */
	static int findMvApnId(Context context) {
		ApnNode apnNode = new ApnNode();
		apnNode.setName("MobileVideo_CMWAP");
		apnNode.setApn("cmwap");
		apnNode.setProxy("10.0.0.172");
		apnNode.setPort("80");
		apnNode.setType("default,internet,httpproxy,wap");
		apnNode.setMcc(getMcc(context));
		apnNode.setMnc(getMnc(context));
		apnNode.setNumeric(getOperatorNumeric(context));
		return findApnId(context, apnNode);
	}

	/**
	 * Queries rows with the fixed proxy in either form and the node's name, then returns the first
	 * whose apn, mcc and mnc equal the node's and whose type is null, empty or contains "default"
	 * or "wap"; otherwise -1.
	 */
	private static int findApnId(Context context, ApnNode apnNode) {

		ContentResolver resolver = context.getContentResolver();
		String[] projection = new String[] { "_id", "name", "apn", "type",
				"proxy", "port", "current", "mcc", "mnc", "numeric" };
		String where = "(proxy = ? or proxy = ?) and name = ?";
		String[] whereArgs = new String[] { "10.0.0.172", "010.000.000.172",
				apnNode.getName() };
		Cursor c = null;
		short _id = -1;
		try {
			c = resolver.query(carriersUri, projection, where, whereArgs, null);
			while (true) {
				// Reset on every pass so that leaving the loop without a match yields -1.
				_id = -1;
				if (c == null || !c.moveToNext()) {
					break;
				}
				_id = c.getShort(0);
				String name = c.getString(1);
				String apn = c.getString(2);
				String type = c.getString(3);
				String proxy = c.getString(4);
				String current = c.getString(6);
				String mcc = c.getString(7);
				String mnc = c.getString(8);
				logger.trace("info:" + _id + "--" + name + "--" + apn + "--"
						+ type + "--" + current + "--" + proxy + "--" + mcc
						+ "--" + mnc);
				if (apnNode.getApn().equals(apn)) {
					if (apnNode.getMcc().equals(mcc)
							&& apnNode.getMnc().equals(mnc)
							&& (type == null
									|| type.contains("default")
									|| type.contains("wap") || "".equals(type))) {
						logger.debug("info:" + _id + "_" + name
								+ "_" + apn + "_" + type + "_" + current + "_"
								+ proxy);
						return _id;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
			return _id;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}

	/**
	 * Only cmmm, cmnet and cmwap, in any letter case, are supported; any other name returns null
	 * without inserting.
	 */
	private static String createApnByName(String apn, Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		if (apn.equalsIgnoreCase("cmmm")) {
			values.put("name", "CMMM");
			values.put("apn", "cmmm");
			values.put("proxy", "");
			values.put("port", "");
			values.put("type", "default,internet,httpproxy,cmmm");
		} else if (apn.equalsIgnoreCase("cmnet")) {
			values.put("name", "CMNET");
			values.put("apn", "cmnet");
		} else if (apn.equalsIgnoreCase("cmwap")) {
			values.put("name", "MV_CMWAP");
			values.put("apn", "cmwap");
			values.put("proxy", "10.0.0.172");
			values.put("port", "80");
			values.put("type", "default,internet,httpproxy,wap");
		} else {
			return null;
		}

		// cmnet rows get only name, apn and operator codes; cmmm and cmwap rows also get empty MMS
		// and credential fields.
		if (!apn.equalsIgnoreCase("cmnet")) {
			values.put("mmsproxy", "");
			values.put("mmsport", "");
			values.put("user", "");
			values.put("server", "");
			values.put("password", "");
			values.put("mmsc", "");
		}

		values.put("mcc", APNUtils.getMcc(context));
		values.put("mnc", APNUtils.getMnc(context));
		values.put("numeric", APNUtils.getOperatorNumeric(context));

		Uri u = resolver.insert(carriersUri, values);
		Cursor c = null;
		String idPro = null;
		try {
			// The new row's Uri is queried for its _id as a string, which getOrCreateApnId later
			// parses with Integer.parseInt.
			c = resolver.query(u, new String[] { "_id" }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				idPro = c.getString(c.getColumnIndex("_id"));
				logger.debug("----------------createAPN-----------" + idPro);
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return idPro;

	}

	/**
	 * CDMA phones and SIM operator strings of four characters or fewer fall back to a fixed
	 * default; otherwise the first three characters are used, so "12345" gives "123".
	 */
	private static String getMcc(Context context) {
		String mcc;
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			mcc = "460";
		} else {

			String simOperator = manager.getSimOperator();
			if (simOperator != null && simOperator.length() > 4) {
				mcc = simOperator.substring(0, 3);
				logger.trace(mcc);
			} else {
				mcc = "460";
			}
		}
		return mcc;
	}

	/**
	 * Takes everything after the first three characters, so "12345" gives "45" and a six-character
	 * string gives three; fallback rules match getMcc.
	 */
	private static String getMnc(Context context) {
		String mnc;
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			mnc = "02";
		} else {
			String simOperator = manager.getSimOperator();
			if (simOperator != null && simOperator.length() > 4) {
				mnc = simOperator
						.substring(3, simOperator.length());
				logger.trace(mnc);
			} else {
				mnc = "02";
			}
		}
		return mnc;
	}

	/**
	 * Unlike getMcc and getMnc there is no CDMA or length fallback; the raw SIM operator string is
	 * stored as numeric, possibly empty.
	 */
	private static String getOperatorNumeric(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String numeric = manager.getSimOperator();
		return numeric;

	}

	/**
	 * // 查看当前首选的apn是否为指定id
	 * */
	public static boolean hasApn(ContentResolver resolver, int pre_id) {

		// True when the preferred view returns any row for _id pre_id, meaning pre_id is the
		// current selection.
		Cursor c = null;
		boolean hasApn = false;
		try {
			c = resolver.query(preferApnUri, new String[] { "name", "apn" },
					"_id=" + pre_id, null, null);
			if (c != null) {
				hasApn = c.getCount() > 0 ? true : false;
			}
		} catch (SQLException e) {
			Logger.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return hasApn;
	}

	public static boolean setDefaultApn(ContentResolver resolver, int id) {
		// Writes apn_id to the preferred view, then re-queries it by id; res reflects only that
		// the query returned a cursor, not that the cursor had rows.
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		boolean res = false;
		logger.info("------setDefaultAPN--------" + id);
		Cursor c = null;
		try {
			resolver.update(preferApnUri, values, null, null);
			c = resolver.query(preferApnUri, new String[] { "name", "apn" },
					"_id=" + id, null, null);
			if (c != null) {
				res = true;
			}
		} catch (SQLException e) {
			Logger.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return res;
	}

}
