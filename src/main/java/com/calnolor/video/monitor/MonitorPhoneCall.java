/*
 * Listens for outgoing-call and phone-state broadcasts and forwards call status to the native
 * layer through VenusActivity's singleton. getIntentFilter supplies the actions to register for.
 * onReceive then either reacts to an outgoing call directly, or reads the current call state from
 * TelephonyManager and sends a suspend or resume event.
 */
package com.calnolor.video.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

public class MonitorPhoneCall extends MonBase {
	
	/**
	 * Ringing and outgoing calls pass Suspend as the last event argument, while the idle state
	 * passes Resume.
	 */
	private static final int NotifyEventType_Suspend  = 0;
	private static final int NotifyEventType_Resume   = 1;

	public MonitorPhoneCall() {
	}

	public MonitorPhoneCall(Object h) {
		mHandle = h;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null) return ;
	      
		String action = intent.getAction();
	
		Util.Trace("WriteLogs:  ACTION::" + action);
		if ( Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
			Util.Trace("===onReceive===ACTION_NEW_OUTGOING_CALL===");
			// 17: phone call event
			VenusActivity.getInstance().nativesendevent(17, NotifyEventType_Resume, NotifyEventType_Suspend);
		}else {
		      // Every other registered action is handled by reading the current call state rather
		      // than the intent's extras, so the event reflects the phone's state when the
		      // broadcast arrives.
		      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		      switch(telephonyManager.getCallState()){
			      case TelephonyManager.CALL_STATE_RINGING: 
					  VenusActivity.getInstance().nativesendevent(17, NotifyEventType_Resume, NotifyEventType_Suspend);
	
					   Util.Trace("===onReceive===CALL_STATE_RINGING===");   
			      break;
			      case TelephonyManager.CALL_STATE_IDLE:
					  Util.Trace("===onReceive===CALL_STATE_IDLE===");   
					  VenusActivity.getInstance().nativesendevent(17, NotifyEventType_Resume, NotifyEventType_Resume);
					  
			      break;
			      // Off-hook only logs, so no native event is sent when a call is answered.
			      case TelephonyManager.CALL_STATE_OFFHOOK:
					  Util.Trace("===onReceive===CALL_STATE_OFFHOOK===");   
			      break; default:
		      }
		}
	}

	@Override
	public boolean Init(VenusActivity h) {
		mHandle = h;

		return true;
	}

	@Override
	public boolean DeInit(VenusActivity h) {

		return true;
	}

	@Override
	public IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction("android.intent.action.CALL_PRIVILEGED");
		intentFilter.addAction(Intent.ACTION_CALL);

		return intentFilter;
	}

}
