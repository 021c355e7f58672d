/*
 * Bridges Lua-side string actions to DLNA/UPnP control: execute matches each action name to a call
 * on DeviceListManager or PlaybackCommand and returns a LuaResult right away. upnp_Init binds two
 * local services, and their connection callbacks hand the service objects to the SystemManager
 * singleton; the upnp service callback also calls DeviceListManager.newInstance. upnp_UnInit
 * undoes this by unbinding both services, destroying SystemManager and clearing the
 * DeviceListManager field. Device indexes, URLs, seek times and volumes are read from the JSON
 * args array, and only the device count, friendly name and IP actions put a value into the result
 * string.
 */
package com.calnolor.video.upnp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.upnp.core.DeviceListManager;
import com.calnolor.video.upnp.core.PlaybackCommand;
import com.calnolor.video.upnp.core.SystemManager;
import com.calnolor.video.upnp.service.BeyondUpnpService;
import com.calnolor.video.upnp.service.SystemService;

import org.json.JSONArray;
import org.json.JSONException;

public class upnpControl extends LuaContent
{
	/**
	 * Action names that execute compares with String.equals, so a Lua caller must send exactly
	 * these case-sensitive strings.
	 */
	private static final String ACTION_INIT = "upnp_Init";		//初始化控件	
	private static final String ACTION_UNINIT = "upnp_UnInit";	//反初始化
	private static final String ACTION_GETDEVICECOUNT = "getDeviceCount";	//获取设备数量
	private static final String ACTION_GETDEVICEFRIENDNAME = "getDeviceFriendName";//获取设备的友好名字
	private static final String ACTION_PAIR = "pair";		//配对设备
	private static final String ACTION_SETURL = "setUrl";	//设置播放url
	private static final String ACTION_PLAY = "play";		//播放
	private static final String ACTION_STOP = "stop";		//停止
	private static final String ACTION_PAUSE = "pause";		//暂停
	private static final String ACTION_SEEK = "seek";		//seek
	private static final String ACTION_GETPOSITIONINFO = "getPositionInfo";//获取当前播放位置
	private static final String ACTION_GETVOLUME = "getVolume";				//获取当前音量
	private static final String ACTION_SETVOLUME = "setVolume";//设置音量
	private static final String ACTION_GETTRANSPORTINFO = "getTransportInfo"; //获取当前播放状态
	private static final String ACTION_GETFILETIMELEN = "getFileTimeLen"; //获取视频总时长
	private static final String ACTION_REFRESHDEVICELIST = "refreshDeviceList"; //刷新dlna设备列表
	private static final String ACTION_GETDEVICEIP = "getDeviceIp"; //获取设备IP
	
	/**
	 * getInstance creates an object only when none exists, but the public constructor also
	 * overwrites this field, so getInstance returns the most recently constructed object.
	 */
	private static upnpControl instance = null;
	public static upnpControl getInstance()
	{
		if(instance == null)
		{
			instance = new upnpControl();
		}
		return instance;
	}
	public upnpControl()
	{
		super();
		instance = this;
	}
	
	/**
	 * Binding is asynchronous and uses BIND_AUTO_CREATE, so each service is created if it is not
	 * already running; SystemManager receives the services only when onServiceConnected runs
	 * later.
	 */
	public void upnp_Init()
	{
		Util.Trace("alexdoe upnp_Init");
        Intent upnpServiceIntent = new Intent(VenusActivity.appContext, BeyondUpnpService.class);
        MyApplication.getInstance().bindService(upnpServiceIntent, mUpnpServiceConnection, Context.BIND_AUTO_CREATE);
        Intent systemServiceIntent = new Intent(VenusActivity.appContext, SystemService.class);
        MyApplication.getInstance().bindService(systemServiceIntent, mSystemServiceConnection, Context.BIND_AUTO_CREATE);
		
	}	
	
	/**
	 * Each unbindService has its own try block, so if one throws (for example when nothing is
	 * bound), the other unbind, destroy and the DeviceListManager reset still run.
	 */
	public void upnp_UnInit()
	{
		Util.Trace("alexdoe upnp_UnInit");
		try
		{
			MyApplication.getInstance().unbindService(mUpnpServiceConnection);
		}
		catch (Exception e)
		{
			//ignore exception
		}
		try
		{
			MyApplication.getInstance().unbindService(mSystemServiceConnection);
		}
		catch (Exception e)
		{
			//ignore exception
		}
		try
		{
			SystemManager.getInstance().destroy();
			DeviceListManager.instance = null;
		}
		catch (Exception e) 
		{
			//ignore exception
		}
	}
	
