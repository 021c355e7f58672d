/*
 * Serves device utility actions requested from Lua and reports their results back. execute handles
 * the quick actions inline, such as storage size, audio length, the network operator code, opening
 * a URL and sending the app to the background. The date and time pickers work differently: their
 * listeners post the chosen value to m_Handler. The handler then forwards that value through
 * LuaManager.nativeAsyncRet to the callback id saved earlier by setDateOrTimeListen. That listener
 * action must therefore run before getDate or getTime, or the picked value is dropped.
 */
package com.calnolor.video.luatojava;

import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;
import com.calnolor.video.utils.DolbyUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils extends LuaContent
{ 
	//action名称
	private static final String ACTION_GetDate = "getDate";
	private static final String ACTION_GetTime = "getTime";
	private static final String ACTION_GetStorageSize = "getStorageSize";
	private static final String ACTION_SetDateOrTimeListen = "setDateOrTimeListen";
	private static final String ACTION_AppRecommend = "appRecommend";
	private static final String ACTION_AppBackground = "appBackground";	
	private static final String ACTION_GetAudioTime = "getAudioTime";	
	private static final String ACTION_getNetworkOperator = "getNetworkOperator";
	private static final String ACTION_createDolby = "createDolby";
	
	
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static Utils instance = null;
	
	//lua 回调
	public static String Utils_Loading = null;
	public static final int Imessage_id = 0x101;
		 
	/**
	 * The handler is created when the class loads, so it binds to the looper of the thread that
	 * first touches Utils.
	 */
	public static Handler m_Handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	Util.Trace("[Utils]...msg.what ==" + msg.what);
	        	int imessageid = 0;
	        	imessageid = msg.what;
	        	// 257 equals Imessage_id (0x101), the only what value the picker listeners send.
	        	// msg.obj carries the formatted date or time string.
	        	if( msg.what==257 && Utils_Loading != null )
	        	{
	        		Util.Trace("[Utils]...Utils_Loading ==" + Utils_Loading);
	        		LuaManager.getInstance().nativeAsyncRet(Utils_Loading, new LuaResult(Status.OK,String.valueOf(msg.obj)).getJSONString());
	        		
	        	}
	        	
	        }
	    };
				
	/*****************内部变量定义******************/
	public Context mContext = null;

	/**
	 * @category inherit.
	 * 
	 * constructor.
	 */
	
	public Utils(){
		// Keeps the activity as context, so VenusActivity.appActivity must be set before the first
		// getInstance.
		mContext = VenusActivity.appActivity;
	}
	public static Utils getInstance(){
		if( null == instance){
			instance = new Utils();
		}
		
		return instance;		
	}
	
	/**
	 * @category inherit.
	 * @param args 包含了接口之间传递的参数
	 * @param callbackId 执行事件的回调标识
	 * @return message.
	 */
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult luaResult = null;
		String message = "";
		Status status = Status.OK;
		Util.Trace("[Utils]..."+"action ="+action+"...callbackId=="+callbackId);
		
		
		try {
   
		    if(action.equals(ACTION_SetDateOrTimeListen))
		    {
		    	// Only stores the id. The reply for this call is an empty OK, and later picker
		    	// results reuse the stored id asynchronously.
		    	Utils_Loading = callbackId;
		    }
			else if(action.equals(ACTION_GetDate))
			{
				// getDate and getTime return before the user picks anything, so the message is
				// empty here and the value arrives later through m_Handler.
				getDate();
			}
			else if(action.equals(ACTION_GetTime))
			{
				getTime();
			}	
		    else if(action.equals(ACTION_GetStorageSize ))
		    {
		    	// args[0] is a path, args[1] the type: 0 asks for free space, anything else for
		    	// total space, both in megabytes.
		    	message += getStorageSize( args.getString(0), args.getInt(1));
		    }
		    else if(action.equals(ACTION_AppRecommend ))
		    {
		    	appRecommend( args.getString(0));
		    }
		    else if(action.equals(ACTION_AppBackground ))
		    {
		    	javaBackgroundApp();
		    }		    
		    else if(action.equals(ACTION_GetAudioTime ))
		    {
		    	// The duration in whole seconds is appended as text, with 0 on any playback error.
		    	message += getAudioTime( args.getString(0));
		    }
		    else if(action.equals(ACTION_getNetworkOperator ))
		    {
		    	message = getNetworkOperator();
		    }
		    else if(action.equals(ACTION_createDolby))
		    { 
		    	Util.Trace("createDolbyAudioProcessing");
		    	DolbyUtils.getInstance().createDolbyAudioProcessing();
		    } 
			else{
				
				return new LuaResult(Status.INVALID_ACTION);
			}
			
			luaResult = new LuaResult(status, message);
		} catch (JSONException e) {
			luaResult = new LuaResult(Status.JSON_EXCEPTION);
		} catch (ActivityNotFoundException e) {
			// A URL that no installed app can open still gives status OK, but with "-1" as the
			// message.
			luaResult = new LuaResult(status, "-1");
		}
				
		return luaResult;
	}
	
	@Override
	public boolean isSynch(String action) {
		// Reports every action as asynchronous to the Lua side.
		return false;
	}
	
	//getNetworkOperator网络类型
	private String getNetworkOperator(){
		 TelephonyManager telManager = (TelephonyManager) VenusActivity.appActivity.getSystemService(Context.TELEPHONY_SERVICE);          
		 // TelephonyManager.getNetworkOperator returns the MCC+MNC code of the registered network,
		 // which can be empty when the device is not registered.
		 String imsi = telManager.getNetworkOperator(); 	
		 return imsi;
	}
	
	//日期设置对话框
	private void getDate(){
		Util.Trace("[Utils]...getDate");
	
		// The picker starts at the current date and time.
		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA); 
		DateFormat.getDateTimeInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, monthOfYear);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				// Calendar months are zero-based, so monthOfYear 0 is reported as month 1. Fields
				// are not zero-padded, giving forms such as year-1-5.
				String d=String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth);
				final Message msg = m_Handler.obtainMessage();				
				msg.what = Imessage_id;
				msg.obj = d;
				m_Handler.sendMessage(msg);	
				Util.Trace("~~~~~~~~~~~~~~data=="+d);
				
			}
		};
		
		Context mContext = VenusActivity.appContext;
		ActivityManager am= (ActivityManager)VenusActivity.appContext.getSystemService(mContext.ACTIVITY_SERVICE);
		// Inspects only the single top task, to decide whether the app's own activity is in front.
		List<ActivityManager.RunningTaskInfo> appTask=am.getRunningTasks(1);
		//cn为当前最上层的Activity
		if(appTask.size()>0)
		{
			ComponentName cn=appTask.get(0).topActivity;
			Util.Trace("[Utils]...getDate...VenusActivity.appActivity=="+VenusActivity.appActivity);
			Util.Trace("[Utils]...getDate...cn=="+cn.getClassName());
			// The dialog is shown only when appActivity exists and the top activity's class name
			// starts with the given prefix. Otherwise nothing appears and no result is ever sent.
			if(VenusActivity.appActivity != null && cn.getClassName().startsWith("com.calnolor.activity.AppActivity")) {
				new DatePickerDialog(VenusActivity.appActivity, dateListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
	}
	
	//时间设置对话框
	private void getTime(){
		Util.Trace("[Utils]...getTime");
		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA); 
		DateFormat.getDateTimeInstance();
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				dateAndTime.set(Calendar.MINUTE, minute);
				// Minutes are not padded, so 9 hours and 5 minutes is sent as "9:5".
				String d=String.valueOf(hourOfDay)+":"+String.valueOf(minute);
				final Message msg = m_Handler.obtainMessage();				
				msg.what = Imessage_id;
				msg.obj = d;
				m_Handler.sendMessage(msg);		
			}
		};
	
		// Unlike getDate, this shows the dialog with no top-activity check, in 24-hour mode.
		new TimePickerDialog(VenusActivity.appActivity, timeListener, dateAndTime.get(Calendar.HOUR_OF_DAY), dateAndTime.get(Calendar.MINUTE), true).show();	
	}
	
	public static int getStorageSize( String path, int nNeedType )
	{
		//nNeedType 0 可用空间   其他 总空间
		File pPath = new File(path);
		// A path that does not exist reports 0 MB.
		int nSize = 0;
        if (!pPath.exists()) 
        {	
        	nSize = 0;
        }
        else
        {
        	StatFs statfs = new StatFs(pPath.getPath());
	        long blockSize = statfs.getBlockSize();
	        if( nNeedType == 0 )
	        {
		        long availableBlocks = statfs.getAvailableBlocks();
		        // Bytes are divided down to megabytes with integer division. For example,
		        // 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which becomes 4,000,000
		        // KB and then 3906 MB.
		        nSize = (int)((availableBlocks * blockSize) / 1024 / 1024);
		        Util.Trace("getStorageSize " + "path: " + path + ", " + "availablesize: " + nSize );
	        }	
	        else
	        {
		        long allBlocks = statfs.getBlockCount();
		        nSize  = (int)((allBlocks * blockSize) / 1024 / 1024);
		        Util.Trace("getStorageSize " + "path: " + path + ", " + "allsize: " + nSize);
	        }
        }  
        
        return nSize;
        
	}
	
	//推荐app
	private void appRecommend(String str) {
		Util.Trace("[Utils]...appRecommend...url=="+str);
		// Opens the URL with ACTION_VIEW, so the system picks whatever app handles that scheme.
		Uri content_url = Uri.parse( str ); 
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(content_url);
		// If no activity handles the URI, startActivity throws ActivityNotFoundException; execute
		// reports it as "-1".
		VenusActivity.appActivity.startActivity(intent);
	}

	
	//退到后台
    private void javaBackgroundApp(){
    	Util.Trace("=======javaBackgroundApp=======");  
		// Starting the home screen moves this app to the background without finishing it.
		Intent i = new Intent(Intent.ACTION_MAIN); 
		i.addCategory(Intent.CATEGORY_HOME); 
		VenusActivity.appActivity.startActivity(i);  
    }
   
    //得到音频时长
    private int getAudioTime(String mpFullname){
    	Util.Trace("mpFullname======"+ mpFullname);
    	MediaPlayer mediaPlayer = new MediaPlayer();
    	mediaPlayer.reset();
    	int seconds=0;
    	try{ 
    		mediaPlayer.setDataSource(mpFullname);
    		// prepare() runs synchronously, so this call blocks until the file is read enough to
    		// know its duration.
    		mediaPlayer.prepare ();  
    		int iLength = mediaPlayer.getDuration();
    		double exactSeconds = iLength/1000.0;
    		// Math.rint rounds halves to the even neighbour: 2500 ms gives 2.5 and then 2, while
    		// 3500 ms gives 4.
    		int roundedSeconds = (int)Math.rint(exactSeconds);
    		Util.Trace("roundedSeconds===="+roundedSeconds);
    		seconds=roundedSeconds ;
    	}catch(Exception e){
    		e.printStackTrace();
    		Util.Trace("aaaa===="+e.toString());
    	}finally{
    		// The player is released in every case, including after a failed setDataSource or
    		// prepare.
    		mediaPlayer.release();
    	}
    	Util.Trace("seconds===="+seconds);
		return seconds;
    }
}
