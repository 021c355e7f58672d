/*
 * Callbacks for a CacheIndex request's outcome. MVHttpTask calls completed, failed, canceled,
 * retry and progress; it never calls started or fromDB.
 */
package com.cmcc.mv.cs.ihttp;

import com.cmcc.mv.cs.model.CacheIndex;

/**
 * 
 * Interface: TaskListener.
 * 
 */
public interface MVHttpTaskListener {
	
	
	public void taskStarted(CacheIndex request);

	public void taskCompleted(CacheIndex request);

	public void taskFailed(CacheIndex request);

	public void taskCanceled(CacheIndex request);
	
	public void taskProcess(CacheIndex request);
	
	public void taskFromDB(CacheIndex request);

	public void taskRetry(CacheIndex request);

}
