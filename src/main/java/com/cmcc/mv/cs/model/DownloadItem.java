/*
 * Plain serializable record of one download: a status code, source URLs, display name, byte
 * counts, progress and content type, plus cancel and delete flags.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

public class DownloadItem implements Serializable {
	
	public static final int CONTENT_TYPE_RINGTONE = -100;
	
	private static final long serialVersionUID = -6511286988223401015L;

	/**
	 * These are the status codes for mStatus. They differ from UploadItem's codes, where 3 means
	 * paused rather than waiting.
	 */
	public static final int DOWNLOAD_STATUS_RUNNING = 1;
	public static final int DOWNLOAD_STATUS_FAILED = 2;
	public static final int DOWNLOAD_STATUS_WAITING = 3;
	public static final int DOWNLOAD_STATUS_PAUSED = 4;
	public static final int DOWNLOAD_STATUS_FINISHED = 5;
	
	public long mItemId;
	public boolean mIsCanceled = false;
	public boolean mIsDeled = false;
	public int mStatus;
	public String mDownloadUrl;
	public String mShowName;
	public long mFileSize;
	public long mDownloadSize;
	public int mProgress;
	public String mRequestUrl;
	public int mType;
	
	public DownloadItem() {
		
	}
	
	/**
	 * Copies status, download URL, name, total and downloaded size and type into fields; mItemId
	 * and mProgress keep their zero defaults.
	 */
	public DownloadItem(int p_status, String p_downloadUrl, String p_requestUrl, String p_filePath, String p_showName, long p_fileSize, long p_downSize, int p_type) {
		mStatus = p_status;
		mDownloadUrl = p_downloadUrl;
		mShowName = p_showName;
		mFileSize = p_fileSize;
		mDownloadSize = p_downSize;
		mType = p_type;
	}
@Override
public String toString() {
	return mShowName;
}
}
