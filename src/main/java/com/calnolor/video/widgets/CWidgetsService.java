/*
 * Keeps a service running that drives widget and notification updates. onCreate loads
 * widgetConfig.xml into one CConfigManager, hands it to CWidgetsManager and CNotificationManager,
 * registers a receiver for screen, network and app actions, and posts itself as a Runnable that
 * calls startService every nHitTime milliseconds. Each start with an intent updates the widgets
 * while the screen is on, then queues a message that, 60 seconds later, rereads the config file
 * and updates notifications. The static m_handle and bIsScreenOn expose the current instance and
 * the screen state to other code and to the receiver.
 */
package com.calnolor.video.widgets;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusConstEventString;
import com.calnolor.video.notification.CNotificationCustom;

import java.io.File;

public class CWidgetsService extends Service
implements Runnable{
	/**
	 * Being static, this handler outlives a destroyed service, which is why onCreate removes any
	 * pending post before posting again, leaving one queued run.
	 */
	private static Handler hourHandler = null;//定义handler
	
	static private CWidgetsService m_handle = null;
	public static boolean bIsServiceExist = false;
	public CWidgetsManager widgetManager = null;
	public CNotificationManager pullNewsManager = null;
	CConfigManager configManager = null;
	static boolean bIsScreenOn = true;
    /**
     * Milliseconds between the self-restarts in run, so onStart fires about every 5 seconds.
     */
    int nHitTime = 5000;
    public final int J_DELAY_MSG =0;

	public static CWidgetsService getInstence()
    {
	    return m_handle;
    }
	
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}

	@Override
	public void onCreate() {		
		Util.Trace("CWidgetsService onCreate");
		CNotificationCustom.getInstance().DeleteNotification(1116);
		CNotificationCustom.getInstance().DeleteNotification(1688);
		
		m_handle = this;
		//定时启动服务
		if(hourHandler==null){
		    hourHandler = new Handler();
		    hourHandler.post(this);
		}else{
			hourHandler.removeCallbacks(this);
			hourHandler.post(this);
		}
		
		// The config manager has to exist before the two managers, because both init calls are
		// given it.
		if(configManager == null)
		{
			configManager = new CConfigManager();
			configManager.InitConfigInfo(this, MyApplication.getInstance().appAbsPath, "widgetConfig.xml");
		}
		if(widgetManager==null)
	    {
	        widgetManager = new CWidgetsManager(); 
	        widgetManager.init(configManager,(WifiManager)getSystemService(WIFI_SERVICE));
		}
		if(pullNewsManager==null){
			pullNewsManager = new CNotificationManager();
			pullNewsManager.init(configManager,(WifiManager)getSystemService(WIFI_SERVICE));
		}
		
		CNotificationCustom.getInstance();
		
		IntentFilter serverIntenter = new IntentFilter();
		serverIntenter.addAction(Intent.ACTION_SCREEN_OFF);
		serverIntenter.addAction(Intent.ACTION_SCREEN_ON);
		serverIntenter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		serverIntenter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		serverIntenter.addAction(VenusConstEventString.WIDGETS_PULL_NET);
		serverIntenter.addAction(VenusConstEventString.WAITVIEW_TEXT_CLICK24);
		serverIntenter.addAction(VenusConstEventString.SEARCH_BTN_CLICK);
		serverIntenter.addAction(VenusConstEventString.ACTION_WIDGET_CONFIG_INFO);
		serverIntenter.addAction(VenusConstEventString.ACTION_WIDGET_ITEM_UP_2_4);
		serverIntenter.addAction(VenusConstEventString.ACTION_WIDGET_ITEM_DOWN_2_4);
		// onDestroy unregisters this same receiver, so each onCreate must be followed by one
		// onDestroy.
		registerReceiver(mBatInfoReceiver, serverIntenter);	
		
         
        bIsServiceExist = true;
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Util.Trace("CWidgetsService onDestroy");
		if(hourHandler!=null){
		    hourHandler.removeCallbacks(this);
		}
		// Pending delayed messages are dropped so the handler does not touch the managers after
		// the service is gone.
		delay.removeMessages(J_DELAY_MSG);
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent is skipped entirely. Each start queues its own 60-second message and these
		// are not merged, so with 5-second restarts about twelve can be pending at once.
		if(intent!=null){

			if(bIsScreenOn){
				widgetManager.updata(intent, this);
			} 
			
			Message msg = new Message();
			msg.what = J_DELAY_MSG;
			delay.sendMessageDelayed(msg,60000);
		}
	}
	
	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	
			if(intent == null){
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {		
				bIsScreenOn = true;
				Util.Trace("CWidgetsService screen on");
			}else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
				bIsScreenOn = false;
				Util.Trace("CWidgetsService screen off");
			}
			else if(intent.getAction().equals(VenusConstEventString.ACTION_WIDGET_CONFIG_INFO))
			{
				configManager.InitConfigInfo(CWidgetsService.getInstence(), MyApplication.getInstance().appAbsPath, "widgetConfig.xml");
				// abortBroadcast stops delivery to lower-priority receivers only when the
				// broadcast is ordered.
				abortBroadcast();
			}			
			
			else if(intent.getAction().equals(VenusConstEventString.WIDGETS_PULL_NET))
			{
				widgetManager.StartWidgetNetRequestThread();
				abortBroadcast();
			}
			
			else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
			}
			else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
			}
		}
	};

	public boolean isWidgets2x4Exist() {
		return false;
	}   

	@Override
	public void run() {
		if (this != null) {
			Util.Trace("CWidgetsService run");
			try {
				// startService on a running service creates no new instance and only delivers
				// onStart again. If this throws, postDelayed is skipped and the loop stops until
				// onCreate posts again.
				startService(new Intent(this, CWidgetsService.class));
				hourHandler.postDelayed(this, nHitTime);
			} catch (Exception e) {
				Util.Trace("CWidgetsService run exception info : "+e);
			}
		}
	}
	
	/**
	 * Created with the default constructor, so messages run on the thread that built the service.
	 */
	Handler delay = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case J_DELAY_MSG:
				//重新读取新的配置文件
				String configPath = MyApplication.getInstance().appAbsPath;
				String fileName = "widgetConfig.xml";
				File fpFile = new File(configPath, fileName);
				// The config is reread only when the file exists, and a null configManager is
				// recreated first; pullNewsManager.update runs even when the file is missing.
				if(fpFile.exists())
				{
					if(configManager == null)
						configManager = new CConfigManager();
					configManager.ReadConfigXml(fpFile);
				}

				pullNewsManager.update();
				
				break;
			}
		}
	};
}
