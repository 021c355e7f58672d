/*
 * Starts a phone intent for a number from the app's shared activity, either placing the call or
 * opening the dialer. One lazily created instance is handed out, and its constructor ignores the
 * context.
 */
package com.calnolor.video.call;

import android.content.Intent;
import android.net.Uri;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

public class CallObserver {
	private CallObserver(VenusActivity context) {
	}

	private static CallObserver instance = null;

	/**
	 * The first call creates the instance; later calls return that same object and ignore their
	 * context argument.
	 */
	public static CallObserver getInstance(VenusActivity context) {
		if (instance == null) {
			instance = new CallObserver(context);
		}

		return instance;
	}

	public void callback() {
		
		
	}

	public static final String TAG = "call";

	// ncall == 1 places the call directly, otherwise the dialer is opened
	public void initCall(String phoneNumber,int nType,int ncall) {		
	       Util.Trace("callphoneNumber: " + phoneNumber+"nType: "+nType+" ncall: "+ncall);
	       String action = "";
		// A null number starts nothing and leaves no trace after the first log line.
		if (phoneNumber != null) {
			// The tel scheme makes Uri.parse yield a phone URI, so 5551234 becomes tel:5551234.
			phoneNumber = "tel:" + phoneNumber;
			  if(ncall==1)
			  {
				  action=Intent.ACTION_CALL;
			  }
			  else
			  {
				  action=Intent.ACTION_DIAL;
			  }
			final Intent intent = new Intent(action);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(phoneNumber));
			Util.Trace("callintent: " + intent);
			// Requires VenusActivity.appActivity to be set before any call arrives.
			VenusActivity.appActivity.startActivity(intent);
		}
	}

}
