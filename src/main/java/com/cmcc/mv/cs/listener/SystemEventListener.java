package com.cmcc.mv.cs.listener;

import android.os.Message;

/**
 * 系统事件请求接口
 * 
 *
 */
public interface SystemEventListener {
	/**
	 * 处理系统请求
	 * @param p_evt
	 */
	public void handleSystemEvent(Message p_evt);
}
