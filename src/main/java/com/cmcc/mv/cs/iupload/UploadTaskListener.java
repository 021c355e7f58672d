/*
 * Callbacks an UploadTask uses to report outcomes; the task calls taskFailed, taskProgress,
 * taskCompleted, taskCanceled, taskDel and taskNoSdcard, passing itself.
 */
package com.cmcc.mv.cs.iupload;

public interface UploadTaskListener {
	
	public void taskFailed(UploadTask task);
	
	public void taskStarted(UploadTask task);

	public void taskProgress(UploadTask task);

	public void taskCompleted(UploadTask task);

	public void taskCanceled(UploadTask task);
	
	public void taskDel(UploadTask task);

	public void taskNoSdcard(UploadTask task);

	public void taskNoSpace(UploadTask task);

	public void taskExists(UploadTask task);
}
