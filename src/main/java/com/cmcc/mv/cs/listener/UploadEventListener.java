package com.cmcc.mv.cs.listener;

import android.os.Message;

/**
 * 上传请求接口
 *
 */
public interface UploadEventListener {
	/**
	 * 处理上传请求
	 * @param p_evt
	 */
	public void handleUploadEvent(Message p_evt);
}
