package com.cmcc.mv.cs.listener;

import android.os.Message;

/**
 * UI请求接口
 *
 */
public interface UIEventListener {
	/**
	 * 处理UI刷新请求
	 * @param p_evt
	 */
	public void handleUIEvent(Message p_evt);
}
