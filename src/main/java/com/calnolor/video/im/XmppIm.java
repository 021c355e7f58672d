/*
 * Bridges string-named actions from the Lua layer to instant-messaging calls. execute matches the
 * action name and forwards arguments taken from the JSON array. Login, start and stop go to a
 * ServiceManager created in the constructor. Connect and disconnect go to an ImService that the
 * service assigns itself. Chat creation and sending go to an XmppManager that this object owns.
 * Each call returns a LuaResult at once, because isSynch answers true.
 */
package com.calnolor.video.im;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;
import com.calnolor.video.msgpush.androidpn.ImService;
import com.calnolor.video.msgpush.androidpn.ServiceManager;
import com.calnolor.video.msgpush.androidpn.XmppManager;

import org.json.JSONArray;
import org.json.JSONException;

public class XmppIm extends LuaContent 
{
	//action名称	
	private static final String ACTION_LOGIN = "login";			
	private static final String ACTION_START = "start";	
	private static final String ACTION_STOP = "stop";	
	private static final String ACTION_SETGAPTIME = "setGapTime";	
	private static final String ACTION_CONNECT = "connect";	
	private static final String ACTION_DISCONNECT = "disconnect";
	
	private static final String ACTION_CREATECHAT = "createChat";
	private static final String ACTION_SENDMESSAGE = "sendMessager";
	private static final String ACTION_SETPRESENCE = "setPresence";
	
	/**
	 * Shared static reference, also overwritten by the constructor, so a direct new XmppIm()
	 * replaces the object that getInstance later returns.
	 */
	private static XmppIm instance = null;
	public ServiceManager serviceManager = null;
	public ImService nitificationService= null;
	public XmppManager xmppmanager = new XmppManager();
	public int pushType = 0;
	
	
	public XmppIm(){
		instance = this;

		// VenusActivity.appActivity must already be set when this object is built, because the
		// service manager is bound to that activity here.
		serviceManager = new ServiceManager(VenusActivity.appActivity);
	}
		
	/**
	 * Creates the object lazily on the first call and hands back the same one after that.
	 */
	public static XmppIm getInstance(){
		if( null == instance){
			instance = new XmppIm();
		}
		
		return instance;		
	}

	
	void startSever() {
		// Passes this bridge to startService along with the start request.
		serviceManager.startService(this);
	}
	

	/**
	 * Every action is treated as synchronous, so execute's return value is the whole answer to
	 * Lua.
	 */
	@Override
	public boolean isSynch(String action) {
		return true;
	}

	
	/**
	 * @category inherit.
	 * @param args 包含了接口之间传递的参数
	 * @param callbackId 执行事件的回调标识
	 * @return message.
	 */
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {		
		// The message stays empty for every action except sendMessager.
		String message = "";
		Status status = Status.OK;
		Util.Trace("action = " + action + ", args = "+args.toString());
		
		try {

			 if(action.equals(ACTION_LOGIN))
			    {
				// args[0] is the user name and args[1] the password. A missing entry makes
				// getString throw JSONException, which ends up as JSON_EXCEPTION.
				login(args.getString(0), args.getString(1));
			    }
			 else if( action.equals(ACTION_STOP))
			   {
				this.stop();
			   }
			 else if( action.equals(ACTION_SETGAPTIME))
			   {
				setGapTime( args.getInt(0));
			   }
			 else if( action.equals(ACTION_START))
			   {
				this.start();
			   }
			 else if( action.equals(ACTION_CONNECT))
			   {
				connect();
			   }
			 else if( action.equals(ACTION_DISCONNECT))
			 {
				  disconnect();
			 }
			 else if( action.equals(ACTION_CREATECHAT))
			   {
				Util.Trace("XmppIm createChat args.getString(0)= " + args.getString(0) );
				createChat(args.getString(0));
			   }
			 else if( action.equals(ACTION_SENDMESSAGE))
			 {
				 // The send result is appended as text, so Lua receives "true" or "false" in the
				 // message.
				 boolean ret = sendMessager( args.getString(0), args.getString(1) );
				 message += ret;
			 }			 
			 else if( action.equals(ACTION_SETPRESENCE))
			 {
				 // 接受该动作，但不做处理
			 }
			 else{
				 
				 // An unknown action name returns INVALID_ACTION without touching any service.
				 return new LuaResult(Status.INVALID_ACTION);
			 }
			return new LuaResult(status, message);
		} 
		catch (JSONException e) {
			// Any missing or mistyped argument in any branch lands here.
			return new LuaResult(Status.JSON_EXCEPTION);
		}
		
	}
	

	
	private void login(String username, String userpassword) {
		Util.Trace("private void login username = " + username);
		// Only hands the credentials to the service manager; nothing in this method opens a
		// connection.
		serviceManager.setUserIDIm(username, userpassword);
	}

	private void start() {
		this.startSever();
	}
	
	private void stop() {
		serviceManager.stopService();
	}
	
	public void setGapTime(int nSecond) {
	}

	/**
	 * nitificationService is the IM service, which sets itself here when it is created.
	 */
	public void connect() {
		 // nitificationService must already have been assigned by the service, or this call throws
		 // NullPointerException.
		 nitificationService.StartConnectIm();
	}

	public void disconnect() {
		 nitificationService.stopConnect();
		}
	
	public void createChat(String user) {
		Util.Trace("XmppIm createChat= "+user);
		xmppmanager.XmppCreateChat(user);
		}
	
	
	//发送消息
	public boolean sendMessager(String BodyMsg, String SubjectMsg) {
		Util.Trace("XmppIm sendMessager BodyMsg= "+BodyMsg+"  SubjectMsg=  "+SubjectMsg);
		return xmppmanager.XmppSendMessage(BodyMsg, SubjectMsg);
	}
	

}
