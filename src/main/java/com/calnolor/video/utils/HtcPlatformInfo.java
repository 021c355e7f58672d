/*
 * Holds two static device helpers. One reports an HTC device only when model, manufacturer and
 * brand all start with "htc", ignoring case. The other sends a text message on the default data
 * subscription through reflected telephony methods. The send reports no result, and any reflection
 * or telephony failure is only printed.
 */
package com.calnolor.video.utils;

import android.os.Build;

import com.calnolor.video.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class HtcPlatformInfo {
	
	public static boolean checkHtcPlatform(){
		String me = android.os.Build.MODEL;
        String manu = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        
        Util.Trace("the model is==" + me.toLowerCase() + "== manufacturer is==" + manu.toLowerCase() + 
        	"==brand is==" + brand.toLowerCase() );
        
        return (me.toLowerCase().startsWith("htc") && 
                manu.toLowerCase().startsWith("htc") &&
                brand.toLowerCase().startsWith("htc"));
	}
	
	public static void sendHtcMessage(String address, String contents){
		// Null or blank address or contents return at once, so nothing is sent.
		if( address == null || contents == null || address.trim().length() == 0 || contents.trim().length() == 0)
			return;
		
		try {
			Class<?> SubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
			Object subscriptionManager = SubscriptionManager.getConstructor().newInstance((Object[]) null);
			Method m_getDefaultDataPhoneId = SubscriptionManager.getDeclaredMethod("getDefaultDataPhoneId");
	        // The slot of the default data subscription is resolved first; its subscription ids
	        // select the SmsManager below.
	        int slotId =(Integer)m_getDefaultDataPhoneId.invoke(subscriptionManager);
	        
	        Method m_getSubId = SubscriptionManager.getDeclaredMethod("getSubId", int.class);
	        Util.Trace("the slotId is=="+slotId); 
	        long[] subId = (long[])m_getSubId.invoke(subscriptionManager, slotId);
	        // Printing the array this way shows its identity, not the ids it holds.
	        Util.Trace("222" + subId.toString());
	        
	        Class<?> SmsManager = Class.forName("android.telephony.SmsManager");
            Method m_getDefault = SmsManager.getDeclaredMethod("getSmsManagerForSubscriber", long.class);
            Util.Trace("333"); 
	        // Only the first subscription id is used. An empty array throws an index exception,
	        // which the catch absorbs.
	        Object smsManager = m_getDefault.invoke(null, subId[0]);
	        Util.Trace("444"); 
	        Method m_divideMessage = SmsManager.getDeclaredMethod("divideMessage", String.class);
	        // divideMessage splits long text into parts, so sendMultipartTextMessage can send
	        // contents of any length.
	        ArrayList<String> msgs = (ArrayList<String>)m_divideMessage.invoke(smsManager, contents);
	        Method sendMessage = SmsManager.getDeclaredMethod("sendMultipartTextMessage"
					, String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class);
	        // Null service centre and null sent and delivery intent lists mean the default centre
	        // is used and no delivery status is reported.
	        sendMessage.invoke(smsManager, address, null, msgs, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
