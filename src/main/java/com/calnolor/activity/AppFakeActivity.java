/*
 * Entry screen that starts two background services and turns the launching Intent's URI into a
 * start-parameter string. If the bundled content was unpacked, it passes that string to
 * VenusActivity and posts a launch message to the application's shared handler. Otherwise it shows
 * a "no_space" text and exits the process one second later. The lifecycle and key callbacks mostly
 * log and delegate to the superclass, except onResume, which hands the Intent to Util.
 */
package com.calnolor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.calnolor.video.DameonService;
import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.widgets.CWidgetsService;

public class AppFakeActivity extends Activity{
	private static String SELF = AppFakeActivity.class.getSimpleName() + " ";

	private static AppActivity instance = null;
	/**
	 * Lazily creates one shared AppActivity; synchronized so that concurrent first callers all get
	 * the same instance.
	 */
	public static synchronized AppActivity getInstance()
	{
		if(null == instance)
		{
			instance = new AppActivity();

		}
		return instance;
	}
	private String startParams = null;
	private Intent intent = null;
	private Uri data = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Util.Trace(SELF + "onCreate");
		super.onCreate(savedInstanceState);
		Intent Dameonintent = new Intent(this,DameonService.class);
		startService(Dameonintent);
		Intent intent = new Intent(this,CWidgetsService.class);
		startService(intent);
		String scheme = "";
		String host = "";
		//解析调用参数
		this.intent = this.getIntent();
		if(this.intent != null)
		{
			data = this.intent.getData();
			if(data != null)
			{
				scheme = data.getScheme();
				host = data.getHost();
				if(scheme.equals("cmvideo") && host.equals("cmvideo"))
				{
					String path = data.getPath();
					if(path != null && path.length() > 0)
					{
						startParams = path.substring(1) + ";mm";
					}
				}
				else
				{
					startParams = data.getQuery();
				}
			}
		}
		Util.Trace("scheme = "+scheme+", host = "+host+", startParams = "+startParams);
		
		if(MyApplication.bUnzipVenusFromApkSuccessful)
		{
			if(startParams !=null)
			{
				VenusActivity.getInstance().startParam= startParams;
			}
			// Message code 0 carries an ID: 17 when start parameters exist, otherwise 0.
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			if(startParams !=null)
			{
				bundle.putInt("ID",17);//跳转到具体的详情页面的ID,触发器处理
			}
			else
			{
				bundle.putInt("ID",0);
			}
			msg.setData(bundle);
			// Registers this activity with the application before the launch message is queued.
			MyApplication.getInstance().addActivity(AppFakeActivity.this);
			//向消息队列添加一个main activity启动消息
			MyApplication.applicationHandler.sendMessage(msg);
		}
		else
		{
			// The string resource is resolved by name at runtime through VenusActivity's context
			// rather than through a compiled R constant.
			final int n = VenusActivity.appContext.getResources().getIdentifier("no_space", "string",VenusActivity.appContext.getPackageName());
			Toast.makeText(MyApplication.getInstance().getApplicationContext(), n, Toast.LENGTH_LONG).show();
			onDestroy();
			// The handler is bound to the calling thread's looper, so the delayed exit runs on
			// that thread after the toast has been shown.
			Handler exitHandler = new Handler()
			{
				public void handleMessage(Message message)
				{
					switch(message.what)
					{
					case 0:
						System.exit(0);
						break;
					default:
						break;
					}
				}
			};
			//然后延时1S把整个应用退掉
			exitHandler.sendEmptyMessageDelayed(0, 1000);
		}

	}

    protected void onPause()
    {
        Util.Trace(SELF + "onPause");
        super.onPause();
    }

    protected void onResume()
    {
        Util.Trace(SELF + "onResume");
        // The current Intent is stored in Util before the application-running check, so
        // executeIntentData has data to act on.
        Util.SetIntentData(this.getIntent());
		if(!MyApplication.getInstance().getAppRunning())
		{
			Util.executeIntentData();	
		}		
        super.onResume();
    }

    protected void onDestroy()
    {
        Util.Trace(SELF + "onDestroy");
        super.onDestroy();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		Util.Trace(SELF + "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
		Util.Trace(SELF + "onKeyUp");
        return super.onKeyUp(keyCode, event);
    }  
}
