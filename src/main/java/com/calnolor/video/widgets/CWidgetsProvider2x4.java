/*
 * Runs a 2x4 home-screen widget that shows messages three at a time. The messages come from
 * widgetsData.txt, which CJsonAnalysis parses into m_msgList. Each intent handed to updata either
 * runs a click handler chosen by its action string or rebuilds the widget. A non-empty list gives
 * the data layout, filled by getNextShowData and setActionLink; an empty list gives the wait
 * layout from getWaitView. nShowIndex is the shared paging cursor: getNextShowData moves it past
 * each batch, and ClickBeforeBtn moves it back before the next redraw. Clicks go to
 * CWidgetsService as pending intents, and user choices reach the app through widgetsnotify.txt and
 * a message to the application handler.
 */
package com.calnolor.video.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.RemoteViews;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CWidgetsProvider2x4 extends AppWidgetProvider{
	/**
	 * Created lazily and returned by GetInstence; updata sends each click handler through this
	 * shared instance.
	 */
	private static CWidgetsProvider2x4 m_handle=null;
	/**
	 * Messages available for display. freshWidgetData replaces the whole list, and it stays empty
	 * until a parse yields at least one item.
	 */
	private List<CMsgElement> m_msgList=new ArrayList<CMsgElement>();
	/**
	 * Last layout built by getWaitView or getDataView, stored on the shared instance.
	 */
	RemoteViews dataView  =null;
	/**
	 * Cursor into m_msgList used only when there are four or more messages; after getNextShowData
	 * it lies between 0 and the list size.
	 */
	private int nShowIndex=0;
	/**
	 * Failure-mode flag. setWaitViewActionLink and IsWaitData set it, and while it is set
	 * IsWaitData uses its timed retry branch.
	 */
	boolean bNetfail=false;
	/**
	 * Start of the current retry window in failure mode; IsWaitData compares it with the current
	 * time.
	 */
	private Date netfailUpdata=null;

    
    public static CWidgetsProvider2x4 GetInstence(){ //单体作用是防止创建多个AppWidgetProvider
		if(null == m_handle)
			m_handle = new CWidgetsProvider2x4();
		return m_handle;
	}
    
    public boolean isDataEmpty()
    {
    	return m_msgList.size()==0;
    }
    
    /**
     * Returns true only when the caller should begin another wait or retry. In failure mode that
     * happens at most once per five minutes while the list is empty. In normal mode it happens
     * when no messages load and the data file is missing or empty. Normal mode returns false when
     * no widget of this provider is placed.
     */
    public boolean IsWaitData(Context context)
    {
    	boolean bWait=false;
    	if(bNetfail)
    	{
    		//网络异常 则每隔5分钟刷新一次
    		if(m_msgList.size()==0)
    		{
    			// The first check in failure mode only records the time, so the first true comes
    			// at least 300000 ms later.
    			if(null==netfailUpdata)
    				netfailUpdata=new Date(System.currentTimeMillis());
	    		Date curDateTime = new Date(System.currentTimeMillis());
	    		// 30*10000 is 300000 ms, which is five minutes. After a true result the stamp
	    		// moves to now, so checks at 0, 4 and 6 minutes give false, false and true.
	    		if(curDateTime.getTime()-netfailUpdata.getTime()>30*10000)
	    		{
	    			bWait=true;
	    			netfailUpdata=curDateTime;
	    		}
	    	}
    	}else
    	{
    		if(!isWidgetsExist(context))
    			return false;
    		//正常状态
    		if(m_msgList.size()==0)
    		{
    			freshWidgetData();
    			
    		}
    		//m_msgList依然为空，需要等待
    		if(m_msgList.size()==0)
    		{
    			//确认配置文件是否还存在
    			String strContent=CIOCommon.getFileContent(CWidgetsManager.GetFilePath(), "widgetsData.txt");
    			// A file with text that still gives no messages counts as a network failure. This
    			// call returns false, and later calls take the timed branch above.
    			if(strContent!=null && strContent.length()!=0)//文件还存在，则说明网络异常
    			{
    				bWait=false;
    				bNetfail=true;
    			}else //文件不存在，则正常等
    				bWait=true;
    		}
    	}
    	return bWait;
    }
    /**
     * Known click actions run their handler and return without redrawing here. A null action or
     * any other action leads to a redraw.
     */
    public void updata(Intent intent,Context context)
    {
    	
    	if(intent == null)
    		return;
    	//如果widget已经被删除，则不显示
		if(!isWidgetsExist(context))
			return;
    	
		// Stays true when messages are already loaded, so an existing list is paged rather than
		// reloaded from file.
		boolean bShowDataView=true;
    	
    	// These action strings must match the ones placed on pending intents in setActionLink and
    	// setWaitViewActionLink.
    	if(intent.getAction()!=null)
    	{
    		if(intent.getAction().equals("com.cmcc.mobilevideo.clickWaitViewText"))
    		{
    			GetInstence().ClickWaitViewText(context);
    			return;
    		}
    		if(intent.getAction().equals("com.cmcc.mobilevideo.clickSearchBtn"))
    		{
    			GetInstence().ClickSearchBtn(context);
    			return;
    		}
    		if(intent.getAction().equals("com.cmcc.mobilevideo.itemup24"))
    		{
    			GetInstence().ClickBeforeBtn(context);
    			return;
    		}
    		if(intent.getAction().equals("com.cmcc.mobilevideo.itemdown24"))
    		{
    			GetInstence().ClickNextBtn(context);
    			return;
    		}
    		if(intent.getAction().equals("com.cmcc.mobilevideo.imageItem1"))
    		{
    			GetInstence().ClickDataViewItem1(context);
    			return;
    		}
    		if(intent.getAction().equals("com.cmcc.mobilevideo.imageItem2"))
    		{
    			GetInstence().ClickDataViewItem2(context);
    			return;
    		}
    		if(intent.getAction().equals("com.cmcc.mobilevideo.imageItem3"))
    		{
    			GetInstence().ClickDataViewItem3(context);
    			return;
    		}
    	}
		
		
    	
    	// Reloads only when the list is empty. An unreadable file or one with no messages leads to
    	// the wait layout.
    	if(m_msgList.size()==0)
    	{
    		//如果读文件失败，则显示等待界面
    		if(!freshWidgetData())
    			bShowDataView=false;
    		else
    			bShowDataView=true;
    	}
		
    	updataDataView(intent,bShowDataView,context);
    }
    
	
	
	/**
	 * Reads and parses widgetsData.txt. The list and cursor change only when parsing succeeds with
	 * at least one message; on success paging restarts at the first message, and on failure the
	 * earlier list and nShowIndex stay.
	 */
	public boolean freshWidgetData()
	{ 
		String strContent=CIOCommon.getFileContent(CWidgetsManager.GetFilePath(), "widgetsData.txt");
		
		CJsonAnalysis json=new CJsonAnalysis();
		if(json.AnalyWidgetsJson(strContent))
		{
			Util.Trace("VenusWidget ReadFile success");
			if(json.getMsgList().size()==0)
				return false;
			m_msgList=json.getMsgList();
			nShowIndex=0;
			return true;
		}
		return false;
	}
	/*根据输入参数，来决策是显示数据界面还是等待界面*/
	public void updataDataView(Intent intent,boolean bShowDataView,Context context )
	{ 
			RemoteViews updataView=null;
			if(true == bShowDataView)
			{
				// The data branch reads m_msgList in getNextShowData, so it needs at least one
				// message; updata passes true only after making sure of that.
				updataView = getDataView(context);
		
					//信息元素
					CMsgElement strFirstContent=new CMsgElement();
					CMsgElement strSecondContent=new CMsgElement();
					CMsgElement strThirdContent=new CMsgElement();
					
					//获取要显示的数据
					getNextShowData(strFirstContent,strSecondContent,strThirdContent);
					// Caches each slot's content and binds the click intents before the view is
					// pushed.
					setActionLink(updataView,strFirstContent,strSecondContent,strThirdContent,context);
			}
			else
			{
				updataView = getWaitView(context);
			}
		    // Passing a ComponentName to updateAppWidget updates every placed instance of this
		    // provider at once.
		    ComponentName thisWidget = new ComponentName(context,CWidgetsProvider2x4.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.updateAppWidget(thisWidget, updataView);	
	}
	/*获取下一条/下3条要显示的数据并返回*/
	
	public void getNextShowData(CMsgElement strFirstContent,CMsgElement strSecondContent,CMsgElement strThirdContent)
	{
		// With one to three messages, the slots map straight to indexes 0 to 2 and nShowIndex
		// stays unchanged. Slots without a message keep their fresh, empty elements.
		if(m_msgList.size()==1)
		{
			strFirstContent.SetElement(m_msgList.get(0).getMsgName(), m_msgList.get(0).getMsgContent(), m_msgList.get(0).getMsgImage());
			
		}else if(m_msgList.size()==2)
		{
			strFirstContent.SetElement( m_msgList.get(0).getMsgName(),  m_msgList.get(0).getMsgContent(), m_msgList.get(0).getMsgImage());
			strSecondContent.SetElement(m_msgList.get(1).getMsgName(), m_msgList.get(1).getMsgContent(), m_msgList.get(1).getMsgImage());
		}else if(m_msgList.size()==3)
		{
			strFirstContent.SetElement( m_msgList.get(0).getMsgName(),  m_msgList.get(0).getMsgContent(),  m_msgList.get(0).getMsgImage());
			strSecondContent.SetElement(m_msgList.get(1).getMsgName(), m_msgList.get(1).getMsgContent(), m_msgList.get(1).getMsgImage());
			strThirdContent.SetElement(m_msgList.get(2).getMsgName(), m_msgList.get(2).getMsgContent(), m_msgList.get(2).getMsgImage());
		}else
		{
			//取三个数的下一批数据
			for(int i=0;i<3;i++)
			{	if(nShowIndex+1>m_msgList.size())
					nShowIndex=0;
				// The check above resets the cursor once it equals the list size, so a batch can
				// wrap past the end. With 5 messages, successive calls show 0,1,2, then 3,4,0,
				// then 1,2,3.
				if(i==0)
				{
					strFirstContent.SetElement(m_msgList.get(nShowIndex).getMsgName(), m_msgList.get(nShowIndex).getMsgContent(), m_msgList.get(nShowIndex).getMsgImage());
					nShowIndex++;
				}else if(1==i)
				{
					strSecondContent.SetElement(m_msgList.get(nShowIndex).getMsgName(), m_msgList.get(nShowIndex).getMsgContent(), m_msgList.get(nShowIndex).getMsgImage());
					nShowIndex++;
				}else if(2==i)
				{
					strThirdContent.SetElement(m_msgList.get(nShowIndex).getMsgName(), m_msgList.get(nShowIndex).getMsgContent(), m_msgList.get(nShowIndex).getMsgImage());
					nShowIndex++;
				}
			
			}
		}
		
	
	}
	
	/*判断Widget是否已经被删除*/
	public boolean isWidgetsExist(Context context)
	{
		// True when at least one widget of this provider class is placed.
		ComponentName thisWidget = new ComponentName(context,
				CWidgetsProvider2x4.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(thisWidget);
		return (appWidgetIds.length>0);
	}
	
	/*获取等待界面*/
	
	public RemoteViews getWaitView(Context context)
	{
		
		// The layout is found by name at run time through getIdentifier on
		// VenusActivity.appContext resources.
		GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_wait",
   			 "layout",VenusActivity. appContext.getPackageName()));
		// After three or more tries by the widget manager, the wait view shows the network error
		// text and also sets bNetfail.
		if(CWidgetsService.getInstence().widgetManager.getTryCount()>=3)
			setWaitViewActionLink(GetInstence().dataView,context,true);
		else
			setWaitViewActionLink(GetInstence().dataView,context,false);
		return GetInstence().dataView;
	}
	
	/*获取数据界面*/
	public RemoteViews getDataView(Context context){

		// Known user-agent prefixes choose a device-specific layout first. Only when none of them
		// matches does the widgetcfg.xml result (right or down) decide; otherwise the default
		// widgets_2x4 layout is used.
		String ver = Util.getUserAgent();
		int sdk = Util.GetSDK();
        // The config file is read and parsed on every call, even when a prefix branch wins.
        int nWidgetType=readWidgetXML();
        if(ver.startsWith("best_sonny_t982_android"))
        {
        	 GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_best_sonny",
               		 "layout",VenusActivity. appContext.getPackageName()));
        }else if(ver.startsWith("epade_a45_android"))
        {
        	GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_epade",
             		 "layout",VenusActivity. appContext.getPackageName()));
        }
        else if(ver.startsWith("iusai_us6_android"))
        {
        	GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_iusai",
 	                 "layout",VenusActivity. appContext.getPackageName()));
        }
        else if(ver.startsWith("htc_8088_android") || (sdk == 16 && ver.startsWith("unknown_android")))
	    {
	    	GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_htc8088",
	               		 "layout",VenusActivity. appContext.getPackageName()));
        }
        else if(ver.startsWith("samsung_gt-i9158p_android"))
        {
	    	GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_samsung",
	               		 "layout",VenusActivity. appContext.getPackageName()));
	    }
        else if(nWidgetType==WIDGET_RIGHT)
	    {
	    	GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_right",
	               		 "layout",VenusActivity. appContext.getPackageName()));
	    }
        else if(nWidgetType==WIDGET_DOWN)
	    {
	    	GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_down",
	               		 "layout",VenusActivity. appContext.getPackageName()));
	    }
          else
        {
        	 GetInstence().dataView = new RemoteViews(context.getPackageName(), VenusActivity.appContext.getResources().getIdentifier("widgets_2x4",
        		 "layout",VenusActivity. appContext.getPackageName()));
        	
        }
		return GetInstence().dataView;
	}
	/**
	 * Values returned by readWidgetXML; 0 means no match or no readable config.
	 */
	public static final int WIDGET_RIGHT=1;//icon居右
	public static final int WIDGET_DOWN=2;	//icon居下
	/**
	 * Scans the root's direct child elements of module/widgetcfg.xml in document order. The first
	 * element whose name attribute is a prefix of the user agent and whose type is right or down,
	 * in any case, decides the result. A matching element with another type is skipped and the
	 * scan goes on. A missing file or a parse error returns 0. For example, name "abc_" with type
	 * "Down" and user agent "abc_x1" returns 2.
	 */
	private   int readWidgetXML()    
	{
		String userAgent = Util.getUserAgent();
		String  widgets_cfg_xml_path = MyApplication.appAbsPath + "module/widgetcfg.xml"; 
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();     
		  
		Document doc = null;
		try {
			DocumentBuilder db =dbf.newDocumentBuilder();
			File f = new File(widgets_cfg_xml_path);
			if(f.exists() == false)
				return 0;
			doc = db.parse(f);	
		} catch (Exception e) {
			e.printStackTrace();
				return 0;
		}
		
		if(doc==null)
			return 0;
		
		//根据配置文件内容，生在索引树
		Element rootElement = doc.getDocumentElement();
		NodeList childNodes = rootElement.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node n = childNodes.item(j);
			// Skips text and comment nodes that lie between the elements.
			if (n instanceof Element) {
				Element child = (Element) n;
				String name = child.getAttribute("name");
				String type = child.getAttribute("type");
				if(userAgent.startsWith(name)){
						if(type.equalsIgnoreCase("right")==true)
						{
							return WIDGET_RIGHT;
						}else if(type.equalsIgnoreCase("down")==true)
						{
							return WIDGET_DOWN;
						}
				}
					
				}
		}
		return 0;	
	}
	
	/*设置等待界面事件响应*/
	public void setWaitViewActionLink(RemoteViews showView,Context context,boolean bNetFaile)
	{
		// The caller's flag becomes the shared failure state, so building the wait view with false
		// also leaves failure mode.
		bNetfail=bNetFaile;
		
		ComponentName serviceName = new ComponentName(context,CWidgetsService.class);
		//首行响应事件
		Intent fisrtline = new Intent("com.cmcc.mobilevideo.clickWaitViewText");
		fisrtline.setComponent(serviceName);
		// Every pending intent here uses request code 0. Intent matching compares the action, so
		// the different action strings keep the intents apart.
		PendingIntent pendingfirstIntent = PendingIntent.getService(context, 0, fisrtline, 0);
	 	showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("waitwidgetstitle",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingfirstIntent);
	 	showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("waitwidgetscontent",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingfirstIntent);
	 	
	 	//查询按钮
		Intent searchBtn = new Intent("com.cmcc.mobilevideo.clickSearchBtn");
		searchBtn.setComponent(serviceName);
		PendingIntent pendingsearchIntent = PendingIntent.getService(context, 0, searchBtn, 0);
	 	showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("btn_search",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingsearchIntent);
	 	
	 	// Only failure mode replaces the content text; otherwise the layout's own text stays.
	 	if(bNetFaile)
	 	{
	 		//显示网络异常
	 		String strNetError=MyApplication.getInstance().getResources().getString(VenusActivity.appContext.getResources().getIdentifier("widgets_neterror",
		   		 "string",VenusActivity. appContext.getPackageName()));
	 		showView.setTextViewText(VenusActivity.appContext.getResources().getIdentifier("waitwidgetscontent",
	 	    		 "id",VenusActivity. appContext.getPackageName()), strNetError);
	 	 
	 			
	 	}
	 	
	 	
	}

	/**
	 * Reads the content that setActionLink cached for slot 1. Empty text is only traced, and a
	 * missing file (null) asks the widget manager for fresh data. Any other text goes to the app
	 * through NotifyWidgetsClick.
	 */
	public void ClickDataViewItem1(Context context)
	{
		
		MyApplication.getInstance(); 	
		String strAction=CIOCommon.getFileContent(MyApplication.appAbsPath, "widgetsPreCacheContent2x4_1.txt");
		// "".equals runs first because it is false for null, so null reaches the next branch.
		if("".equals(strAction))
			Util.Trace("error: firstline content is empty");
		else if(strAction==null)
		{
			Util.Trace("widget trigger by click item 1");
			CWidgetsService.getInstence().widgetManager.getNetData();
		}
		else
		{
			Util.Trace(" content:"+strAction);
			NotifyWidgetsClick(strAction);
		}
	}
	/**
	 * Same flow as ClickDataViewItem1, using the slot 2 cache file.
	 */
	public void ClickDataViewItem2(Context context)
	{
		
		MyApplication.getInstance(); 	
		String strAction=CIOCommon.getFileContent(MyApplication.appAbsPath, "widgetsPreCacheContent2x4_2.txt");
		if("".equals(strAction))
			Util.Trace("error: firstline content is empty");
		else if(strAction==null)
		{
			Util.Trace("widget trigger by click item 2");
			CWidgetsService.getInstence().widgetManager.getNetData();
		}
		else
		{
			Util.Trace(" content:"+strAction);
			NotifyWidgetsClick(strAction);
		}
	}
	/**
	 * Same flow as ClickDataViewItem1, using the slot 3 cache file.
	 */
	public void ClickDataViewItem3(Context context)
	{
		
		MyApplication.getInstance(); 	
		String strAction=CIOCommon.getFileContent(MyApplication.appAbsPath, "widgetsPreCacheContent2x4_3.txt");
		if("".equals(strAction))
			Util.Trace("error: firstline content is empty");
		else if(strAction==null)
		{
			Util.Trace("widget trigger by click item 3");
			CWidgetsService.getInstence().widgetManager.getNetData();
		}
		else
		{
			Util.Trace(" content:"+strAction);
			NotifyWidgetsClick(strAction);
		}
	}
	/**
	 * Leaves the index alone: the last getNextShowData call already left nShowIndex at the next
	 * batch, so a redraw after the service starts shows the following three.
	 */
	public void ClickNextBtn(Context context)
	{
		Intent intent = new Intent(context,CWidgetsService.class);
		context.startService(intent);  
	}
	/**
	 * Moves nShowIndex back six places modulo the list size, past the batch on screen and the one
	 * before it, so the next getNextShowData shows the earlier batch. With three or fewer messages
	 * the index is unused and is reset to 0.
	 */
	public void ClickBeforeBtn(Context context)
	{
		int nPos=0;
		if(m_msgList.size()<=3)
		{
			nShowIndex=0;
		}
		else 
		{
			if(nShowIndex>=6)
				nShowIndex-=6;
			else if(nShowIndex<6)
			{
				nPos=5-nShowIndex;
				// Gives (nShowIndex - 6) mod size. For 10 messages and index 3, nPos is 2 and
				// ((10-2-1)%10+10)%10 is 7. The added size keeps a negative remainder
				// non-negative: size 4 and index 0 give (-2%4+4)%4 = 2.
				nShowIndex=((m_msgList.size()-nPos-1)%m_msgList.size()+m_msgList.size())%m_msgList.size();
			}
		}
		Intent intent = new Intent(context,CWidgetsService.class);
		context.startService(intent);  
	}
	public void ClickSearchBtn(Context context)
	{
		NotifyWidgetsClick("widgetSearch");
	}
	public void ClickWaitViewText(Context context)
	{
		if(bNetfail)
		{
			// Setting the stamp back by the five-minute window lets the next failure-mode
			// IsWaitData call find the interval already passed.
			netfailUpdata=new Date(System.currentTimeMillis()-30*10000);
		}
		
		
		NotifyWidgetsClick("widgetWait");
	}
	
	/**
	 * Posts a message whose what field is 2 to MyApplication.applicationHandler.
	 */
	public static  void startAppbyWidgets()
	{
		Message msg=new Message();
		//消息类型
		MyApplication.getInstance(); 
		msg.what = 2;

		MyApplication.getInstance();
		MyApplication.applicationHandler.sendMessage(msg);
		
		return ;
	}
	
	/**
	 * Writes the content to widgetsnotify.txt under the app path and posts the handler message
	 * only if the write succeeds; it returns true either way.
	 */
	public static boolean NotifyWidgetsClick(String content)
	{
		String szFileName = "widgetsnotify.txt";
		MyApplication.getInstance(); 
		if(CIOCommon.writeFile(
				MyApplication.appAbsPath,
				szFileName, content))
			startAppbyWidgets();
		
		return true;
	}
	/*获取图片缓存文件的Uri*/
	
	public Uri getFileUri(CMsgElement content)
	{
		File fileImage=null;
		if(content.getMsgImage()==null)
			return null;
		String strFileName=CNetRequest.GetCacheFile(content.getMsgImage());
		if(strFileName==null)
			return null;
		fileImage=new File(strFileName);
		if(fileImage.exists())
		{
			return Uri.fromFile(fileImage);
		}
		return null;
		
	}
	public void setActionLink(RemoteViews showView,CMsgElement strFirstContent,CMsgElement strSecondContent,CMsgElement strThirdContent,Context context)
	{
		// Null content skips the write, so that slot's cache file keeps whatever an earlier batch
		// stored, and the matching click handler reads that older text.
		if(strFirstContent.getMsgContent()!=null)
		{
			CIOCommon.writeFile(CWidgetsManager.GetFilePath(), "widgetsPreCacheContent2x4_1.txt",strFirstContent.getMsgContent());
		}
		if(strSecondContent.getMsgContent()!=null )
			CIOCommon.writeFile(CWidgetsManager.GetFilePath(), "widgetsPreCacheContent2x4_2.txt",strSecondContent.getMsgContent());
		if(strThirdContent.getMsgContent()!=null )
			CIOCommon.writeFile(CWidgetsManager.GetFilePath(), "widgetsPreCacheContent2x4_3.txt",strThirdContent.getMsgContent());
    
		
			
		// Each row's image and text share one pending intent aimed at CWidgetsService.
		ComponentName serviceName = new ComponentName(context,CWidgetsService.class);
		//第1行响应事件
		Intent fisrtline = new Intent("com.cmcc.mobilevideo.imageItem1");
		fisrtline.setComponent(serviceName);
		PendingIntent pendingfirstIntent = PendingIntent.getService(context, 0, fisrtline, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("imageitem1",
    		 "id",VenusActivity. appContext.getPackageName()), pendingfirstIntent);
	 
	 	
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("textitem1",
    		 "id",VenusActivity. appContext.getPackageName()), pendingfirstIntent);
		// getFileUri runs again inside the branch, so each row checks the cache file twice.
		if(getFileUri(strFirstContent)!=null)
		{
		showView.setImageViewUri(VenusActivity.appContext.getResources().getIdentifier("imageitem1",
    		 "id",VenusActivity.appContext.getPackageName()),getFileUri(strFirstContent));
		}else
		{
		showView.setImageViewResource(VenusActivity.appContext.getResources().getIdentifier("imageitem1",
	    		 "id",VenusActivity.appContext.getPackageName()),VenusActivity. appContext.getResources().getIdentifier("icon",
	    		 "drawable",VenusActivity. appContext.getPackageName())); 
				 
		}
		// A null name leaves the layout's own text in that row.
		if(strFirstContent.getMsgName()!=null)
			showView.setTextViewText(VenusActivity.appContext.getResources().getIdentifier("textitem1",
		    		 "id",VenusActivity. appContext.getPackageName()), strFirstContent.getMsgName());
			
			
		
		//第2行响应事件
		Intent secondclick = new Intent("com.cmcc.mobilevideo.imageItem2");
		secondclick.setComponent(serviceName);
		PendingIntent pendingsecondIntent = PendingIntent.getService(context, 0, secondclick, 0);
	 	showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("imageitem2",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingsecondIntent);
	 	
	 	
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("textitem2",
		    		 "id",VenusActivity. appContext.getPackageName()), pendingsecondIntent);
		
		if(getFileUri(strSecondContent)!=null){
			showView.setImageViewUri(VenusActivity.appContext.getResources().getIdentifier("imageitem2",
	    		 "id",VenusActivity. appContext.getPackageName()),getFileUri(strSecondContent));
		}else
		{
				showView.setImageViewResource(VenusActivity.appContext.getResources().getIdentifier("imageitem2",
	    		 "id",VenusActivity. appContext.getPackageName()),VenusActivity. appContext.getResources().getIdentifier("icon",
	    		 "drawable",VenusActivity. appContext.getPackageName())); 
		}
		if(strSecondContent.getMsgName()!=null)
			showView.setTextViewText(VenusActivity.appContext.getResources().getIdentifier("textitem2",
		    		 "id",VenusActivity. appContext.getPackageName()),strSecondContent.getMsgName());	

		//第3行响应事件
		Intent threeclick = new Intent("com.cmcc.mobilevideo.imageItem3");
		threeclick.setComponent(serviceName);
		PendingIntent pendingthreeIntent = PendingIntent.getService(context, 0, threeclick, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("imageitem3",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingthreeIntent);
	 	
	 	
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("textitem3",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingthreeIntent);
		if(getFileUri(strThirdContent)!=null){
					showView.setImageViewUri(VenusActivity.appContext.getResources().getIdentifier("imageitem3",
			    		 "id",VenusActivity. appContext.getPackageName()),getFileUri(strThirdContent));
		}
		else
		{
				showView.setImageViewResource(VenusActivity.appContext.getResources().getIdentifier("imageitem3",
				    		 "id",VenusActivity. appContext.getPackageName()),VenusActivity. appContext.getResources().getIdentifier("icon",
				    		 "drawable",VenusActivity. appContext.getPackageName())); 
		}
	 	if(strThirdContent.getMsgName()!=null)
			showView.setTextViewText(VenusActivity.appContext.getResources().getIdentifier("textitem3",
		    		 "id",VenusActivity. appContext.getPackageName()),strThirdContent.getMsgName()); 
			
	 	
	 	//查询按钮
		Intent searchBtn = new Intent("com.cmcc.mobilevideo.clickSearchBtn");
		searchBtn.setComponent(serviceName);
		PendingIntent pendingsearchIntent = PendingIntent.getService(context, 0, searchBtn, 0);
	 	showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("btn_search",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingsearchIntent);
	 	
	 	  
	 	//上翻钮
		Intent upBtn = new Intent("com.cmcc.mobilevideo.itemup24");
		// The up and down buttons carry the itemup24 and itemdown24 actions, which updata maps to
		// ClickBeforeBtn and ClickNextBtn.
		upBtn.setComponent(serviceName);
		PendingIntent pendingupBtnIntent = PendingIntent.getService(context, 0, upBtn, 0);
	 	showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("btn_before",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingupBtnIntent);
	 	   
	 	//下翻钮
		Intent downBtn = new Intent("com.cmcc.mobilevideo.itemdown24");
		downBtn.setComponent(serviceName);
		PendingIntent pendingdownBtnIntent = PendingIntent.getService(context, 0, downBtn, 0);
	 	showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("btn_next",
	    		 "id",VenusActivity. appContext.getPackageName()), pendingdownBtnIntent);
			
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Util.Trace("CWidgetsProvider2x4 onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Util.Trace("CWidgetsProvider2x4 onDisabled");
		// Clears failure mode on this instance when the last widget of the provider is removed.
		bNetfail=false;
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		Util.Trace("CWidgetsProvider2x4 onEnabled");
		// Starts CWidgetsService when the first widget of this provider is placed.
		Intent intent = new Intent(context,CWidgetsService.class);
		context.startService(intent);  
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Drops null intents; every other intent goes through super.onReceive, which dispatches it
		// to onUpdate, onEnabled and the other callbacks.
		if(intent == null)
			return;
		Util.Trace("CWidgetsProvider2x4 onReceive");
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Util.Trace("onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
