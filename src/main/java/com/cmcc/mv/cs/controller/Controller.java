/*
 * Central event hub and factory: a singleton that picks the platform ISystem, opens the database
 * and registers itself as the Dispatcher's listener. Each Message is then routed by msg.what to
 * the listeners of one of four categories: system, HTTP, download or upload. Listener tables map
 * an event id to a map keyed by listener class name, so each class has at most one listener per
 * event id. initMustController must run before any listener method or lazy getter, because it
 * creates the maps and the dispatcher those methods use. The HTTP, download and upload controllers
 * are built on first request, and their system-side listener is registered for system events 1 and
 * 2 at that point.
 */
package com.cmcc.mv.cs.controller;

import android.content.Context;
import android.os.Message;

import com.cmcc.mv.cs.idatabase.DatabaseImpl;
import com.cmcc.mv.cs.idownload.DownloadImpl;
import com.cmcc.mv.cs.ihttp.HttpImpl;
import com.cmcc.mv.cs.imedia.TemobiPlayer;
import com.cmcc.mv.cs.isystem.SystemAndroidImpl;
import com.cmcc.mv.cs.isystem.SystemHtc22Impl;
import com.cmcc.mv.cs.isystem.SystemOmsImpl;
import com.cmcc.mv.cs.iupload.UploadImpl;
import com.cmcc.mv.cs.iutil.DBUtils;
import com.cmcc.mv.cs.iutil.XmlUtils;
import com.cmcc.mv.cs.listener.DLEventListener;
import com.cmcc.mv.cs.listener.HttpEventListener;
import com.cmcc.mv.cs.listener.SystemEventListener;
import com.cmcc.mv.cs.listener.UploadEventListener;
import com.cmcc.mv.cs.port.IDatabase;
import com.cmcc.mv.cs.port.IDownload;
import com.cmcc.mv.cs.port.IHttp;
import com.cmcc.mv.cs.port.IPlayer;
import com.cmcc.mv.cs.port.ISystem;
import com.cmcc.mv.cs.port.IUpload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Controller implements DispatcherEventListener
{

	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * Only the first Context passed to getInstance is kept; later calls ignore their argument.
	 */
	private static Controller sInstance = null;

	private Dispatcher mDispatcher = null;

	private Context mApp = null;

	private IDatabase mDbController = null;
	private IDownload mDlController = null;
	private IHttp mHttpController = null;
	private DBUtils dbutils = null;
	private ISystem mSystemController = null;

	private IUpload mUploadController = null;

	/**
	 * Event id to (listener class name to listener); stays null until initMustController runs.
	 */
	private Map<Integer, Map<String, SystemEventListener>> mSystemEventListeners = null;

	private Map<Integer, Map<String, HttpEventListener>> mHttpEventListeners = null;

	private Map<Integer, Map<String, DLEventListener>> mDlListeners = null;

	private Map<Integer, Map<String, UploadEventListener>> mUploadListeners = null;


	private Controller(Context app)
	{
		mApp = app;
	}

	public static Controller getInstance(Context app)
	{
		if (sInstance == null)
		{
			sInstance = new Controller(app);
		}

		return sInstance;
	}

	/**
	 * systemType 0 selects OMS and 2 selects Htc22. For 3, no system controller is set. Any other
	 * value, such as the 1 that MVApplication passes, selects the generic Android implementation.
	 */
	public void initMustController(int systemType)
	{
		mDispatcher = Dispatcher.getInstance(null);
		dbutils = new DBUtils(mApp);
		mDbController = DatabaseImpl.getInstance(mApp);
		if (systemType == 0)
		{
			mSystemController = SystemOmsImpl.getInstance();
		}
		else if (systemType == 2)
		{
			mSystemController = SystemHtc22Impl.getInstance();
		}
		else if (systemType != 3)
		{
			mSystemController = SystemAndroidImpl.getInstance();
		}

		if (mSystemController != null)
		{
			mSystemController.init(mDispatcher, mApp); // system must first be
														// initialized
		}
		// The maps are created fresh on every call, so calling this method again discards all
		// registered listeners.
		mSystemEventListeners = new HashMap<Integer, Map<String, SystemEventListener>>();
		mHttpEventListeners = new HashMap<Integer, Map<String, HttpEventListener>>();
		mDlListeners = new HashMap<Integer, Map<String, DLEventListener>>();
		mUploadListeners = new HashMap<Integer, Map<String, UploadEventListener>>();
		// Registering with the dispatcher comes last, so the listener maps exist before
		// handleMessage can be reached through it.
		mDispatcher.setListener(this);

	}

	/**
	 * The key is the listener's class name. Example: if two instances of the same class are added
	 * for event 5, the second replaces the first. The else branch removes and then puts, which
	 * leaves the new instance stored.
	 */
	public void addDLEventListener(int eventId, DLEventListener listener)
	{
		Map<String, DLEventListener> map = mDlListeners.get(eventId);
		if (map == null)
		{
			map = new HashMap<String, DLEventListener>();
			mDlListeners.put(eventId, map);
		}
		if (map != null)
		{
			if (!map.containsKey(listener.getClass().getName()))
			{

				map.put(listener.getClass().getName(), listener);

			}
			else
			{
				map.remove(listener.getClass().getName());
				map.put(listener.getClass().getName(), listener);
			}
		}
	}

	/**
	 * Matching is by class name, so any instance of the registered class removes the entry. An
	 * inner map left empty is dropped, and an unknown event id is ignored.
	 */
	public void removeDLEventListener(int eventId, DLEventListener listener)
	{

		Map<String, DLEventListener> map = mDlListeners.get(eventId);
		if (map != null)
		{
			if (map.containsKey(listener.getClass().getName()))
			{
				map.remove(listener.getClass().getName());
			}
		}
		if (map != null && map.isEmpty())
		{
			mDlListeners.remove(eventId);
		}
	}

	/**
	 * Follows the same class-name scheme as addDLEventListener.
	 */
	public void addSystemEventListener(int eventId, SystemEventListener listener)
	{
		Map<String, SystemEventListener> map = mSystemEventListeners.get(eventId);
		if (map == null)
		{
			map = new HashMap<String, SystemEventListener>();
			mSystemEventListeners.put(eventId, map);
		}
		if (map != null)
		{
			if (!map.containsKey(listener.getClass().getName()))
			{

				map.put(listener.getClass().getName(), listener);

			}
			else
			{
				map.remove(listener.getClass().getName());
				map.put(listener.getClass().getName(), listener);
			}
		}
	}

	/**
	 * Follows the same scheme as removeDLEventListener.
	 */
	public void removeSystemEventListener(int eventId, SystemEventListener listener)
	{

		Map<String, SystemEventListener> map = mSystemEventListeners.get(eventId);
		if (map != null)
		{
			if (map.containsKey(listener.getClass().getName()))
			{
				map.remove(listener.getClass().getName());
			}
		}
		if (map != null && map.isEmpty())
		{
			mSystemEventListeners.remove(eventId);
		}
	}

	public void addHttpEventListener(int eventId, HttpEventListener listener)
	{
		Map<String, HttpEventListener> map = mHttpEventListeners.get(eventId);
		if (map == null)
		{
			map = new HashMap<String, HttpEventListener>();
			mHttpEventListeners.put(eventId, map);
		}
		if (map != null)
		{
			if (!map.containsKey(listener.getClass().getName()))
			{

				map.put(listener.getClass().getName(), listener);

			}
			else
			{
				map.remove(listener.getClass().getName());
				map.put(listener.getClass().getName(), listener);
			}
		}
	}

	/**
	 * Delegates to XmlUtils; the xmlType values it understands are defined there.
	 */
	public Map<String, Object> parseXML(byte[] dataXML, int xmlType)
	{
		return XmlUtils.parseXML(dataXML, xmlType);
	}

	public void removeHttpEventListener(int eventId, HttpEventListener listener)
	{

		Map<String, HttpEventListener> map = mHttpEventListeners.get(eventId);
		if (map != null)
		{
			if (map.containsKey(listener.getClass().getName()))
			{
				map.remove(listener.getClass().getName());
			}
		}
		if (map != null && map.isEmpty())
		{
			mHttpEventListeners.remove(eventId);
		}
	}

	public void addUploadEventListener(int eventId, UploadEventListener listener)
	{
		Map<String, UploadEventListener> map = mUploadListeners.get(eventId);
		if (map == null)
		{
			map = new HashMap<String, UploadEventListener>();
			mUploadListeners.put(eventId, map);
		}
		if (map != null)
		{
			if (!map.containsKey(listener.getClass().getName()))
			{

				map.put(listener.getClass().getName(), listener);

			}
			else
			{
				map.remove(listener.getClass().getName());
				map.put(listener.getClass().getName(), listener);
			}
		}
	}

	public void removeUploadEventListener(int eventId, UploadEventListener listener)
	{

		Map<String, UploadEventListener> map = mUploadListeners.get(eventId);
		if (map != null)
		{
			if (map.containsKey(listener.getClass().getName()))
			{
				map.remove(listener.getClass().getName());
			}
		}
		if (map != null && map.isEmpty())
		{
			mUploadListeners.remove(eventId);
		}
	}


	/**
	 * Categories are checked in the order system, HTTP, download, upload, and only the first match
	 * is dispatched. A message in no category is logged only.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		logger.i("handleMessage() receive msg: --->" + DispatcherEventEnum.getString(msg.what));
		if (DispatcherEventEnum.isSystemEvent(msg))
		{
			handleSystemEvent(msg);
		}
		else if (DispatcherEventEnum.isHttpEvent(msg))
		{
			handleHttpEvent(msg);
		}
		else if (DispatcherEventEnum.isDLEvent(msg))
		{
			handleDLEvent(msg);
		}
		else if (DispatcherEventEnum.isUploadEvent(msg))
		{
			handleUploadEvent(msg);
		}

		logger.v("handleMessage() ---> Exit");
	}

	/**
	 * Listeners are called in HashMap iteration order, not in the order they were added. A
	 * callback must not add or remove listeners for the same event id, because this map is
	 * iterated directly while the callbacks run.
	 */
	private void handleSystemEvent(Message msg)
	{
		Map<String, SystemEventListener> map = mSystemEventListeners.get(msg.what);
		if (map != null)
		{
			Iterator<Map.Entry<String, SystemEventListener>> i = map.entrySet().iterator();
			while (i.hasNext())
			{
				i.next().getValue().handleSystemEvent(msg);
			}
		}
	}

	private void handleHttpEvent(Message msg)
	{
		Map<String, HttpEventListener> map = mHttpEventListeners.get(msg.what);
		if (map != null)
		{
			Iterator<Map.Entry<String, HttpEventListener>> i = map.entrySet().iterator();
			while (i.hasNext())
			{
				i.next().getValue().handleHttpEvent(msg);
			}
		}
	}

	private void handleDLEvent(Message msg)
	{
		Map<String, DLEventListener> map = mDlListeners.get(msg.what);
		if (map != null)
		{
			Iterator<Map.Entry<String, DLEventListener>> i = map.entrySet().iterator();
			while (i.hasNext())
			{
				i.next().getValue().handleDLEvent(msg);
			}
		}
	}


	private void handleUploadEvent(Message msg)
	{
		Map<String, UploadEventListener> map = mUploadListeners.get(msg.what);
		if (map != null)
		{
			Iterator<Map.Entry<String, UploadEventListener>> i = map.entrySet().iterator();
			while (i.hasNext())
			{
				i.next().getValue().handleUploadEvent(msg);
			}
		}
	}

	public ISystem getSystemController()
	{
		return mSystemController;
	}

	public IDatabase getDatabase()
	{
		return mDbController;
	}

	/**
	 * Built once on first call. The HTTP system-side listener is registered for system events 1
	 * and 2 only then. initMustController must already have run, because mDispatcher and
	 * mSystemController are passed in, and mSystemController is null for systemType 3.
	 */
	public IHttp getHttpController()
	{
		if (mHttpController == null)
		{
			mHttpController = HttpImpl.getHttpInstance(mDispatcher, mSystemController, dbutils);
			addSystemEvent(HttpImpl.getSysInstance(mDispatcher, mSystemController, dbutils));
		}
		return mHttpController;
	}

	/**
	 * Follows the same lazy, one-time build and system-event registration as getHttpController.
	 */
	public IDownload getDLController()
	{

		if (mDlController == null)
		{
			mDlController = DownloadImpl.getInstance(mDispatcher, mSystemController, dbutils);
			addSystemEvent(DownloadImpl.getSysInstance(mDispatcher, mSystemController, dbutils));
		}
		return mDlController;
	}

	/**
	 * Follows the same lazy, one-time build and system-event registration as getHttpController.
	 */
	public IUpload getUploadController()
	{
		if (mUploadController == null)
		{
			mUploadController = UploadImpl.getInstance(mDispatcher, mSystemController, dbutils);
			addSystemEvent(UploadImpl.getSysInstance(mDispatcher, mSystemController, dbutils));
		}
		return mUploadController;
	}


	/**
	 * Registers the listener for system event ids 2 and 1. Because entries are keyed by class
	 * name, adding the same class again replaces the earlier instance.
	 */
	public void addSystemEvent(SystemEventListener listen)
	{
		addSystemEventListener(2, listen);
		addSystemEventListener(1, listen);
	}

	public void removeSystemEvent(SystemEventListener listen)
	{
		removeSystemEventListener(2, listen);
		removeSystemEventListener(1, listen);
	}

	/**
	 * @param type player type; 0 or 1 gives a TemobiPlayer, anything else null
	 */
	public IPlayer getPlayer(int type)
	{
		IPlayer player = null;
		if (type == 1 || type == 0)
		{
			// Each call returns a new player; the controller keeps no reference to it.
			player = new TemobiPlayer();
		}

		return player;
	}

	/**
	 * Null until initMustController has run.
	 */
	public Dispatcher getEventDispatcher()
	{
		return mDispatcher;
	}
}
