/*
 * Runs HTTP download tasks, each described by a CacheIndex, and reports their progress to a
 * Dispatcher as numbered messages. createTask records the task in a map keyed by URL hash. It then
 * starts an MVHttpTask thread at once if the data connection is open, or asks ISystem to open it.
 * A later system event with what 1 starts the tasks not yet accessed, and what 2 cancels them all.
 * Worker threads call back through the MVHttpTaskListener methods, which drop finished, failed or
 * exhausted tasks from the map. The map is the shared state, guarded by synchronizing on itself,
 * and one HttpCache is shared by all worker threads.
 */
package com.cmcc.mv.cs.ihttp;

import android.os.Message;

import com.cmcc.mv.cs.controller.Dispatcher;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.iutil.DBUtils;
import com.cmcc.mv.cs.listener.SystemEventListener;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.port.IHttp;
import com.cmcc.mv.cs.port.ISystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpImpl implements IHttp,MVHttpTaskListener,SystemEventListener{
	
	/** 定义单例 */
	private static HttpImpl sInstance = null;
	/** 日志文件 */
	private static final MyLogger logger = MyLogger.getLogger();
	/** 信息分发器 */
	private Dispatcher mDispatcher = null;
	private ISystem sys = null;
	private HttpCache cache;

	/**
	 * user task list
	 */
	private Map<Integer, CacheIndex> mHttpTaskList = new HashMap<Integer, CacheIndex>();;
	private HttpImpl(Dispatcher d,ISystem sys,DBUtils db) {
		this.mDispatcher = d;
		this.sys = sys;
		cache = new HttpCache(db);
	}

	/**
	 * Both factory methods share one lazily created instance; arguments passed after the first
	 * creation are ignored.
	 */
	public static IHttp getHttpInstance(Dispatcher d,ISystem sys,DBUtils db) {
		if (sInstance == null) {
			sInstance = new HttpImpl(d,sys,db);
		}
		return sInstance;
	}

	public static SystemEventListener getSysInstance(Dispatcher d,ISystem sys,DBUtils db) {
		if (sInstance == null) {
			sInstance = new HttpImpl(d,sys,db);
		}
		return sInstance;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cmcc.mv.cs.port.IHttp#createTask(com.cmcc.mv.cs.model.CacheIndex)
	 */

	@Override
	public String createTask(CacheIndex cacheIndex) {
		// Only for user agents containing this model string does Utils.setWapHost run before the
		// task is queued.
		if(GlobalSetting.userAgent.contains("MOT-MT870_TD")){
			Utils.setWapHost();
		}
		logger.v("sendRequest() ---> Enter");
		// The task is announced (message 3002, unless it is already in the database) and
		// registered before any thread starts, so the worker's callbacks find it in the map.
		taskStarted(cacheIndex);
		addMVHttpTask(cacheIndex);
		if(sys.isDCOpened()){
			logger.d("---------connection -----is ----successs");
			stemp(cacheIndex);
		}else{
			logger.d("---------connection -----is ----failed");
			// No thread starts here; the task stays in the map unaccessed until restartTask
			// launches it when handleSystemEvent gets what 1.
			sys.openDC();
		}
		logger.v("sendRequest() ---> Exit");
		return cacheIndex.cacheUrl;
	}

	/**
	 * Each call starts a fresh thread running MVHttpTask, with this object as listener and the
	 * shared HttpCache.
	 */
	private void stemp(CacheIndex task){
		Thread mhttpTask = new Thread(new MVHttpTask(task, this,cache));
		mhttpTask.start();
	}

	@Override
	public CacheIndex cancelTask(String url) {
		logger.v("cancelTask() ---> Enter ");
		logger.e("---cancel---url----" + url);
		// Removal also marks the stored task cancelled through mIsCancled.
		CacheIndex task = getMVHttpTask(url);
		if (task == null) {
			logger.e("----cancel----task---is---not--exisit---");
			return null;
		} else {
			removeMVHttpTask(task);
		}
		logger.v("cancelTask()---success--> Exit ");
		return task;
	}
	@Override
	public void deleteCacheIndexByType(){
		// Clears every row with cache type 4, then the expired rows through
		// deleteOutTimeCacheIndex.
		cache.deleteCacheIndexByType(4);
		cache.deleteOutTimeCacheIndex();
	}
	@Override
	public void cancelAllTasks() {
		clearMVHttpTaskList();
	}
	@Override
	public void restartTask() {
		List<CacheIndex> list = getAllNotAccessHttpTask();
		// Walks the list from the end; the isAccessed check repeats the filter in case a task
		// became accessed after the list was built.
		for(int i = list.size();i>0;i--){
			if(list.get(i-1)!=null&&!list.get(i-1).isAccessed){
				stemp(list.get(i-1));
			}
		}
	}
	
	// notification
	@Override
	public void taskStarted(CacheIndex task) {
		logger.v("taskStarted() ---> Enter");
		if(task!=null&&!task.isExsitINDB){
			sendMsg(3002,task);
		}
		logger.v("taskStarted() ---> Exit");
		
	}

	@Override
	public void taskCompleted(CacheIndex task) {
		logger.v("taskCompleted() ---> Enter");
		// Callbacks for tasks no longer in the map, e.g. already cancelled, send nothing, so a
		// cancelled download reports neither completion nor failure.
		if(hasMVHttpTask(task)){
			if(!task.isExsitINDB){
				sendMsg(3003,task);
			}
			removeMVHttpTask(task);
		}
		logger.v("taskCompleted() ---> Exit");
	}

	@Override
	public void taskFromDB(CacheIndex task) {
		// Sends 3003 without checking the map or isExsitINDB.
		sendMsg(3003,task);
	}
	
	@Override
	public void taskFailed(CacheIndex task) {
		logger.v("taskFailed() ---> Enter");
		if (hasMVHttpTask(task)) {
			if(!task.isExsitINDB){
				sendMsg(3004,task);
			}
			removeMVHttpTask(task);
		}
		logger.v("taskFailed() ---> Exit");
	}
	
	@Override
	public void taskProcess(CacheIndex task) {
		// Progress is forwarded as 3006 only for tasks whose httpType is update.
		if(task!=null &&"update".equals(task.httpType)){
			sendMsg(3006,task);
		}
	}

	@Override
	public void taskRetry(CacheIndex task) {
		if(hasMVHttpTask(task)){
			if(task.httpRetryTimes>0){
				logger.e("----1---");
				// The clone replaces the original under the same hash key; removing the original
				// first marks it cancelled, so only the new thread's outcome is reported. The
				// retry count is copied onto the clone explicitly.
				CacheIndex temp = task.clone();
				temp.httpRetryTimes = task.httpRetryTimes;
				removeMVHttpTask(task);
				addMVHttpTask(temp);
				stemp(temp);
			}else{
				logger.e("---2----");
				if(!task.isExsitINDB){
					logger.e("---3----");
					// Retries are exhausted here, so errorCode 3 is set before the 3004 failure
					// message.
					task.errorCode = 3;
					sendMsg(3004, task);
				}
				removeMVHttpTask(task);
			}
		}
	}

	@Override
	public void taskCanceled(CacheIndex task) {
		logger.v("taskCancelled() ---> Enter");
		logger.v("taskCancelled() ---> Exit");
	}

	/*************************************************
	 * for control the task
	 *************************************************/
	private void addMVHttpTask(CacheIndex httpTask) {
		synchronized (mHttpTaskList) {
			// An existing task with the same URL hash is cancelled and replaced; removeMVHttpTask
			// locks the same map again, which Java's reentrant monitors allow.
			if (!mHttpTaskList.containsKey(httpTask.cacheUrlHashCode)) {
				mHttpTaskList.put(httpTask.cacheUrlHashCode, httpTask);
			} else {
				removeMVHttpTask(httpTask);
				mHttpTaskList.put(httpTask.cacheUrlHashCode, httpTask);
			}
		}
	}

	private CacheIndex getMVHttpTask(String httpUrl) {
		if (httpUrl == null) {
			return null;
		}
		synchronized (mHttpTaskList) {
			// Finds a task only when its cacheUrlHashCode equals this URL's String.hashCode().
			return mHttpTaskList.get(httpUrl.hashCode());
		}
	}

	private void removeMVHttpTask(CacheIndex httpTask) {
		synchronized (mHttpTaskList) {
			if (mHttpTaskList.containsKey(httpTask.cacheUrlHashCode)) {
				// The flag is set on the instance held in the map, which may be a different object
				// from the argument when both share a hash.
				logger.e("------remove-----");
				// cancel
				mHttpTaskList.get(httpTask.cacheUrlHashCode).mIsCancled = true;
				// remove
				mHttpTaskList.remove(httpTask.cacheUrlHashCode);
			} else {
				logger.e("------remove----failed-");
			}
		}
	}

	/**
	 * 取消并清空所有任务，返回其中一个非file、非update且不在数据库中的任务，否则返回null
	 */
	private CacheIndex clearMVHttpTaskList() {
		CacheIndex index = null;
		synchronized (mHttpTaskList) {
			for (CacheIndex httpTask : mHttpTaskList.values()) {
				// cancel
				httpTask.mIsCancled = true;
				// If several tasks qualify, the last one the HashMap iterates over is returned, so
				// which one is chosen depends on map order.
				if(!"file".equals(httpTask.httpType) && !"update".equals(httpTask.httpType)){
					if(!httpTask.isExsitINDB){
						index = httpTask;
					}
				}
			}
			logger.d("----cancel---all----");
			mHttpTaskList.clear();
			return index;
		}
		
	}

	private boolean hasMVHttpTask(CacheIndex httpTask) {
		synchronized (mHttpTaskList) {
			return mHttpTaskList.containsKey(httpTask.cacheUrlHashCode);
		}
	}

	/**
	 * 获取未接入的任务，重连后重新接入
	 */
	private List<CacheIndex> getAllNotAccessHttpTask() {
		List<CacheIndex> cis = new ArrayList<CacheIndex>();
		synchronized (mHttpTaskList) {
			for (CacheIndex ci : mHttpTaskList.values()) {
				if(!ci.isAccessed) cis.add(ci);
			}
		}
		return cis;
	}
	
	private void sendMsg(int what,CacheIndex task){
		// The message is obtained from the Dispatcher itself, with the task as obj, and is sent
		// back to that same Dispatcher.
		Message msg = mDispatcher.obtainMessage(what,task);
		mDispatcher.sendMessage(msg);
	}

	@Override
	public void handleSystemEvent(Message msg) {
		// With what 2, all tasks are cleared and at most one of them fails with an error code
		// chosen from the int state in msg.obj: 1 gives 5, 3 gives 6, and any other value gives 4.
		// With what 1, unaccessed tasks are restarted; any other value is ignored.
		if(msg.what == 2){
			int state = (Integer)msg.obj;
			CacheIndex task = clearMVHttpTaskList();
			if(task!=null){
				if(state==1){
					task.errorCode = 5;
				} else if(state==3){
					task.errorCode = 6;
				} else {
					task.errorCode = 4;
				}
				sendMsg(3004, task);
			}
		} else if(msg.what == 1){
			restartTask();
		}
	}

	@Override
	public CacheIndex queryCacheIndexByDName(CacheIndex cib) {
		return cache.queryCacheIndexByDName(cib.cacheUrl);
	}
	
	@Override
	public void clearHttpCache(){
		cache.deleteCacheIndexAll();
	}

	@Override
	public DefaultHttpClient getClient() {
		return MVHttpClient.getClient();
	}
}
