/*
 * Loads and holds the settings for widget and notification refreshing. InitConfigInfo records the
 * screen size, then calls initPushURL to build the default server URLs from module/widgetcfg.xml
 * under MyApplication.appAbsPath. It then feeds Item name/value pairs from a second XML file
 * through ReadConfigXml and setAttributeValue into instance fields. The default URLs live in
 * static fields, so every instance and the static getDefault*URL methods share whatever the most
 * recent initPushURL run wrote. Other fields keep their initial values until a matching key is
 * read.
 */
package com.calnolor.video.widgets;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.WindowManager;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CConfigManager
{
	/**
	 * Lower bound in ms for the widget UI refresh; nWidgetUITime starts at twice it, 8000 ms.
	 */
	private final int minFreshWidgetUITime     = 4000;
	/**
	 * One hour in ms, 1*60*60*1000 = 3600000.
	 */
	private final int minFreshWidgetContentTime= 1*60*60*1000;
	private int nWidgetUITime = minFreshWidgetUITime*2;  //个性化Widgets刷新间隔时间,单位ms, >0
	/**
	 * Default 3 hours = 10800000 ms; a WidgetNetTime item replaces it with its hour count times
	 * 3600000.
	 */
	private int nWidgetNetTime = 3*60*60*1000;  //有网情况下，请求个性化Widgets数据时间间隔，单位ms, >0
  
	
	private int nWidgetTimeAreaBegin = 0;// 个性化Widgets开始时间,>=0,<=24,以h为单位
	private int nWidgetTimeAreaEnd   = 0;// 个性化Widgets结束时间,>=0,<=24,以h为单位，没有用到
	
	
	
	private int nNotificationSound = 1;// 1表示打开声音，0表示关闭声音，默认为打开
	private int nNotificationVibrate = 1;// 1表示打开振动，0表示关闭振动，默认为打开
	private int nNotificationEnable = 0;// 是否允许通知访问网络
		
	/**
	 * Initial 30 minutes = 1800000 ms; a NotificationTime item is read as hours and scaled by
	 * 3600000, so a value of 1 gives 3600000.
	 */
	private int nNotificationTime = 30*60*1000;//单位ms
	private int nNotificationAreaBegin = 8;// 通知开始时间,>=0,<=24,以h为单位
	private int nNotificationAreaEnd   = 22;// 通知结束时间,>=0,<=24,以h为单位
	
	
	private int nCommunityBegin = 8;// 社区开始时间,>=0,<=24,以h为单位
	private int nCommunityEnd   = 22;// 社区结束时间,>=0,<=24,以h为单位
	
	
	/**
	 * Empty strings until a matching Item in the config file sets them; setAttributeValue stores
	 * the trimmed text as is.
	 */
	private String strWidgetWlanUrl        = new String();
	private String strWidgetCmwapUrl      = new String();
	private String strNotificationWlanUrl = new String();
	private String strNotificationCmwapUrl= new String();		
	
	/**
	 * Filled from the default display's metrics by InitConfigInfo; both stay 0 before that.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	//皮肤文件路径
	private String skinFile = null;
	
	//默认url，由initPushURL从widgetcfg.xml拼接
	public static String CMWAP_WidgetsJspUrl;
	public static String CMWAP_NotificationJspUrl;
	/**
	 * Unlike the WLAN and CMWAP pairs, these two are copied straight from their own keys in
	 * widgetcfg.xml rather than joined from parts.
	 */
	public static String Dingxiang_WidgetsJspUrl;
	public static String Dingxiang_NotificationJspUrl;
	public static String WLAN_WidgetsJspUrl;
	public static String WLAN_NotificationJspUrl;
    
	/**
	 * Pieces read by initPushURL: a host prefix per network type, plus path and page parts per
	 * feature, which are joined into the static URLs.
	 */
	private String strCmapHttp;
	private String strWLanHttp;
	private String strDingxiangHttp;
	private String strWidgetsUrl;
	private String strWidgetsJSP;
	private String strNotificationUrl;
	private String strNotificationJsp;
	/**
	 * Taken straight from widgetcfg.xml by initPushURL and returned by the community getters; null
	 * until then.
	 */
	private String strCommunityWlanUrl;
	private String strCommunityCmwapUrl;
	
	/**
	 * A strNetType of "0", compared ignoring case, wins over bWLan; otherwise true selects the
	 * WLAN URL and false the CMWAP one. A null strNetType throws NullPointerException, and the
	 * result is null if initPushURL has not set the chosen field.
	 */
	public static String getDefaultWidgetsURL(String strNetType, boolean bWLan)
	{
		String strUrl ="";
		if(strNetType.equalsIgnoreCase("0"))
			strUrl = Dingxiang_WidgetsJspUrl;		
		else if(bWLan)
			strUrl = WLAN_WidgetsJspUrl;
		else
			strUrl = CMWAP_WidgetsJspUrl;
		
		return strUrl;
	}
	
	/**
	 * Makes the same choice as getDefaultWidgetsURL, but over the notification URLs.
	 */
	public static String getDefaultNotificationURL(String strNetType,boolean bWLan)
	{
		String strUrl ="";
		if(strNetType.equalsIgnoreCase("0"))
			strUrl = Dingxiang_NotificationJspUrl;
		else if(bWLan)
			strUrl = WLAN_NotificationJspUrl;
		else
			strUrl = CMWAP_NotificationJspUrl;
		
		return strUrl;
	}
        	
	//获取配置的声音提示状态
	boolean getEnableNotificationSoundFlag()
	{
		// Any nonzero value counts as enabled, not only 1; the two flags below follow the same
		// rule.
		return nNotificationSound != 0;
	}
	
	// 获得是否有振动的标志
	boolean getEnableNotificationVibrateFlag()
	{
		return nNotificationVibrate != 0;
	}
	// 获得是否允许Notification访问网络的标志
	boolean getEnableNotificationFlag()
	{
		return nNotificationEnable != 0;
	}
	//获取Wifi情况下的个性化Widgets的URL
	String getWidgetsWlanURL()
	{
		return strWidgetWlanUrl;
	}
	//获取Cmwap情况下的个性化Widgets的URL
	String getWidgetCmwapURL()
	{
		return strWidgetCmwapUrl;
	}
	//获取当前屏幕的宽度
	int getScreenWidth()
	{
		return screenWidth;
	}
	//获取当前屏幕的高度
	int getScreenHeight()
	{
		return screenHeight;
	}
	//获取Wifi情况下的个性化通知的URL
	String getNotificationWlanURL()
	{
		return strNotificationWlanUrl;
	}
	//获取Cmwap情况下的个性化通知的URL
	String getNotificationCmwapURL()
	{
		return strNotificationCmwapUrl;
	}
	
	String getCommunityWlanURL()
	{
		return strCommunityWlanUrl;
	}
	//获取Cmwap情况下的社区URL
	String getCommunityCmwapURL()
	{
		return strCommunityCmwapUrl;
	}
	
	//获取请求的起始开始时间，h为单位
	int getNotificationBeginTime()
	{
		return nNotificationAreaBegin;
	}
	
	//获取请求的起始结束时间，h为单位
	int getNotificationEndTime()
	{
		return nNotificationAreaEnd;
	}
	
	
	int getCommunityBeginTime()
	{
		return nCommunityBegin;
	}
	
	//获取请求的起始结束时间，h为单位
	int getCommunityEndTime()
	{
		return nCommunityEnd;
	}
	
    /**
     * Set by a NotificationRequestTime item without scaling, unlike NotificationTime, which is
     * scaled from hours.
     */
    int getNotificationRequestTime()
    {
    	return nNotificationRequestTime;
    }
    
    
    /**
     * Initial value 3600000/3 = 1200000 ms, or 20 minutes; no key in setAttributeValue sets it.
     */
    int getCommunityRequestTime()
    {
    	return nCommunityRequestTime;
    }
    
    
    
    /**
     * Defaults are hours 9 and 21; the WidgetNetBeginTime and WidgetNetEndTime keys write
     * nWidgetTimeAreaBegin/End, not these.
     */
    int getWidgetStartTime()
    {
    	return nWidgetStartTime;
    }
    
    int getWidgetEndTime()
    {
    	return nWidgetEndTime;
    }
    
    
    
    int getWidgetRequestTime()
    {
    	return nWidgetRequestTime;
    }
    
	
	/**
	 * Order matters: the screen size is read first, then initPushURL runs even when the per-user
	 * file is missing, so the static default URLs are built either way. Returns false for a
	 * missing file, otherwise ReadConfigXml's result.
	 */
	boolean InitConfigInfo(Context service,String strFilePath,String strFileName)
	{
		//获取当前手机的分辨率信息
		DisplayMetrics dm = new DisplayMetrics();

		// "window" is the value of Context.WINDOW_SERVICE.
		WindowManager winManager = (WindowManager) service.getSystemService("window");

		winManager.getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;

		screenHeight = dm.heightPixels;
		
		initPushURL();
		
		File xmlFile = new File(strFilePath,strFileName);
		
		if (xmlFile.exists()) 
		{
			return ReadConfigXml(xmlFile);
		}
		else{
			return false;
		}		
	}
	
	
	//visit Attribute of Element ,get String value
	public String getAttributeValueString(XmlPullParser parser,String attributeName)
	{
		// Returns the value of the first attribute whose name matches ignoring case, or null when
		// none does; away from a start tag getAttributeCount is -1, so the loop is skipped and
		// null is returned.
		String strValue = null;
		int n = parser.getAttributeCount();
		for(int i = 0; i < n; ++i)
		{
 			String attrName = parser.getAttributeName(i);
	
			if(attrName.equalsIgnoreCase(attributeName))
			{
				strValue = parser.getAttributeValue(i);
				break;
			}
		}
	
		return strValue;
	}
	
		public int getAttributeValueInt(XmlPullParser parser,String attributeName)
	{
		// Same lookup, parsed with Integer.valueOf: 0 when the attribute is absent,
		// NumberFormatException when its text is not an integer.
		int nValue = 0;
		int n = parser.getAttributeCount();
		for(int i = 0; i < n; ++i)
		{
 			String attrName = parser.getAttributeName(i);
	
			if(attrName.equalsIgnoreCase(attributeName))
			{
				String strValue = parser.getAttributeValue(i); 

				nValue = Integer.valueOf(strValue);
				break;
			}
		}
	
		return nValue;
	}
	
	public void setAttributeValue(XmlPullParser parser)
	{
		// Both start empty, so a tag lacking name or value still compares safely; an empty value
		// then makes Integer.valueOf throw for numeric keys.
		String strElementName = new String();
        String strElementValue = new String();
			
		final String elementName = "name";
		final String elementValue = "value";
		
		int n = parser.getAttributeCount();
		
		// If an attribute repeats, its last occurrence wins; values are trimmed, so " 5 " parses
		// as 5.
		for(int i = 0; i < n; ++i)
		{
 			String attrName = parser.getAttributeName(i);
	
			if(attrName.equalsIgnoreCase(elementName))
			{
				strElementName = parser.getAttributeValue(i);
		        strElementName = strElementName.trim();
			}
			else if(attrName.equalsIgnoreCase(elementValue))
			{
				strElementValue = parser.getAttributeValue(i);
		        strElementValue = strElementValue.trim();
			}
		}
		
		
		
		// Keys match ignoring case and unknown names are ignored; since ReadConfigXml calls this
		// once per Item in document order, a repeated key keeps its last value.
		if(strElementName.equalsIgnoreCase("WidgetUITime"))
		{
			nWidgetUITime = Integer.valueOf(strElementValue);
		}
		
		else if(strElementName.equalsIgnoreCase("WidgetNetTime"))
		{
			nWidgetNetTime = Integer.valueOf(strElementValue);
			// The config gives hours, so 3 becomes 10800000 ms; int arithmetic wraps for values
			// above 596.
			nWidgetNetTime *= 1*60*60*1000;			
		}
		
		else if(strElementName.equalsIgnoreCase("WidgetNetBeginTime"))
		{
			nWidgetTimeAreaBegin = Integer.valueOf(strElementValue);
		}
		
		else if(strElementName.equalsIgnoreCase("WidgetNetEndTime"))
		{
			nWidgetTimeAreaEnd = Integer.valueOf(strElementValue);
		}
		else if(strElementName.equalsIgnoreCase("nNotificationEnable"))
		{
			nNotificationEnable = Integer.valueOf(strElementValue);
		}
		else if(strElementName.equalsIgnoreCase("NotificationTime"))
		{
			// Also read as hours and scaled, so 1 gives 3600000 ms, though the initial value is
			// half an hour.
			nNotificationTime = Integer.valueOf(strElementValue);
			nNotificationTime *= 1*60*60*1000;		//单位ms
		}
		else if(strElementName.equalsIgnoreCase("NotificationNetBeginTime"))
		{
			nNotificationAreaBegin = Integer.valueOf(strElementValue);
		}
		else if(strElementName.equalsIgnoreCase("NotificationNetEndTime"))
		{
			nNotificationAreaEnd = Integer.valueOf(strElementValue);
		}
		else if(strElementName.equalsIgnoreCase("WidgetWlanUrl"))
		{
			strWidgetWlanUrl = strElementValue;
		}
		else if(strElementName.equalsIgnoreCase("WidgetCmwapUrl"))
		{
			strWidgetCmwapUrl = strElementValue;
		}
		else if(strElementName.equalsIgnoreCase("NotificationWlanUrl"))
		{
			strNotificationWlanUrl = strElementValue;
		}
		else if(strElementName.equalsIgnoreCase("NotificationCmwapUrl"))
		{
			strNotificationCmwapUrl = strElementValue;
		}
		else if(strElementName.equalsIgnoreCase("NotificationEnableSound"))
		{
			nNotificationSound = Integer.valueOf(strElementValue);
		}
		else if(strElementName.equalsIgnoreCase("NotificationEnableVibrate"))
		{
			nNotificationVibrate = Integer.valueOf(strElementValue);
		}
		else if (strElementName.equalsIgnoreCase("NotificationRequestTime")) 
		{
			nNotificationRequestTime = Integer.valueOf(strElementValue);
		}

	}
	
	public boolean ReadConfigXml(File xmlFile)
	{
		boolean flag = false;
		
		XmlPullParser xmlPullParser = Xml.newPullParser();
		BufferedReader bf = null;
		
		try
		{
			bf = new BufferedReader(new FileReader(xmlFile));
			
			xmlPullParser.setInput(bf);
			
			// Pull loop: each event is examined, then next() advances until END_DOCUMENT; only
			// start tags named Item, ignoring case, change state.
			int eventType = xmlPullParser.getEventType();
			
			while(eventType != xmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
					case XmlPullParser.END_TAG:
					
						break;
					
					case XmlPullParser.START_TAG:
					
							if ("Item".equalsIgnoreCase(xmlPullParser.getName())) 
							{
								setAttributeValue(xmlPullParser);
							} 
					
						break;
					case XmlPullParser.TEXT:
					default:
						break;
				}
				
				// flag turns true once any event is handled, and an exception resets it, so true
				// means the whole document was read without parser or I/O errors.
				// NumberFormatException from setAttributeValue is not caught here and reaches the
				// caller, with earlier Items already applied.
				flag = true;
				eventType = xmlPullParser.next();
			}
		}
		catch(XmlPullParserException parser)
		{
			flag = false;
		}		
		catch(IOException ioex)
		{
			flag = false;
		}
		finally
		{
			// A close failure is ignored and does not change the result.
			if (bf != null)
			{
				try
				{
					bf.close();
				}
				catch(IOException closeEx)
				{
				}
			}
		}
		return flag;
	}
	
	/**
	 * Bare file names with no directory part, kept as shared constants.
	 */
	public static final String widgetsDataFile       = "widgetsData.txt";
	
	public static final String FILE_NAME_WIDGETS     = "widgetsnotify.txt";
	public static final String FILE_NAME_NOTIFICATION= "notificationInfo.txt";
	public static final String FILE_NAME_COMMUNITY   = "communityInfo.txt";
	
	public static final String FILE_Community_Time   = "communityUpTime.txt";	//返回给UI的社区更新时间
	public static final String FILE_Community_USERID   = "userId.txt";
	public static final String FILE_NOTIFICATION_Time= "notifylastUpTime.txt";
	public static final String FILE_WIDGET_ONE       = "widgetsPreCacheContent2x4_1.txt";
	public static final String FILE_WIDGET_TWO       = "widgetsPreCacheContent2x4_2.txt";
	public static final String FILE_WIDGET_THREE     = "widgetsPreCacheContent2x4_3.txt";
	
	public static final String FILE_WIDGET_PRECACHE1x4   = "widgetsPreCacheContent1x4.txt";
	public static final String FILE_WIDGET_CURRENTCACHE1x4 = "widgetsCurrentCacheContent1x4.txt";
	
	public static final String FILE_WIDGET_PRECACHE1x5   = "widgetsPreCacheContent1x5.txt";
	public static final String FILE_WIDGET_CURRENTCACHE1x5 = "widgetsCurrentCacheContent1x5.txt";
	
	public static final String FILE_COMMUNITY_Request_Time     = "communityRequestTime.txt";
	public static final String FILE_NOTIFICATION_Request_Time  = "notificationlastRequestTime.txt";
	public static final String FILE_Widgets_Request_Time       = "widgetslastRequestTime.txt";
	
	/**
	 * Package-private defaults: 1800000 ms between notification fetches and 30-minute widget
	 * updates; of these, only nNotificationRequestTime can be overridden by setAttributeValue.
	 */
	int nNotificationRequestTime = 30*60*1000;//单位ms，从服务器获取数据的间隔	
	int nCommunityRequestTime = 1*60*60*1000/3;//单位ms，从服务器获取数据的间隔
	int nWidgetStartTime = 9;
	int nWidgetEndTime = 21;
	int nWidgetRequestTime = 30*60*1000;// 个性化Widgets 30分钟更新一次
	
	public void initPushURL() {

		// The path is plain concatenation, so appAbsPath must end with a separator.
		String filename = MyApplication.appAbsPath + "module/widgetcfg.xml";

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DocumentBuilder builder = null;

		Document doc = null;

		try {

			builder = factory.newDocumentBuilder();

			 File file = new File(filename);

			 // A missing file returns early and leaves every URL field, static ones included, as
			 // it was.
			 if (!file.exists())
			 {
				 Util.Trace("initPushURL: widgetcfg.xml is not exist");
				return;
			 }
			 
			doc = builder.parse(file);

		} catch (Exception e) {

			// Parse or setup errors are only printed; doc stays null, and the method returns below
			// without changing any URL.
			e.printStackTrace();

		}

		if (doc == null)
			return;

		Element rootEl = doc.getDocumentElement();

		// Only direct element children of the root are read; text and comment nodes fail the
		// instanceof check, and nested elements are not visited.
		NodeList list = rootEl.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {

			Node item = list.item(i);

			if (item instanceof Element) {
				
				Element itemname = (Element) item;

				// getAttribute returns an empty string for a missing attribute, so name is never
				// null and such elements match no key.
				String name = itemname.getAttribute("name");

				String value = itemname.getAttribute("value");

				if (name.equalsIgnoreCase("strCmapHttp"))
					strCmapHttp = value;
				else if (name.equalsIgnoreCase("strWLanHttp"))
					strWLanHttp = value;
				else if (name.equalsIgnoreCase("strDingxiangHttp"))
					strDingxiangHttp = value;
				else if (name.equalsIgnoreCase("strWidgetsUrl"))
					strWidgetsUrl = value;
				else if (name.equalsIgnoreCase("strWidgetsJSP"))
					strWidgetsJSP = value;
				else if (name.equalsIgnoreCase("strNotificationUrl"))
					strNotificationUrl = value;
				else if (name.equalsIgnoreCase("strNotificationJsp"))
					strNotificationJsp = value;
				else if (name.equalsIgnoreCase("Dingxiang_WidgetsJspUrl"))
					Dingxiang_WidgetsJspUrl = value;
				else if (name.equalsIgnoreCase("Dingxiang_NotificationJspUrl"))
					Dingxiang_NotificationJspUrl = value;
				else if (name.equalsIgnoreCase("strCommunityWlanUrl"))
					strCommunityWlanUrl = value;
				else if (name.equalsIgnoreCase("strCommunityCmwapUrl"))
					strCommunityCmwapUrl = value;
				
				Util.Trace("initPushURL: name = " + name + ", value = " + value);

			}

		}
		
		// Each URL is host + path + page; with strCmapHttp "h/", strWidgetsUrl "w/" and
		// strWidgetsJSP "a.jsp" it is "h/w/a.jsp". A part absent from the file stays null, and
		// string concatenation then inserts the text "null".
		CMWAP_WidgetsJspUrl = strCmapHttp + strWidgetsUrl + strWidgetsJSP;
		WLAN_WidgetsJspUrl = strWLanHttp + strWidgetsUrl + strWidgetsJSP;
		CMWAP_NotificationJspUrl = strCmapHttp + strNotificationUrl + strNotificationJsp;
		WLAN_NotificationJspUrl = strWLanHttp + strNotificationUrl + strNotificationJsp;
	}
}
