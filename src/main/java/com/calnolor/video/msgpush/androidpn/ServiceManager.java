/*
 * Starts and stops either the push NotificationService or the ImService. The constructor writes
 * server settings and the callback activity into the "client_preferences" file, which
 * NotificationService also opens, and keeps the context in a static field. startService records in
 * the static xmppType which kind of caller asked, then starts the matching service from a new
 * thread. stopService stops whichever kind xmppType names at that moment.
 */
package com.calnolor.video.msgpush.androidpn;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calnolor.video.Util;
import com.calnolor.video.im.XmppIm;
import com.calnolor.video.msgpush.Msgpush;

import java.util.List;
import java.util.Properties;

/**
 * This class is to manage the notification service. With it, you can turn on
 * and off the notification service, or change its settings.
 */
public class ServiceManager {
    
    private String version = "0.1.0";

    private Properties props;

    private String apiKey;

    private String xmppHost;

    private String xmppPort;

    private String callbackActivityPackageName;

    private String callbackActivityClassName;

    private SharedPreferences sharedPrefs;
    
    /**
     * Static and shared by every instance: the latest startService call sets it, and
     * PhoneStateChangeListener and stopService read it, so starting IM after push makes a later
     * stopService stop only the IM service.
     */
    public static int xmppType;//0 == push ,1 == im ;
    
    /**
     * Static, so each new ServiceManager replaces the context used by all instances.
     */
    private static Context context;

    public ServiceManager(Context context) {
/**
 * Creating a service manager
 */    	
        this.context = context;

        // Callback activity
        if (context instanceof Activity) {
            Util.Trace("Callback Activity...");
            Activity callbackActivity = (Activity) context;
            callbackActivityPackageName = callbackActivity.getPackageName();
            callbackActivityClassName = callbackActivity.getClass().getName();
        }

        sharedPrefs = context.getSharedPreferences("client_preferences",
                Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putString("VERSION", version);
        editor.putString("XMPP_HOST", "notify.server.example");
        editor.putString("XMPP_HOST_IM", "chat.server.example");
        editor.putInt("XMPP_PORT", 5222);
        editor.putString("CALLBACK_ACTIVITY_PACKAGE_NAME",
                callbackActivityPackageName);
        editor.putString("CALLBACK_ACTIVITY_CLASS_NAME",
                callbackActivityClassName);
        editor.commit();
    }

    /**
     * Starts the notification service.
     */
    public void startService(Object obj) {
    	// An object that is neither Msgpush nor XmppIm leaves xmppType at its previous value,
    	// which is 0 if it was never set, since static ints start at zero.
    	if(obj instanceof Msgpush){
    		this.xmppType=0;
    	}
    	if(obj instanceof XmppIm){
    		this.xmppType=1;
    	}
    	
    	Util.Trace("xmppType="+this.xmppType);

        // The running state is only traced; the service is started either way, and Android treats
        // a start on a running service as a new start command.
        boolean PushServiceRun = isServiceRunning(context, "com.calnolor.video.msgpush.androidpn.NotificationService");
    	Util.Trace("PushServiceRun="+PushServiceRun);
    	
    	boolean ImServiceRun = isServiceRunning(context, "com.calnolor.video.msgpush.androidpn.ImService");
    	Util.Trace("ImServiceRun="+ImServiceRun);
    	
    	
    	// The thread uses the xmppType captured here, so a later startService does not change
    	// which service this call starts.
    	final int type = xmppType;
    	Thread serviceThread = new Thread(new Runnable() {
            public void run() {
            	Util.Trace("Thread serviceThread public void run()");
            	if(type == 0){
                Util.Trace("serviceThread Push");
                Intent intent = NotificationService.getIntent();
                context.startService(intent);
            	}
            	if(type == 1){
                Util.Trace("serviceThread Im");
                Intent intent = ImService.getIntent();
                context.startService(intent);
            	}
            }
        });
        serviceThread.start();
    }

    /**
     * Stops the notification service.
     */
    public void stopService() {
    	if(xmppType == 0){
        Util.Trace("Push ServerManager stopService()");
        boolean PushServiceRun = isServiceRunning(context, "com.calnolor.video.msgpush.androidpn.NotificationService");
    	Util.Trace("PushServiceRun="+PushServiceRun);
        Intent intent = NotificationService.getIntent();
        context.stopService(intent);
    	}
    	
    	if(xmppType == 1){
          Util.Trace("Im ServerManager stopService()");
          boolean ImServiceRun = isServiceRunning(context, "com.calnolor.video.msgpush.androidpn.ImService");
        	Util.Trace("ImServiceRun="+ImServiceRun);
          Intent intent = ImService.getIntent();
          context.stopService(intent);
      	}
    }

    /**
     * Sets the notification icon.
     * 
     * @param iconId
     *            should be the resource ID
     */
    public void setNotificationIcon(int iconId) {
        Editor editor = sharedPrefs.edit();
        editor.putInt("NOTIFICATION_ICON", iconId);
        editor.commit();
    }

    /**
     * Sets the XMPP user name and password.
     */ 
    public void setUserID(String SoftID,String SoftKey){
    	// Push and IM credentials use separate keys, so setting one pair leaves the other
    	// unchanged.
    	Editor editor = sharedPrefs.edit();
    	editor.putString("XMPP_SET_USERNAME",SoftID);
    	editor.putString("XMPP_SET_PASSWORD",SoftKey); 
    	editor.commit();
    }
    
    public void setUserIDIm(String SoftID,String SoftKey){
    	Editor editor = sharedPrefs.edit();
    	editor.putString("XMPP_SET_USERNAME_IM",SoftID);
    	editor.putString("XMPP_SET_PASSWORD_IM",SoftKey); 
    	editor.commit();
    }
    
    public static void viewNotificationSettings(Context context) {
        
    }
    
    public static boolean isServiceRunning(Context mContext,String className) {   
    	   boolean isRunning = false;   
    	   ActivityManager activityManager = (ActivityManager)      mContext.getSystemService(Context.ACTIVITY_SERVICE);   
    	 
    	   // Only the first 30 running services are examined and the class name must match
    	   // exactly, so a service outside that list is reported as not running.
    	   List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);   
    	 
    	   if (!(serviceList.size()>0)) {    
    	    return false;   
    	   }   
    	 
    	   for (int i=0; i<serviceList.size(); i++) {    
    	    if (serviceList.get(i).service.getClassName().equals(className) == true) {    
    	     isRunning = true;    
    	     break;   
    	    }   
    	   }    
    	   return isRunning; 
    	} 

}
