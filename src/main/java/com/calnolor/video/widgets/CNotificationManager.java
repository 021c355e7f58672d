/*
 * Decides when to ask a server for a pull-news notification and for a community notification,
 * fetches each on its own background thread, and shows the parsed result in the status bar. init
 * must run first, since the time checks and workers read the config manager and the wifi manager.
 * Each update call passes through a time gate for each kind (checkTime,
 * checkCommunityNotificationTime). A gate keeps its last request time in memory and in a file, and
 * opens only after the configured interval, inside a daily window whose start is shifted by a
 * random per-instance delay. An open gate starts a worker unless one of that kind is still
 * running; the worker builds the URL, parses the JSON into the shared itemInfo under its lock,
 * fetches the icon and shows the notification. notificationPush shows a pushed JSON payload
 * directly.
 */
package com.calnolor.video.widgets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.connection.SystemConnectionManager;
import com.calnolor.video.notification.CNotificationCustom;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CNotificationManager
{
	final static String notificationType = "strNotificationType";
	CConfigManager configManager = null;
	WifiManager wifiManager = null;
	boolean bNetRetry = false;
	/**
	 * True from the moment update starts a pull-news worker until that worker's run ends, so
	 * update starts no second request while one is pending.
	 */
	boolean bGetNotificationNetData = false;
	/**
	 * Same guard as the pull-news flag, for the community worker.
	 */
	boolean bGetCommunityNetData = false;
	int nNetTrycount = 0;
	int nCountNumber = 0;

	/**
	 * Time of the last community request that passed the window check; null until the first
	 * checkCommunityNotificationTime call fills it from communityRequestTime.txt or the clock.
	 */
	private Date lastGetCommunityNetDateTime = null;
	private int readomCommunityIndex = 0;//离散的时间(秒)
	private boolean firstCommunityupdate = true;
	/**
	 * Shared by both worker threads and both parse methods; a worker holds it from its request
	 * until its notification is shown.
	 */
	notificationInfo itemInfo = new notificationInfo();
	/**
	 * Must be called before update: the gates and workers dereference both references.
	 */
	public void init(CConfigManager mgr, WifiManager wifiMgr)
	{
		configManager = mgr;
		wifiManager = wifiMgr;
	}

	/**
	 * A null config manager reads as disabled, so update on an uninitialised instance only
	 * interrupts worker threads that exist.
	 */
	public boolean enableNotification()
	{
		if(configManager == null)
			return false;
		return configManager.getEnableNotificationFlag();
	}
	
	/**
	 * 检查community的时间段
	 */
	private boolean checkCommunityTime(Date curDateTime)
	{
		if(firstCommunityupdate)
		{//用随机数保证发包离散化
			try
			{
				// Chosen once per instance, from 0 to 1799 seconds, so devices spread their first
				// requests over the first half hour of the window.
				readomCommunityIndex = (int)(Math.random()*1800);
				Util.Trace("$$$ checkCommunityTime readomCommunityIndex==="+readomCommunityIndex);
			}
			catch (Exception e)
			{
				Util.Trace("$$$checkCommunityTime readomCommunityIndex Error");
			}
			
			firstCommunityupdate = false;
		}
		//notificationCommunityBeginTime，为community允许更新的开始时间
		//getCommunityEndTime()，为community允许更新的结束时间。
		int notificationCommunityBeginTime = configManager.getCommunityBeginTime() 	//配置data时间
				*60*60 + readomCommunityIndex;//随机数,精确到秒
		
		// The start is compared in seconds since midnight, but the end only by hour, so an end
		// hour of 22 allows requests up to 21:59:59.
		if (curDateTime.getHours()*60*60+curDateTime.getMinutes()*60+curDateTime.getSeconds() >= notificationCommunityBeginTime
				&& curDateTime.getHours() < configManager.getCommunityEndTime())
		{
			// Only a request that passes the window restarts the interval, both in memory and in
			// the file, so it survives a restart.
			lastGetCommunityNetDateTime = curDateTime;
			CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "communityRequestTime.txt", String.format("%d", lastGetCommunityNetDateTime.getTime()));
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Returns true when a community request is due. The first call on an instance never compares
	 * intervals: it loads the stored time, or on a first install stores now and returns true.
	 */
	public boolean checkCommunityNotificationTime()
	{
		if (lastGetCommunityNetDateTime == null)
		{
			String strLastRequestTime = CIOCommon.readFile(MyApplication.getInstance().appAbsPath, "communityRequestTime.txt");
			// An empty file means no request was ever made, so one is made at once.
			if(strLastRequestTime.length() == 0)
			{
				strLastRequestTime = String.format("%d", System.currentTimeMillis());
				CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "communityRequestTime.txt", strLastRequestTime);
				lastGetCommunityNetDateTime = new Date(Long.parseLong(strLastRequestTime));
				return true;
			}
			else
			{
				// After a restart the stored time is loaded and no request is made on this call.
				lastGetCommunityNetDateTime = new Date(Long.parseLong(strLastRequestTime));
				return false;
			}
		}
		else
		{

			Date curDateTime = new Date(System.currentTimeMillis());
			// If the clock moved backwards, the last time is reset to now, so the elapsed time is
			// never negative and the interval restarts.
			if (curDateTime.getTime() < lastGetCommunityNetDateTime.getTime())
			{
				lastGetCommunityNetDateTime = curDateTime;
			}
			long lMinSecond = curDateTime.getTime() - lastGetCommunityNetDateTime.getTime();
			// The elapsed time is in milliseconds, so the configured request time is compared as
			// milliseconds.
			if (lMinSecond > configManager.getCommunityRequestTime())
			{
				return checkCommunityTime(curDateTime);
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Runs the pull-news gate first, then the community gate; both sit in the enabled branch, so
	 * disabling notifications stops new requests and interrupts existing workers.
	 */
	public void update()
	{
		if(!enableNotification())
			try
			{
				if(threadMonitCommunity != null)
					threadMonitCommunity.interrupt();
				
				if(threadMonitNotification != null)
					threadMonitNotification.interrupt();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		else
		{
				if(true == checkTime())
				{
					Util.Trace("notification trigger by time out");
					if(bGetNotificationNetData == false )
					{
						// The flag is set before the thread starts, so a second update cannot
						// start another worker in between.
						bGetNotificationNetData = true;

						try
						{
							StartNotificationNetRequestThread();
						} catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
				}

    	// Community requests need a stored user ID; without one the community gate is not even
    	// evaluated, so its last time stays untouched.
    	String userID = CIOCommon.readFile(MyApplication.getInstance().appAbsPath, "userId.txt");        
    	if(userID != null && userID.length() != 0)
    		{
	    			if(true == checkCommunityNotificationTime())
				{
					Util.Trace("community trigger by time out  for todo");
					
			       	if(bGetCommunityNetData == false )
			       	{
			       		bGetCommunityNetData = true;

			       		StartCommunityNetRequestThread();
			       	}
					
				}
    		}
    	
	}
	}

	class notificationInfo
	{
		public int nType = 2;
		public int enablesound = 1;
		public int enablevibrate = 1;
		public int enableDelete = 0;
		public int enableHide = 0;
		public String lastUpTime = new String();
		
		public String ticker = new String();
		public String title = new String();
		public String content = new String();
		public String iconFile = null;
	}
	/**
	 * Fills the shared itemInfo from the first entry of the response's community array. tick,
	 * title and content are required; the other keys are optional, and a missing one keeps the
	 * value left by an earlier parse.
	 */
	public boolean AnalyCommunityJson(String strJsonContent)
	{
		Util.Trace("VenusNotification AnalyCommunityJson:" + strJsonContent);
		try
		{
			JSONObject objnotification = null;
			// The raw response is wrapped as the value of Results, so it must itself be a JSON
			// object holding the community array.
			String jsonWrapper = "{\"Results\":" + strJsonContent +"}\n";
			objnotification = (JSONObject) new JSONObject(jsonWrapper).getJSONObject("Results").getJSONArray("community").get(0);
			this.itemInfo.ticker = objnotification.getString("tick");
			this.itemInfo.title = objnotification.getString("title");
			this.itemInfo.content = objnotification.getString("content");
			// Fields assigned before a failing required key stay changed, because parsing writes
			// into itemInfo directly.
			try
	        {
				this.itemInfo.nType = objnotification.getInt("type");
	        } catch (JSONException e3)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.enablesound = objnotification.getInt("enablesound");
	        } catch (JSONException e4)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.enablevibrate = objnotification.getInt("enablevibrate");
	        } catch (JSONException e5)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.enableDelete = objnotification.getInt("enableDelete");
	        } catch (JSONException e6)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.enableHide = objnotification.getInt("enableHide");
	        } catch (JSONException e7)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.iconFile = objnotification.getString("icon");
	        } catch (JSONException e9)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.lastUpTime = objnotification.getString("nodeID");
	        } catch (JSONException e10)
	        {
	        	
	        }
			// Any JSONException from the outer block returns false, including an empty array or a
			// missing required key.
			return true;
		} catch (JSONException e)
		{
			return false;
		}
	}
	
	/**
	 * Same parsing as the community method, reading the notification array, but nodeID is required
	 * here and read first, so it is what the worker saves for the next checkTime parameter.
	 */
	public boolean AnalyNotificationJson(String strJsonContent)
	{
		Util.Trace("VenusNotification AnalyNotificationJson:" + strJsonContent);
		try
		{
			JSONObject objnotification = null;
			String jsonWrapper = "{\"Results\":" + strJsonContent +"}\n";
			objnotification = (JSONObject) new JSONObject(jsonWrapper).getJSONObject("Results").getJSONArray("notification").get(0);
			this.itemInfo.lastUpTime = objnotification.getString("nodeID");
			this.itemInfo.ticker = objnotification.getString("tick");
			this.itemInfo.title = objnotification.getString("title");
			this.itemInfo.content = objnotification.getString("content");
			try
	        {
				this.itemInfo.nType = objnotification.getInt("type");
	        } catch (JSONException e3)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.enablesound = objnotification.getInt("enablesound");
	        } catch (JSONException e4)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.enablevibrate = objnotification.getInt("enablevibrate");
	        } catch (JSONException e5)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.enableDelete = objnotification.getInt("enableDelete");
	        } catch (JSONException e6)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.enableHide = objnotification.getInt("enableHide");
	        } catch (JSONException e7)
	        {
	        	
	        }
			try
	        {
				this.itemInfo.iconFile = objnotification.getString("icon");
	        } catch (JSONException e9)
	        {
	        	
	        }
			return true;
		} catch (JSONException e)
		{
			return false;
		}
	}



	/**
	 * Shows a community notification only when type is 2; the default type is 2, so a response
	 * without type is shown.
	 */
	void showCommunity(notificationInfo itemInfo)
	{
		if (itemInfo.nType == 2)
		{
			CNotificationCustom.getInstance().ShowNotificationStandardText(
				7850, 
				itemInfo.ticker, 
				itemInfo.title,
				"", 
				itemInfo.iconFile, 
				itemInfo.enablesound, 
				itemInfo.enablevibrate, 
				itemInfo.enableHide,
				itemInfo.content,
				"com.cmcc.mobilevideo.community");

		}
	}
	
	/**
	 * Uses the same id 7850 as the community notification; the two calls differ only in the action
	 * string passed last.
	 */
	void showNotication(notificationInfo itemInfo)
	{
		if (itemInfo.nType == 2)
		{
			CNotificationCustom.getInstance().ShowNotificationStandardText(
				7850, 
				itemInfo.ticker, 
				itemInfo.title,
				"", 
				itemInfo.iconFile, 
				itemInfo.enablesound, 
				itemInfo.enablevibrate, 
				itemInfo.enableHide,
				itemInfo.content,
				"com.cmcc.mobilevideo.pullnews");

		}
	}

	private String encrypt(String strOld, String strKey)
	{
		byte[] data = strOld.getBytes();
		byte[] keyData = strKey.getBytes();

		int keyIndex = 0;
		for (int x = 0; x < strOld.length(); x++)
		{
			data[x] = (byte) (data[x] ^ keyData[keyIndex]);

			keyIndex++;
			if (keyIndex == keyData.length)
			{
				keyIndex = 0;
			}
		}
		return new String(data);
	}
	/**
	 * Returns the contents of module/msgparam.txt, or null when empty; callers append '&' and put
	 * the text before their own query parameters.
	 */
	public String getMsgParam()
	{
		String content = CIOCommon.readFile(MyApplication.getInstance().appAbsPath + "module/", "msgparam.txt");
		if(content.length()!=0)
		{
		return content;
		}else{
		return null;
		}
	}
	Thread threadMonitCommunity = null;
	void StartCommunityNetRequestThread()
	{
		Runnable getNetDataTask = new Runnable()
		{

			// Fetches and parses a community response; on success it saves the response's nodeID
			// to communityUpTime.txt and the raw body to communityInfo.txt.
			boolean getCommunityContent(String dataURL, boolean bIsWlan, boolean bProxy)
			{
				Util.Trace("VenusCommunity requst data:" + dataURL);

				String content = CNetRequest.GetNetData(dataURL, bIsWlan, bProxy);
				if(AnalyCommunityJson(content))
				{
					CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "communityUpTime.txt", itemInfo.lastUpTime);
					CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "communityInfo.txt", content);
					bNetRetry = false;
					nNetTrycount = 0;
					return true;
				}
				else
				{
					bNetRetry = true;
					return false;
				}
			}


			@Override
			public void run()
			{
				String strWlanUrl = configManager.getCommunityWlanURL();
				String strCmwapUrl = configManager.getCommunityCmwapURL();
				MyApplication.getInstance().getResources().getString(VenusActivity.appContext.getResources().getIdentifier("netType", "string", VenusActivity.appContext.getPackageName()));
				boolean bRequestResult = false;
				boolean bIsWlan = true;
				boolean bProxy = false;
	    	String UserID = CIOCommon.readFile(MyApplication.getInstance().appAbsPath, "userId.txt");        
	    	if(UserID != null && UserID.length() != 0)
	    	{
	    		
	        	String dataURL = strWlanUrl;

	        	// The WLAN URL is kept while wifi is enabled or the APN type is 1; otherwise the
	        	// cmwap URL is used and the fetch is flagged as not WLAN.
	        	if (wifiManager.isWifiEnabled()==false && 1 != SystemConnectionManager.getInstance().GetCurrentAPNType()) 
				{
					dataURL = strCmwapUrl;
					bIsWlan = false;
				}

				// A URL containing c2 marks the fetch to use a proxy.
				if (dataURL.indexOf ("c2") != -1 || dataURL.indexOf ("c22") != -1)
				{
					bProxy = true;
				}
				
				String strParam = getMsgParam();
				if (strParam != null)
				{
					strParam = strParam + "&";
				}
				else
				{
					strParam = "";
				}

				synchronized (itemInfo)
				{
					// Clearing the icon first ensures an icon from an earlier parse is never
					// fetched again; it stays null unless this response has an icon key.
					itemInfo.iconFile = null;
					if(getCommunityContent(dataURL+"?"+strParam+"userID="+UserID, bIsWlan, bProxy) == true)
					{
						bRequestResult = true;
					}
				
					if (dataURL != null)
					{
						if (dataURL.indexOf ("c22") == -1 && dataURL.indexOf ("c2") != -1)
						{
						}
					}
					// The icon value from the response is replaced by the value
					// CNetRequest.GetNetFile returns, and that value is what the notification
					// receives.
					if (itemInfo.iconFile != null)
					{
						itemInfo.iconFile = CNetRequest
								.GetNetFile(itemInfo.iconFile, bIsWlan);
					}
					if (bRequestResult == true)
					{
						showCommunity(itemInfo);
					}
				}
			
				// Cleared on both branches so the next update can start a new community request.
				bGetCommunityNetData = false;
	    	}
	    	else
	    	{
	    		bGetCommunityNetData = false;
				Util.Trace("Venus Community userID is invaild:");
	    	}

				
			}

		};
		
		// The thread reference is kept so update can interrupt it when notifications are disabled.
		threadMonitCommunity = new Thread(null, getNetDataTask, "getNetDataTask");
		threadMonitCommunity.start();

	}
	
	Thread threadMonitNotification = null;
	void StartNotificationNetRequestThread()
	{
		Runnable getNetDataTask = new Runnable()
		{

			@Override
			public void run()
			{
				boolean bRequestResult = false;
				boolean bIsWlan = true;
				boolean bProxy = false;
				String strWlanUrl = configManager.getNotificationWlanURL();
				String netType = MyApplication.getInstance().getResources().getString(VenusActivity.appContext.getResources().getIdentifier("netType", "string", VenusActivity.appContext.getPackageName()));
				
				// The nodeID saved by the last successful fetch is sent as checkTime; with no file
				// yet it is 0.
				String lastUpTime = CIOCommon.readFile(MyApplication.getInstance().appAbsPath, "notifylastUpTime.txt");
				if("".equals(lastUpTime))
				{
					lastUpTime = "0";
				}
				// An empty configured URL falls back to the default for the netType resource
				// string, in its WLAN form here and its non-WLAN form below.
				if (strWlanUrl == null || strWlanUrl.length() == 0)
				{
					strWlanUrl = CConfigManager.getDefaultNotificationURL(netType, true);
				}

				String dataURL = strWlanUrl;

				if (wifiManager.isWifiEnabled()==false && 1 != SystemConnectionManager.getInstance().GetCurrentAPNType()) 
				{
					final String strCmwapUrl = configManager
							.getNotificationCmwapURL();
					if (strCmwapUrl == null || strCmwapUrl.length() == 0)
					{
						dataURL = CConfigManager.getDefaultNotificationURL(
								netType, false);
					} else
					{
						dataURL = strCmwapUrl;
					}
					bIsWlan = false;
				}

				if (dataURL != null)
				{
					if (dataURL.indexOf ("c2") != -1 || dataURL.indexOf ("c22") != -1)
					{
						bProxy = true;
					}
				}
				
				String strParam = getMsgParam();
				if (strParam != null)
				{
					strParam = strParam + "&";
				}
				else
				{
					strParam = "";
				}
				String enableNoti;
				if(!enableNotification())
				{
					enableNoti = "false";
				}
				else
				{
					enableNoti = "true";
				}

				synchronized (itemInfo)
				{
					itemInfo.iconFile = null;
					// Example: with msgparam a=b, stored time 0 and notifications enabled, the
					// request is URL?a=b&checkTime=0&enableNoti=true.
					if (getNotificationContent(dataURL+"?"+strParam+"checkTime="+lastUpTime+"&enableNoti="+enableNoti, bIsWlan, bProxy) == true)
					{
						bRequestResult = true;
					}

					if (itemInfo.iconFile != null)
					{
						itemInfo.iconFile = CNetRequest
								.GetNetFile(itemInfo.iconFile, bIsWlan);
					}
					if (bRequestResult == true)
					{
						showNotication(itemInfo);
					}
				}

				// Cleared after the lock is released, whether or not the fetch succeeded.
				bGetNotificationNetData = false;
			}

		};
		
		threadMonitNotification = new Thread(null, getNetDataTask, "getNetDataTask");
		threadMonitNotification.start();

	}

	
	
	
	/**
	 * Fetches and parses a pull-news response; on success it saves the nodeID to
	 * notifylastUpTime.txt and the raw body to notificationInfo.txt.
	 */
	boolean getNotificationContent(String dataURL, boolean bIsWlan, boolean bProxy)
	{
		Util.Trace("VenusNotification requst data:" + dataURL);

		String content = CNetRequest.GetNetData(dataURL, bIsWlan, bProxy);
		if(AnalyNotificationJson(content))
		{
			CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "notifylastUpTime.txt", itemInfo.lastUpTime);
			CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "notificationInfo.txt", content);
			bNetRetry = false;
			nNetTrycount = 0;
			return true;
		}
		else
		{
			bNetRetry = true;
			return false;
		}
	}

	private Date lastGetNetDateTime = null;
	private int readomNotificationIndex = 0;//离散的时间(秒)
	private boolean firstUpdate = true;
	
	/**
	 * Same daily window rule as the community check, using its own random offset, chosen once, and
	 * the pull-news begin and end hours.
	 */
	private boolean checkNotificationTime(Date curDateTime)
	{
		if(firstUpdate)
		{//用随机数保证发包离散化
			try
			{
				readomNotificationIndex = (int)(Math.random()*1800);
				Util.Trace("$$$readomNotificationIndex==="+readomNotificationIndex);
			}
			catch (Exception e)
			{
				Util.Trace("$$$readomNotificationIndex Error");
			}
			firstUpdate = false;
		}
		//notificationBeginTime，为pullnews允许更新的开始时间
		//getNotificationEndTime()，为pullnews允许更新的结束时间。
		int notificationBeginTime = configManager.getNotificationBeginTime() 	//配置data时间
				*60*60 + readomNotificationIndex; 	//随机数,精确到秒
		
		if (curDateTime.getHours()*60*60+curDateTime.getMinutes()*60+curDateTime.getSeconds() >= notificationBeginTime
				&& curDateTime.getHours() < configManager.getNotificationEndTime())
		{
			lastGetNetDateTime = curDateTime;
			CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "notificationlastRequestTime.txt", String.format("%d", lastGetNetDateTime.getTime()));
			return true;
		}
		else
		{
			return false;
		}

	}
	
	/**
	 * Pull-news gate; same steps as the community gate, using notificationlastRequestTime.txt and
	 * the pull-news request interval.
	 */
	boolean checkTime()
	{
		if (lastGetNetDateTime == null)
		{
			String strLastRequestTime = CIOCommon.readFile(MyApplication.getInstance().appAbsPath, "notificationlastRequestTime.txt");
			if(strLastRequestTime.length() == 0)
			{
				strLastRequestTime = String.format("%d", System.currentTimeMillis());
				CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "notificationlastRequestTime.txt", strLastRequestTime);
				lastGetNetDateTime = new Date(Long.parseLong(strLastRequestTime));
				return true;
			}
			else
			{
				lastGetNetDateTime = new Date(Long.parseLong(strLastRequestTime));
				return false;
			}
		}
		else
		{

			Date curDateTime = new Date(System.currentTimeMillis());
			if (curDateTime.getTime() < lastGetNetDateTime.getTime())
			{
				lastGetNetDateTime = curDateTime;
			}
			long lMinSecond = curDateTime.getTime() - lastGetNetDateTime.getTime();
			if (lMinSecond > configManager.getNotificationRequestTime())
			{
				return checkNotificationTime(curDateTime);
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Expects an object with a contents array whose first entry has pushTitle and pushContent. The
	 * title serves as ticker and title, with no icon, sound and vibrate on and hide off; any
	 * JSONException returns false and shows nothing.
	 */
	public boolean notificationPush(String jsonString)
	{
		boolean result = true;
		
		Util.Trace("notification data: " + jsonString);
		try
        {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject contentObject = jsonObject.getJSONArray("contents").getJSONObject(0);
			String title = contentObject.getString("pushTitle");
			String text = contentObject.getString("pushContent");
	        CNotificationCustom.getInstance().ShowNotificationStandardText(
                    7850,
                    title,  // 在状态栏中的提示文字
                    title,
                    "",
                    "",
                    1,
                    1, 
                    0, 
                    text, // 展开状态的下拉列表中的文字
                    "com.cmcc.mobilevideo.pullnews"); // 点击该通知能触发的广播的ACTION
        }
        catch (JSONException e)
        {
        	result = false;
        	Util.Trace("notification json exception: " + e.getMessage());
        }
        
        return result;
	}

	private boolean needProxy()
	{
		ConnectivityManager connectivity = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if(info != null && info.isAvailable()) 
        {
        	if(info.getTypeName().equals("mobile") && info.getExtraInfo().equals("cmwap"))
        	{
        		return true;
        	}
        }
        
        return false;
	}
}
