/*
 * Bridges script calls to a push-notification service. execute takes an action name and JSON
 * arguments, dispatches to login, start, stop or a status query, and wraps the outcome in a
 * LuaResult. One ServiceManager, built from VenusActivity.appActivity, is driven by start, stop
 * and login. A static flag records which of start or stop ran last.
 */
package com.calnolor.video.msgpush;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.msgpush.androidpn.DataProcess;
import com.calnolor.video.msgpush.androidpn.ServiceManager;

import org.json.JSONArray;
import org.json.JSONException;

public class Msgpush extends LuaContent{
	
	public ServiceManager serviceManager=null;
	/**
	 * Set to 1 by start and to 0 by stop, so it reflects the last of those calls, not whether the
	 * service is actually running.
	 */
	public static int pushProcessIsStart = 0;
	
	public int pushType=0;
	private static Msgpush instance = null;

	//判断xmpp服务是否运行
	private static final String ACTION_ISXMPPSERVICERUN = "isXmppServiceRun";

	//设置首推
	private static final String ACTION_START = "start";

	//取消首推
	private static final String ACTION_STOP = "stop";

	//单个专辑是否加入收藏
	private static final String ACTION_ISSUBSCRIBE = "isSubscribe";

	//设置username和User_pwd
	private static final String ACTION_LOGIN = "login";

	//设置GapTime
	private static final String ACTION_SETGAPTIME = "setGapTime";


	/**
	 * Creates the shared instance on the first call. Because the constructor also assigns
	 * instance, a later direct new replaces what this returns.
	 */
	public static Msgpush getInstance(){
		if(instance == null){
			instance = new Msgpush();
		}
		return instance;
	}
	
	public Msgpush(){
		instance = this;
		// VenusActivity.appActivity must already be set, since the service manager is built from
		// it.
		serviceManager = new ServiceManager(VenusActivity.appActivity);
	}
	
	void startSever(){
		serviceManager.startService(this);	
	}
	
//	{name='isXmppServiceRun',para='null'}  判断xmpp服务是否运行
//	{name='login',para=[strUserName,strPassWord]} 设置username和User_pwd
//	{name='setGapTime',para=[int]} 设置GapTime
//	{name='stop',para='null'} 首推结束
//	{name='start',para='null'} 首推启动
//	{name='isSubscribe',para=[targetnumber,context]} 单个专辑是否加入收藏
	@Override	
	public LuaResult execute(String action, JSONArray args,
			String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
		String result = "";

		// Login arguments carry a password, so they are masked in the trace.
		Util.Trace("action = "+action + ", args = " + (ACTION_LOGIN.equals(action) ? "[hidden]" : args.toString()));

		try {
			if(action.equals(ACTION_ISXMPPSERVICERUN)/*判断xmpp服务是否运行*/){

				boolean isRun = isXmppServiceRun();
				Util.Trace("Notification_xmpp Msgpush isRun= "+isRun);
				if(isRun){
					Util.Trace("Notification_xmpp Msgpush service is running");
					result = "true";
				}else {
					Util.Trace("Notification_xmpp Msgpush service is not running");
					result = "false";
				}
			}
			else if(action.equals(ACTION_ISSUBSCRIBE)/*单个专辑是否加入收藏*/){
				// Both arguments are read as strings. A missing index throws JSONException, which
				// becomes a JSON_EXCEPTION result.
				boolean isSub = DataProcess.getInstance().isSubscribe(args.getString(0), args.getString(1));

				Util.Trace("Notification_xmpp weifangtan isSub= "+isSub);
				if(isSub){
					Util.Trace("Notification_xmpp weifangtan is sub");
					result = "true";
				}else {
					Util.Trace("Notification_xmpp weifangtan is not sub");
					result = "false";
				}
			}else if(action.equals(ACTION_LOGIN)/*设置username和User_pwd*/){
				String strUserID = args.getString(0);
				String strPassword = args.getString(1);

				login(strUserID, strPassword);
			}else if(action.equals(ACTION_STOP)/*首推结束*/){
				stop();
			}else if(action.equals(ACTION_SETGAPTIME)/*设置GapTime*/){
				setGapTime(args.getInt(0));
			}else if(action.equals(ACTION_START)/*首推启动*/){
				start();
			} else {
				// Unknown action names yield INVALID_ACTION with no result text. The login, stop,
				// start and setGapTime branches reach the OK return with an empty result.
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}

			return new LuaResult(status, result);
		} catch (JSONException e) {
			return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
	}

	public void setGapTime(int nSecond){}

	private boolean isXmppServiceRun(){
		// The service is looked up by its fully qualified class name, so renaming or moving
		// NotificationService breaks this check.
		return ServiceManager.isServiceRunning(VenusActivity.appActivity, "com.calnolor.video.msgpush.androidpn.NotificationService");
	}

	private void login(String strUserID, String strPassword){
		serviceManager.setUserID(strUserID, strPassword);
	}

	private void start(){
		startSever();

		pushProcessIsStart = 1;
	}

	private void stop(){
		serviceManager.stopService();

		pushProcessIsStart = 0;
	}

}
