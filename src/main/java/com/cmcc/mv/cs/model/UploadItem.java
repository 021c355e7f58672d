/*
 * Serializable upload job holding a status code, callback URL, name, local file path, extra
 * parameters and progress. It also has cancel, delete, finish and failure flags and a failure
 * counter.
 */
package com.cmcc.mv.cs.model;

import java.io.Serializable;

public class UploadItem implements Serializable {
	public static final int CONTENT_TYPE_RINGTONE = -100;

	private static final long serialVersionUID = -3234114688996288499L;
	
	/**
	 * 正在传输
	 */
	public static final int UPLOAD_STATUS_RUNNING = 1;
	/**
	 * 传输失败
	 */
	public static final int UPLOAD_STATUS_FAILED = 2;
	/**
	 * 暂停状态
	 */
	public static final int UPLOAD_STATUS_PAUSED = 3;
	/**
	 * 已经完成
	 */
	public static final int UPLOAD_STATUS_FINISHED = 4;
	/**
	 * 等待中
	 */
	public static final int UPLOAD_STATUS_WAITING = 5;
	/**
	 * 失败变更
	 */
	public static final int UPLOAD_STATUS_FAILED_CHANGE = 6;

	
	/**
	 * mStatus takes the UPLOAD_STATUS codes 1 to 6. These are numbered differently from
	 * DownloadItem, where 3 means waiting and 4 means paused.
	 */
	public long mId;
	public boolean mIsCanceled = false;
	public boolean mIsDeled = false;
	public boolean mIsOver = false;
	public boolean mIsFailed = false;
	public int failTimes = 0;
	public String status = "01";
	
	// 状态
	public int mStatus;
	// 回传link
	public String mUrl;
	// 显示名称
	public String mShowName;
	// 文件路径
	public String mUploadFilePath;
	// 其他参数
	public String uploadParam;
	// 进度
	public int mProgress;
	
	public UploadItem() {
		
	}
	
	/**
	 * Stores status, callback URL, file path, name and param; the flags and failTimes keep their
	 * initial values.
	 */
	public UploadItem(int p_status, String p_uploadUrl,String p_filePath, String p_showName, String param) {
		mStatus = p_status;
		mUrl = p_uploadUrl;
		mShowName = p_showName;
		mUploadFilePath = p_filePath;
		uploadParam = param;
	}
	public int compareTo(Object arg0) {
		return 0;
	}
	@Override
	public String toString() {
		// Returns the file path, so a printed list of items shows paths rather than names.
		return mUploadFilePath;
	}
}
