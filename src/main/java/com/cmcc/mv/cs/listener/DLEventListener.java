package com.cmcc.mv.cs.listener;

import android.os.Message;

/**
 * 下载请求接口
 *
 */
public interface DLEventListener {
	/**
	 * 处理下载请求
	 * @param p_evt
	 */
	public void handleDLEvent(Message p_evt);
}
