/*
 * Callbacks a download task reports to, one per lifecycle event, each receiving the DownloadTask
 * concerned.
 */
package com.cmcc.mv.cs.idownload;

public interface DLTaskListener {
	void taskProgress(DownloadTask task);
	void taskCompleted(DownloadTask task);
	void taskFailed(DownloadTask task);
	void taskExists(DownloadTask task);
	void taskStarted(DownloadTask task);
	void taskDel(DownloadTask task);
	void taskCanceled(DownloadTask task);
	void taskNoSpace(DownloadTask task);
	void taskNoSdcard(DownloadTask task);
}
