/*
 * Retries an XMPP connection in the background with growing pauses until connect() returns true or
 * the thread is interrupted. It drives the XmppManager if one was given, and otherwise the
 * XmppManagerPush.
 */
package com.calnolor.video.msgpush.androidpn;

import com.calnolor.video.Util;

public class ReconnectionThread extends Thread {
	
    private XmppManager xmppManager = null;
    
    private XmppManagerPush xmppManagerPush = null;

    private int waiting;

    ReconnectionThread(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
        this.waiting = 0;
    }

    ReconnectionThread(XmppManagerPush xmppManager) {
        this.xmppManagerPush = xmppManager;
        this.waiting = 0;
    }

    public void run() {
    	try {
    		while (!isInterrupted()) {
    			Util.Trace("janedoe6666666 Trying to reconnect in " + waiting() + " seconds");
    			Thread.sleep(waiting() * 1000L);
    			if (xmppManager != null ? xmppManager.connect() : xmppManagerPush.connect()) {
    				return;
    			}
    			waiting++;
    		}
    	} catch (InterruptedException e) {
    		Util.Trace("reconnection stopped");
    	}
    }

    /**
     * The pause grows with failed attempts: counts 0 to 7 give 10 seconds, 8 to 13 give 60, 14 to
     * 20 give 300, and anything higher gives 600, so the first eight tries come 10 seconds apart.
     */
    private int waiting() {
        if (waiting > 20) {
            return 600;
        } else if (waiting > 13) {
            return 300;
        } else if (waiting > 7) {
            return 60;
        } else {
            return 10;
        }
    }

}
