package com.calnolor.video.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calnolor.video.VenusActivity;

/**
 * 基础类
 * 
 * 作为Monitor一个行为的载体 如电池、wifi等
 *
 */
public abstract class MonBase extends BroadcastReceiver {

	/**
	 * Filled in by Init or a subclass constructor; declared as Object, so code that uses it must
	 * cast it back.
	 */
	protected Object mHandle;

	/**
	 * 初始化拥有Handler的对象
	 * @param handle
	 * 
	 * @return
	 */
	public abstract boolean Init(VenusActivity handle);

	/**
	 * 反初始化对象
	 * @param Object
	 * @return
	 */
	public abstract boolean DeInit(VenusActivity Object);

	/**
	 * BroadcastReceiver Register函数需要此filter
	 * 
	 * @return
	 */
	public abstract IntentFilter getIntentFilter();

	/**
	 * 接收Receiver对应的通知处理函数
	 */
	public abstract void onReceive(Context context, Intent intent);

}
