/*
 * Keeps the download list keyed by each item's mShowName and runs the items one at a time on
 * DownloadTask threads, saving every change to a DownloadCache database. The list is loaded from
 * the database when the single instance is built. Every lookup, submit and status change locks on
 * that map. Callers create, start, pause or delete items, and the worker thread reports back
 * through the DLTaskListener callbacks. Those callbacks update the map and the database, post a
 * Dispatcher message with one what code per event, and after a completion or failure start the
 * next item whose status is 3.
 */
package com.cmcc.mv.cs.idownload;

import android.os.Message;

import com.cmcc.mv.cs.controller.Dispatcher;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.iutil.DBUtils;
import com.cmcc.mv.cs.listener.SystemEventListener;
import com.cmcc.mv.cs.model.DownloadItem;
import com.cmcc.mv.cs.port.IDownload;
import com.cmcc.mv.cs.port.ISystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadImpl implements IDownload,DLTaskListener,SystemEventListener{
	private static final MyLogger logger = MyLogger.getLogger();
	
	/**
	 * Created by whichever of the two accessors runs first; later calls return it and ignore their
	 * arguments, so both interfaces share one map and one cache.
	 */
	private static DownloadImpl sInstance = null;
	
	private Dispatcher mDispatcher = null;
	private DownloadCache cache = null;
	
	private ISystem sys = null;
	
	/**
	 * Key is the item's mShowName, so two items with the same name replace each other. The map
	 * also serves as the lock for all list access, and each value's mStatus drives scheduling:
	 * status 1 is the running item, status 3 is waiting to be picked up.
	 */
	private HashMap<String, DownloadItem> mapItem = null;
	
	private DownloadImpl(Dispatcher disp,ISystem system,DBUtils db){
		mDispatcher = disp;
		this.sys = system;
		this.cache = new DownloadCache(db);
		// Loading every saved row lets items waiting or paused in an earlier session be listed and
		// resumed.
		this.mapItem = cache.queryAllDownload();
	}
	
	public static IDownload getInstance(Dispatcher disp,ISystem system,DBUtils db){
		if(sInstance == null){
			sInstance = new DownloadImpl(disp,system,db);
		}
		
		return sInstance;
	}
	
	public static SystemEventListener getSysInstance(Dispatcher disp,ISystem system,DBUtils db){
		if(sInstance == null){
			sInstance = new DownloadImpl(disp,system,db);
		}
	
		return sInstance;
	}
	//SystemEventListener接口方法，处理系统事件
	@Override
	public void handleSystemEvent(Message msg) {
		if(msg.what == 2){
			((Integer)msg.obj).intValue();
		}else{
			int code = msg.what;
		}
		
	}
	
	/**
	 * 暂停当前正在下载的任务
	 * @return 有正在下载的任务时返回true
	 */
	public boolean pauseTask(){
		// Only raises mIsCanceled on the running item. Its task notices the flag between reads,
		// and its tdCancel sets status 4 and calls taskCanceled, so the status changes later on
		// the worker thread. Returns false when no item has status 1.
		boolean flag = false;
		DownloadItem mCurItem = getCurrentItem();
		
		if(null == mCurItem){//当前没有正在下载的任务，直接返回
			logger.e("cancel task null");
			
			return flag;
		}
		
		mCurItem.mIsCanceled = true;		
		flag = true;
		return flag;		
	}
	
	/**
	 * 删除当前下载项
	 * @param item
	 * @return
	 */
	@Override
	public int delTask(DownloadItem item){
		// Result codes: 0 when the item has status 1 and a running item exists; that running item
		// is flagged as deleted and stays in the map until its thread calls taskDel. 2 when status
		// is 1 but nothing is running. 3 for status 5, where only the map entry is dropped. 4 for
		// any other status.
		int  result;
		if(item.mStatus==1){
			DownloadItem mCurItem = getCurrentItem();
			if(null!= mCurItem){
				boolean isDeled = isDeled(mCurItem);
				if(isDeled) {
					result = 0;
				}else {
					result = 1;
				}
				cache.deleteDownloadByTName(item);
			}else{
				removeDownloadItem(item);
				cache.deleteDownloadByTName(item);
				result =  2;
			}
			
		}else if (item.mStatus == 5) {
			removeDownloadItem(item);
			result =  3;
		}else {
			removeDownloadItem(item);
			cache.deleteDownloadByTName(item);
			result =  4;
		}
		return result;
	}
	
	/**
	 * Sets mIsDeled so the worker's loop stops and its ending goes through tdDel. Returns false
	 * only for a null item.
	 */
	public boolean isDeled(DownloadItem mCurItem){
		boolean flag = false;
		if(null!=mCurItem){
			mCurItem.mIsDeled = true;
			flag = true;
		}else{
			logger.d("cancel task null");
		}
		return flag;
	}
	
	@Override
	public ArrayList<DownloadItem> getAllDownloadItems(){
		ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
		// Items with status 5 are left out of the result and their database rows are deleted, but
		// they stay in the map.
		synchronized (mapItem) {
		Iterator<Map.Entry<String, DownloadItem>> iter = mapItem.entrySet().iterator();  
		while (iter.hasNext()) {  
		    Map.Entry<String, DownloadItem> entry = iter.next();  
		    DownloadItem  item = entry.getValue();
		    if(item.mStatus != 5)
		    	downloadItems.add(item);
		    else{
		    	cache.deleteDownloadByTName(item);
		    }
		} 
		}
		return downloadItems;
	}
	
	public DownloadItem  getDownloadItemByFileName(String fileName){
		DownloadItem item = null;
		synchronized (mapItem) {
			// Returns null when no item has this name.
			if(mapItem.containsKey(fileName)){
				 item = mapItem.get(fileName);
			}
		}
		return item;
	}	
	
	@Override
	public void updateTask() {
		// Writes the running item's current fields, such as mDownloadSize and mProgress, to the
		// database.
		DownloadItem mCurItem = getCurrentItem();
		if(null!= mCurItem){
			cache.updateDownloadByTName(mCurItem);
		}		
	}
	
	@Override
	public void createTask(DownloadItem item) {
		// If a finished file or a resumable .part already exists, the existing map entry is
		// restarted instead of saving a new row, and nothing happens if the map has no entry.
		// Otherwise the row id from the database is stored on the item before it is queued. If
		// another item is running, submitTask refuses and the new item keeps the status it came
		// with.
		if(isFileDownloaded(item.mShowName)){//文件已经被下载
			DownloadItem ditem = mapItem.get(item.mShowName);
			if(null!= ditem){
				submitTask(ditem);
			}		
		} else {				
			item.mItemId =cache.saveDownload(item);
			addDownloadItem(item);
			submitTask(item);
		}
	}
	
	@Override
	public int startTask(DownloadItem item) {
		synchronized (mapItem) {
			int result = 0;
			// Null starts the first item with status 3. Status 1 pauses the running item and
			// returns 1. Status 4 is moved to 3 and started if nothing else runs. Status 3 pauses
			// the running item if there is one and returns 2; otherwise it starts. Status 2
			// returns 4 and does nothing.
			if(null == item){//表示自动启动				
				submitTask();
			}else{
				if(item.mStatus==1){					
					DownloadItem mCurItem = getCurrentItem();
					if(null!= mCurItem){
						result = pauseTask()?1:0;	
					}
				}else if(item.mStatus==4){			
					item.mStatus = 3;
					updateDownloadItem(item);
					if(submitTask(item)){
						item.mStatus = 1;
					}
				}else if(item.mStatus == 3){
					DownloadItem mCurItem = getCurrentItem();
					if(null!= mCurItem){
						result = pauseTask()?2:3;	
					}else{
						if(submitTask(item)){
							item.mStatus = 1;
						}
					}					
				}else if(item.mStatus == 2){
					result = 4;
				}
			}
			return result;
		}		
	}
	
	public boolean submitTask(DownloadItem item){
		synchronized (mapItem) {
			boolean flag = false;
			DownloadItem mCurItem = getCurrentItem();
			
			// Allows only one worker thread: refuses while any item has status 1.
			if(null != mCurItem){//已有正在下载的任务，直接返回
				return flag;
			}
			
			flag = true;			
			// Status is set before the thread starts, so a concurrent getCurrentItem already
			// treats this item as running.
			item.mStatus = 1;
			DownloadTask task = new DownloadTask(item);  		
		    task.setDownloadListener(this);
			// The callbacks ignore tasks whose item is not in the map, so the item must be added
			// before its thread can report.
			addDownloadItem(item);
			// Clears flags left over from an earlier pause or delete; otherwise the new task's
			// loop would exit at once.
			item.mIsCanceled = false;
			item.mIsDeled = false;	
	        new Thread(task).start();		
			return flag;
		}		
	}
	
	public boolean submitTask(){
		synchronized (mapItem) {
			boolean flag = false;
			DownloadItem mCurItem = getCurrentItem();
			
			if(null != mCurItem){//已有正在下载的任务，直接返回
				return flag;
			}
			
			// Takes the first item with status 3 in HashMap iteration order, which is not the
			// order the items were added.
			Iterator<Map.Entry<String, DownloadItem>> iter = mapItem.entrySet().iterator();  
			while (iter.hasNext()) {  
			    Map.Entry<String, DownloadItem> entry = iter.next();  
			    DownloadItem  item = entry.getValue();  
			    if(item.mStatus == 3){
			    	flag  = true;
			    	item.mStatus = 1;
					DownloadTask task = new DownloadTask(item);  		
				    task.setDownloadListener(this);
					addDownloadItem(item);
					item.mIsCanceled = false;
					item.mIsDeled = false;	
			        new Thread(task).start();	
			        // Stopping after one start keeps a single worker running.
			        break;
			    }	    
			} 
			return flag;
		}
		
	}
	
	public void addDownloadItem(DownloadItem item){
		synchronized (mapItem) {
			// Replaces any existing entry with the same name.
			mapItem.put(item.mShowName, item);
		}
	}
	
	public void removeDownloadItem(DownloadItem item){
		synchronized (mapItem) {
			if(mapItem.containsKey(item.mShowName)){
				mapItem.remove(item.mShowName);
			}
		}
	}
	
	public void updateDownloadItem(DownloadItem item){
		synchronized (mapItem) {
			// Only replaces an entry that is still present, so a late callback cannot bring back a
			// removed item.
			if(mapItem.containsKey(item.mShowName)){
				mapItem.put(item.mShowName, item);
			}
		}
	}
	
	public boolean hasDownloadTask(DownloadTask task){
		synchronized (mapItem) {
			// This check guards every callback: once an item has been removed from the map, later
			// reports from its thread are dropped.
			return mapItem.containsKey(task.getDownloadItem().mShowName);
		}
	}
	
	
	//DLTaskListener接口方法，下载过程中回调
	@Override
	public synchronized void taskCanceled(DownloadTask task) {
		// The item keeps the status 4 that tdCancel set; it is saved and announced with what 2004.
		// No next item is started here.
		logger.v("taskCanceled() ---> Enter");
		if(hasDownloadTask(task)){
			updateDownloadItem(task.getDownloadItem());
			cache.updateDownloadByTName(task.getDownloadItem());
			this.mDispatcher.sendMessage(mDispatcher.obtainMessage(2004, task.getDownloadItem()));
		}	
		logger.v("taskCanceled() ---> Exit");
	}

	@Override
	public synchronized void taskCompleted(DownloadTask task) {
		logger.v("taskCompleted() ---> Enter");
		// Removes the finished item from the map and the database and posts 2007. The submitTask
		// call below runs even if the item was already gone, so the next waiting item starts.
		if(hasDownloadTask(task)){
			removeDownloadItem(task.getDownloadItem());
			cache.deleteDownloadByTName(task.getDownloadItem());
			this.mDispatcher.sendMessage(mDispatcher.obtainMessage(2007, task.getDownloadItem()));
		}
		//自动启动等待下载任务
		submitTask();
		logger.v("taskCompleted() ---> Exit");	
	}

	@Override
	public synchronized void taskFailed(DownloadTask task) {
		logger.v("taskFailed() ---> Enter");
		if(hasDownloadTask(task)){
			// Status 2 is saved and announced with 2006, and the queue then moves on to the next
			// waiting item.
			task.getDownloadItem().mStatus = 2;
			updateDownloadItem(task.getDownloadItem());
			cache.updateDownloadByTName(task.getDownloadItem());
			this.mDispatcher.sendMessage(mDispatcher.obtainMessage(2006, task.getDownloadItem()));
		}
		//继续启动剩余任务
		submitTask();
		logger.v("taskFailed() ---> Exit");			
	}

	@Override
	public synchronized void taskProgress(DownloadTask task) {
		logger.v("taskProgress() ---> Enter");
		if(hasDownloadTask(task)){
			// getFile calls this only when the whole-number percentage changes, so 2005 is posted
			// once per percent step.
			this.mDispatcher.sendMessage(mDispatcher.obtainMessage(2005, task.getDownloadItem()));
		}
		logger.v("taskProgress() ---> Exit");			
	}

	@Override
	public synchronized void taskStarted(DownloadTask task) {
		logger.v("taskStarted() ---> Enter");
		if(hasDownloadTask(task)){
			// Posted with what 2003 as soon as getFile begins, before any space check.
			this.mDispatcher.sendMessage(mDispatcher.obtainMessage(2003, task.getDownloadItem()));
		}
		logger.v("taskStarted() ---> Exit");			
	}
	@Override
	public void taskDel(DownloadTask task) {
		logger.v("taskDel() ---> Enter");
		// Reached when the task ends with mIsDeled set; the map entry and the database row are
		// removed and 2008 is posted.
		if(hasDownloadTask(task)){
			removeDownloadItem(task.getDownloadItem());
			cache.deleteDownloadByTName(task.getDownloadItem());
			mDispatcher.sendMessage(mDispatcher.obtainMessage(2008, task.getDownloadItem()));
		}			
		logger.v("taskDel() ---> Exit");
	}
	@Override
	public void taskExists(DownloadTask task) {
		logger.v("taskExists() ---> Enter");
		if(hasDownloadTask(task)){
			mDispatcher.sendMessage(mDispatcher.obtainMessage(2009,task.getDownloadItem()));
		}
		logger.v("taskExists() ---> Exit");
	}
	@Override
	public void taskNoSdcard(DownloadTask task) {
		logger.v("taskNoSdcard() ---> Enter");
		if(hasDownloadTask(task)){
			// Marks the item failed and posts 2010. Unlike taskFailed, it does not start the next
			// waiting item.
			task.getDownloadItem().mStatus = 2;
			updateDownloadItem(task.getDownloadItem());
			cache.updateDownloadByTName(task.getDownloadItem());
			mDispatcher.sendMessage(mDispatcher.obtainMessage(2010,task.getDownloadItem()));
		}
		logger.v("taskNoSdcard() ---> Exit");
	}
	@Override
	public void taskNoSpace(DownloadTask task) {
		logger.v("taskNoSpace() ---> Enter");
		if(hasDownloadTask(task)){
			// getFile throws right after calling this, so run() also calls tdFailed and taskFailed
			// follows with 2006.
			task.getDownloadItem().mStatus = 2;
			updateDownloadItem(task.getDownloadItem());
			cache.updateDownloadByTName(task.getDownloadItem());
			mDispatcher.sendMessage(mDispatcher.obtainMessage(2011,task.getDownloadItem()));
		}
		logger.v("taskNoSpace() ---> Exit");		
	}
	@Override
	public boolean isFileDownloaded(String filename) {
		// Checks three candidate names in the download directory: the finished video name, the
		// finished music name and the partial .part name.
		File videoFile = new File(GlobalSetting.FILE_DOWNLOAD_PATH + filename
				+ GlobalSetting.TAG_COMPLETE_VIDEO);
		File musicFile = new File(GlobalSetting.FILE_DOWNLOAD_PATH + filename
				+ GlobalSetting.TAG_COMPLETE_MUSIC);
		File partFile = new File(GlobalSetting.FILE_DOWNLOAD_PATH + filename
				+ ".part");
		DownloadItem item = cache.queryDownloadByDName(filename);
		// A .part file with no database row cannot be resumed, so it is deleted first and only a
		// finished file then counts. With a row, an existing .part also counts, which makes
		// createTask restart that entry.
		if(null  == item){
			partFile.delete();
		}
		return videoFile.exists() || musicFile.exists() || partFile.exists();
	}
	
	public DownloadItem  getCurrentItem(){
		synchronized (mapItem) {
		// Returns the first item with status 1, or null when none is running.
		Iterator<Map.Entry<String, DownloadItem>> iter = mapItem.entrySet().iterator();  
		while (iter.hasNext()) {  
		    Map.Entry<String, DownloadItem> entry = iter.next();  
		    DownloadItem  item = entry.getValue();  
		    if(item.mStatus == 1){
		    	return item;
		    }	    
		}
		return null;
		}
	}

	@Override
	public void pauseAllTask() {
		synchronized (mapItem) {
		// Flags the running item as canceled, then sets every running or waiting item to status 4
		// so the no-argument submitTask will not pick them up. tdCancel later sets the running
		// item to 4 again.
		pauseTask();
		Iterator<Map.Entry<String, DownloadItem>> iter = mapItem.entrySet().iterator();  
		while (iter.hasNext()) {  
		    Map.Entry<String, DownloadItem> entry = iter.next();  
		    DownloadItem  item = entry.getValue();  
		    if(item.mStatus==1||item.mStatus==3){
		    	item.mStatus = 4;
		    }
		} 
		}
	}
}
