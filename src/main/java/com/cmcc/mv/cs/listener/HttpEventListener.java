package com.cmcc.mv.cs.listener;

import android.os.Message;

/**
 * 网络请求
 *
 */
public interface HttpEventListener {
	/**
	 * 处理http请求
	 * @param eve
	 */
	public void handleHttpEvent(Message eve);
}
