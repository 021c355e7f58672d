/*
 * Listens for mobile data state changes and, when data becomes connected, asks the owning service
 * to reconnect. It calls the push NotificationService when ServiceManager.xmppType is 0, or the
 * ImService when it is 1. Each instance is built with only one of the two services, so the other
 * field stays null and its branch is skipped.
 */
package com.calnolor.video.msgpush.androidpn;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calnolor.video.Util;

public class PhoneStateChangeListener extends PhoneStateListener {
    private NotificationService notificationService;
	private ImService imService;
	
    public PhoneStateChangeListener(NotificationService notificationService) {
        super();
        this.notificationService = notificationService;
    }
    
	public PhoneStateChangeListener(ImService imService){
		super();
		this.imService=imService;
	}
    
    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        Util.Trace("onDataConnectionStateChanged()...");
        Util.Trace((new StringBuilder("Data Connection State = ")).append(getState(state)).toString());
        if (state == TelephonyManager.DATA_CONNECTED) {
          if(ServiceManager.xmppType == 0&& notificationService!=null){   
            Util.Trace("onDataConnectionStateChanged() Push");
                notificationService.connect();
        }
          
        if(ServiceManager.xmppType == 1&& imService!=null){  
        	Util.Trace("onDataConnectionStateChanged() Im");
        	imService.connect();
           }
        }
    }

    
    /**
     * Maps the TelephonyManager data states 0 to 3 to their constant names for the trace; any
     * other value prints "DATA_<UNKNOWN>".
     */
    private String getState(int state) {
        String stateString = "DATA_<UNKNOWN>";
        switch (state) {
            case 0:
                stateString = "DATA_DISCONNECTED";
                break;
            case 1:
                stateString = "DATA_CONNECTING";
                break;
            case 2:
                stateString = "DATA_CONNECTED";
                break;
            case 3:
                stateString = "DATA_SUSPENDED";
                break;
        }
        return stateString;
    }
}