	/**
	 * The cast to LocalBinder works only when the binder comes from a service in the same process;
	 * the service is stored in SystemManager before DeviceListManager.newInstance runs.
	 */
	private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            BeyondUpnpService.LocalBinder binder = (BeyondUpnpService.LocalBinder) service;
            BeyondUpnpService upnpService = binder.getService();
            SystemManager systemManager = SystemManager.getInstance();
            systemManager.setUpnpService(upnpService);
            DeviceListManager.newInstance();
        }

        public void onServiceDisconnected(ComponentName className) {
            // A disconnect only clears the upnp service reference and leaves the DeviceListManager
            // in place.
            SystemManager.getInstance().setUpnpService(null);
        }
    };

    /**
     * Hands the bound SystemService to SystemManager.
     */
    private ServiceConnection mSystemServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
        	SystemService.LocalBinder systemServiceBinder = (SystemService.LocalBinder) service;
        	SystemService systemService = systemServiceBinder.getService();
            SystemManager systemManager = SystemManager.getInstance();
            systemManager.setSystemService(systemService);
        }

        public void onServiceDisconnected(ComponentName className) {
        	// Clearing the reference keeps SystemManager from holding a SystemService whose
        	// connection has been lost.
        	SystemManager.getInstance().setSystemService(null);
        }
    };
	
	@Override
	public boolean isSynch(String action) {
		return true;
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		// These defaults stay as they are unless a branch sets result, so most actions return OK
		// with an empty string.
		LuaResult.Status status = LuaResult.Status.OK;
        String result = "";
        Util.Trace("upnpControl action = "+action+", args = "+args.toString());
        try {
            if(action.equals(ACTION_INIT)) {
            	 upnp_Init();
            }
            else if(action.equals(ACTION_UNINIT)) {
            	// stopScan runs on the current manager before upnp_UnInit nulls
            	// DeviceListManager.instance, so scanning stops before the reference is dropped.
            	DeviceListManager.newInstance().stopScan();
            	upnp_UnInit();
            }
            else if(action.equals(ACTION_GETDEVICECOUNT)) {
            	Util.Trace("alexdoe getdevicecount");
            	result = "" + DeviceListManager.newInstance().getDeviceCount();
            }
            else if(action.equals(ACTION_GETDEVICEFRIENDNAME)) {
            	Util.Trace("alexdoe getdevicefriendname");
            	// getInt throws JSONException when args is empty or the first element is not
            	// numeric, and the catch below turns that into JSON_EXCEPTION. For example, args
            	// [2] selects device index 2.
            	int deviceno = args.getInt(0);
            	result = DeviceListManager.newInstance().getDeviceFriendName(deviceno);
            }
            else if(action.equals(ACTION_PAIR)) {
            	Util.Trace("alexdoe pair");
            	int deviceno = args.getInt(0);
            	// The device is selected first, and scanning stops only after that.
            	DeviceListManager.newInstance().setSelectedDevice(deviceno);
            	DeviceListManager.newInstance().stopScan();
            }
            else if(action.equals(ACTION_SETURL)) {
            	Util.Trace("alexdoe setUrl");
            	String URL = args.getString(0);
            	// Two string arguments are required, the URL and its metadata; a one-element args
            	// array throws at getString(1), so playNewItem is never called.
            	String URLMeta = args.getString(1);
            	PlaybackCommand.playNewItem(URL, URLMeta);
            }
            else if(action.equals(ACTION_PLAY)) {
            	Util.Trace("alexdoe play");
            	PlaybackCommand.play();            
            }
            else if(action.equals(ACTION_STOP)) {
            	Util.Trace("alexdoe stop");
            	PlaybackCommand.stop();
            }
            else if(action.equals(ACTION_PAUSE)) {
            	Util.Trace("alexdoe pause");
            	PlaybackCommand.pause();
            }
            else if(action.equals(ACTION_SEEK)) {
            	Util.Trace("alexdoe seek");
            	String reltime = args.getString(0);
            	PlaybackCommand.seek(reltime);
            }
            else if(action.equals(ACTION_GETPOSITIONINFO)) {
            	Util.Trace("alexdoe getpositioninfo");
            	// Whatever this query produces is not put into result here, so the returned
            	// LuaResult carries an empty string.
            	PlaybackCommand.getPositionInfo();
            }
            else if(action.equals(ACTION_GETVOLUME)) {
            	Util.Trace("alexdoe getvolume");
            	PlaybackCommand.getVolume();
            }
            else if(action.equals(ACTION_SETVOLUME)) {
            	Util.Trace("alexdoe setvolume");
            	// Here args [30] passes 30 to setVolume without any range check.
            	int desiredvol = args.getInt(0);
            	PlaybackCommand.setVolume(desiredvol);
            }
            else if(action.equals(ACTION_GETTRANSPORTINFO)) {
            	Util.Trace("alexdoe gettransportinfo");
            	PlaybackCommand.getTransportInfo();
            }
            else if(action.equals(ACTION_GETFILETIMELEN)) {
            	Util.Trace("alexdoe getfiletimelen");        	
            	PlaybackCommand.getMediaInfo();
            }
            else if(action.equals(ACTION_REFRESHDEVICELIST)) {
            	Util.Trace("alexdoe refreshdevicelist");
            	DeviceListManager.newInstance().refreshDeviceList();
            }
            else if(action.equals(ACTION_GETDEVICEIP)) {
            	Util.Trace("alexdoe getDeviceIp");
            	int deviceno = args.getInt(0);
            	result = DeviceListManager.newInstance().getDeviceIp(deviceno);
            }
            else 
            {
                // Unknown action names return INVALID_ACTION with no result string.
                return new LuaResult(LuaResult.Status.INVALID_ACTION);
            }
            return new LuaResult(status, result);
        } catch(JSONException e){
            return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
        }
	}
}
