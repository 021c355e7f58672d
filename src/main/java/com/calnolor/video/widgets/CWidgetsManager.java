/*
 * Decides when the widget data should be refreshed and fetches it over the network. updata runs
 * only while a widget exists, and it calls getNetData when the refresh interval has passed or the
 * widget is waiting for data. StartWidgetNetRequestThread fetches on a new thread, trying the wifi
 * URL and the cmwap URL, then saves the JSON and its images. On success, freshWidgetData resets
 * the try count and records the request time in memory and in a file. init must run first because
 * it sets wifiManager and configManager.
 */
package com.calnolor.video.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CWidgetsManager {

	WifiManager wifiManager=null;			//	wifi manager	
	boolean bNetRetry=false;				//	net is not ready
	int nNetTrycount = 0;					//	net is not ready try count
	/**
	 * Set by getNetData and cleared only at the end of the fetch thread's run, so repeated calls
	 * while a fetch is pending send no extra broadcast.
	 */
	volatile boolean bGetWidgetsNetData = false;
	CConfigManager configManager = null;
	List<CMsgElement> itemList = null;  
	/**
	 * Counts broadcasts sent since the last successful fetch; freshWidgetData sets it back to 0.
	 */
	volatile int bTryCount = 0;
	int getTryCount(){ 
		return bTryCount;
	}
	public void init(CConfigManager configMgr, WifiManager mgr){

		wifiManager = mgr; 
		configManager = configMgr;
		itemList = new ArrayList<CMsgElement>();
	}

	/**
	 * restart the net request
	 */
	public synchronized void getNetData(){
		// The check and the set happen under the object lock, so two threads cannot both send the
		// request.
		if(!bGetWidgetsNetData){
			bGetWidgetsNetData = true;
			bTryCount++;
			Intent it = new Intent("com.cmcc.mobilevideo.widgetNetRequest");
			MyApplication.getInstance().sendBroadcast(it);
		} 
	}
	
	public void updata(Intent intent, final Context context){
		if(CWidgetsProvider2x4.GetInstence().isWidgetsExist(context)){
			// Both triggers may fire in one call, but the second getNetData does nothing while the
			// first request is still pending.
			if(true == checkWidgetTime()){
				Util.Trace("widget trigger by time out");						
				getNetData();;
			}
			if(CWidgetsProvider2x4.GetInstence().IsWaitData(context)){
				Util.Trace("trigger by wait data");
				getNetData();
			}
 
			CWidgetsProvider2x4.GetInstence().updata(intent, context);
			
		}
	}
 
	public void freshWidgetData() {   
		synchronized (this) {
			// Locked so the reset cannot interleave with the increment in getNetData.
			bTryCount = 0;
		}
		CWidgetsProvider2x4.GetInstence().freshWidgetData();
		updateNetTime();
	}
	
	public static String GetFilePath() {
		return MyApplication.getInstance().appAbsPath;
	}
	
	/**
	 * start get widget net data thread
	 */
	
	void StartWidgetNetRequestThread(){
		Runnable getNetDataTask = new Runnable(){
			boolean getWidgetsContent(String dataURL, boolean bIsWlan, boolean bProxy) 
			{
				
				Util.Trace("VenusWidget requst data:"+dataURL);
				
				boolean bRetrun = false;
				String content = CNetRequest.GetNetData(dataURL, bIsWlan, bProxy);
				CJsonAnalysis json = new CJsonAnalysis();
				
				// The raw content is saved only when it parses; a failed parse sets bNetRetry but
				// leaves nNetTrycount unchanged.
				if(json.AnalyWidgetsJson(content)){
					Util.Trace("VenusWidget requst data"+ json.getMsgList().size());
					Util.Trace("VenusWidget save to file");

					CIOCommon.writeFile(GetFilePath(),
							"widgetsData.txt", content);
					
					// Images are requested one by one after the file is written, and their results
					// are ignored.
					for(int i = 0;i<json.getMsgList().size();i++){
						CNetRequest.GetNetFile(
								json.getMsgList().get(i).getMsgImage(), bIsWlan);
					}
						
					bRetrun = true;
					bNetRetry = false;	 
					nNetTrycount = 0; 
				}else{
					bNetRetry = true;				
				}
				
				return bRetrun;
			}

			public void run() {				
				
				String strWlanUrl =configManager.getWidgetsWlanURL();
				String strCmwapUrl = configManager.getWidgetCmwapURL();
				
				// The netType string resource is looked up by name at runtime and chooses the
				// default URLs when the configured ones are empty.
				String netType =  MyApplication.getInstance().getResources().getString(
						VenusActivity.appContext.getResources().getIdentifier("netType",
								"string", VenusActivity.appContext.getPackageName()));
				if(strWlanUrl  ==null || strWlanUrl.length()==0)
					strWlanUrl = CConfigManager.getDefaultWidgetsURL(netType, true);
				if(strCmwapUrl ==null || strCmwapUrl.length()==0)
					strCmwapUrl = CConfigManager.getDefaultWidgetsURL(netType, false);
										
				boolean bRequestResult = false;
				boolean bTryWifi = false;				
				boolean bTryWap= false;
				// Each URL is tried at most once. With wifi enabled, the order is wlan then cmwap.
				// With wifi disabled, the first pass takes cmwap and the second falls through to
				// the untried wlan URL.
				for (int i = 0; i < 2; ++i) {
					String dataURL = null;
					boolean bIsWlan = true;

					// 如果有可用的wifi网络先尝试通过wifi获取数据
					if (wifiManager.isWifiEnabled() && !bTryWifi) {
						dataURL = strWlanUrl; 
						bTryWifi = true;
						bIsWlan = true;
					} else
						// 否则通过cmwap获取
						if (!bTryWap) {
							dataURL =strCmwapUrl; 
							bTryWap = true;
							bIsWlan = false;
						} else
						// 如果wifi没尝试过，最后一次还尝试一下
						if (!bTryWifi) {
							dataURL = strWlanUrl; 
							bTryWifi = true;
							bIsWlan = true;
						}

					boolean bProxy = false;
					// Any URL containing "c2" matches, so the "c22" test adds nothing.
					if (dataURL.indexOf("c22") != -1 || dataURL.indexOf("c2") != -1)
						bProxy = true;
					else
						bProxy = false;
					if (getWidgetsContent(dataURL, bIsWlan, bProxy)) {
						bRequestResult = true;
						break;
					}
				}
			 	// 网络请求成功 
				if(bRequestResult == true)
					freshWidgetData();
				// Cleared after success or failure, so a later getNetData can broadcast again.
				bGetWidgetsNetData = false;
			}
		};
		Thread threadMonit=new Thread(null, getNetDataTask, "getNetDataTask");
		threadMonit.start();
	}
	
	/**
	 * last access net date time
	 */
	private volatile Date lastGetNetDateTime = null;
	/**
	 * record last get net time 
	 */
	void updateNetTime(){ 
		Date curDateTime = new Date(System.currentTimeMillis()); 

		// The epoch milliseconds are written as a decimal string so checkWidgetTime can parse them
		// back with Long.parseLong.
		CIOCommon.writeFile(GetFilePath(),
				"widgetslastRequestTime.txt", String.format("%d",curDateTime.getTime()));
		lastGetNetDateTime = curDateTime;
	}
	/**
	 * judge if is the proper time to get net data
	 * @return
	 */
	boolean checkWidgetTime(){
		boolean bTrigger = false;
		// While the screen is off, nothing triggers and the saved time is not even loaded.
		if(!CWidgetsService.bIsScreenOn)
		    return bTrigger;
		if(lastGetNetDateTime== null){ //	first time
			String strLastRequestTime = CIOCommon.readFile(GetFilePath(),"widgetslastRequestTime.txt");
			// An empty file means no earlier request, so the current time is stored and a fetch is
			// triggered at once.
			if(strLastRequestTime.length()==0){ //first start
				strLastRequestTime = String.format("%d", System.currentTimeMillis());
				CIOCommon.writeFile(GetFilePath(),
						"widgetslastRequestTime.txt", strLastRequestTime);		
				lastGetNetDateTime = new Date(Long.parseLong(strLastRequestTime));
				bTrigger = true;
			}else{ //secondary
				lastGetNetDateTime = new Date(Long.parseLong(strLastRequestTime));
			}
			
		}else{  
			Date curDateTime = new Date(System.currentTimeMillis());
			
			// If the clock moved backwards, the baseline is reset so the elapsed time below
			// becomes 0 instead of negative.
			if(curDateTime.getTime()<lastGetNetDateTime.getTime()){
				//if system time no the correlative to old record, so update
				lastGetNetDateTime = curDateTime;
			}

			long lMinSecond = curDateTime.getTime()-lastGetNetDateTime.getTime();


			// The millisecond gap is compared directly with the configured request time. For
			// example, with 3600000, start 8 and end 22, a gap of two hours at 10:30 triggers, but
			// at 22:00 it does not, because the end hour is exclusive.
			if(lMinSecond > configManager.getWidgetRequestTime()){ //over request time 
				if(curDateTime.getHours() >= configManager.getWidgetStartTime() 
						&& curDateTime.getHours() < configManager.getWidgetEndTime()               )
				{//invalidate start time scope
					bTrigger = true;
					lastGetNetDateTime = curDateTime;
					updateNetTime();
				}
			}	
		}		
		return bTrigger;
	}

 
}
