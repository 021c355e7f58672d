/*
 * Shows a video player as a floating overlay window above other apps, run from a Service. onCreate
 * builds the window once: a RelativeLayout holding a MediaView, a centered pause/play button, a
 * bottom-right close button and a title strip, added to the WindowManager at the screen's
 * top-left. Window state lives in static fields so the static moveWindow and setWindowSize can
 * move or resize it, but only after onCreate has run. One-finger drags on the root view go through
 * WindowTouchListenter and move the window, each release asks the Handler to show the buttons, and
 * the Handler hides them three seconds later.
 */
package com.calnolor.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.video.MediaView;
import com.calnolor.video.VenusActivity;

/**
 * Service that puts a floating overlay (not focusable) over other apps, holding a
 * MediaView with pause/play and close buttons. The window can be dragged with one finger.
 */
public class MyFloatViewActivity extends Service implements  OnTouchListener
{

	/**
	 * Message codes for m_Handler; showing the buttons also schedules the hide message.
	 */
	public static final int HM_SHOW_CONTROL_BT					= 1;
	public static final int HM_HIDE_CONTROL_BT					= 2;
	
	/**
	 * Static so the static methods can reach the window; they are null until createView runs, so
	 * moveWindow or setWindowSize called earlier would fail.
	 */
	private static WindowManager m_wm							= null;
	private static LayoutParams  m_wmParams						= null;
	private static RelativeLayout m_RootView					= null;
	/**
	 * Last values given to setWindowSize, kept even while the window is not shown.
	 */
	private static int				m_Window_T					= 0;
	private static int				m_Window_L					= 0;
	private static int				m_Window_W					= 0;
	private static int				m_Window_H					= 0;
	/**
	 * True from the moment createView adds the root view until onDestroy, and gates setWindowSize
	 * so it never updates a view that is not attached.
	 */
	private static boolean			m_bShow						= false;
	
	protected String 			TAG								= "ZoomListenter";
	private  MediaView			m_MediaView						= null;
	private  ImageButton		m_Bt_Return						= null;
	/**
	 * IDs given to the two buttons with setId.
	 */
	public 	 int				m_Bt_Return_ID					= 100;
	private  ImageButton		m_Bt_Pause_Play					= null;
	public 	 int				m_Bt_Pause_Play_ID				= 101;
	
	private  TextView 			m_TV_name						= null;
	
	/**
	 * Assumes playback is running when the window opens, matching the pause icon set in
	 * createView.
	 */
	public 	 boolean			isPlaying							= true;

	
	String 						m_title							= "";
	private WindowTouchListenter m_WindowTouchListenter			= null;

	@Override
	public void onCreate() 
	{
		
		super.onCreate();

		m_MediaView = new MediaView(this);
		
		createView();
		
	}
	/**
	 * A tap at t=0 shows both buttons and queues a hide at t=3s; a second tap at t=2s removes that
	 * hide and queues a new one at t=5s, so the buttons stay up while the user keeps touching.
	 */
	public  Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case HM_SHOW_CONTROL_BT:
			{
				 m_Bt_Return.setVisibility(View.VISIBLE);
				 m_Bt_Pause_Play.setVisibility(View.VISIBLE);
				 removeMessages(HM_HIDE_CONTROL_BT);
				 sendEmptyMessageDelayed(HM_HIDE_CONTROL_BT, 3000);
			}
			break;
			case HM_HIDE_CONTROL_BT:
			{
				 m_Bt_Return.setVisibility(View.INVISIBLE);
				 m_Bt_Pause_Play.setVisibility(View.INVISIBLE);
			}
			break;
			default:
				break;
			}
		}
	};
	private void createView()
	{
		
		// Records with a synchronous commit that the floating window has been opened.
		SharedPreferences shared = this.getSharedPreferences("float_flag", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = shared.edit(); 
		editor.putInt("float", 1); 
		editor.commit(); 
		// 获取WindowManager
		m_wm = (WindowManager)getApplicationContext().getSystemService("window");
		//设置LayoutParams(全局变量）相关参数 

		m_wmParams = new WindowManager.LayoutParams(); 

		// 设置window type 
		m_wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
		// 设置Window flag 
		m_wmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		// FLAG_NOT_FOCUSABLE keeps key input going to the app behind, and the LEFT|TOP gravity
		// makes x and y plain pixel offsets from the top-left corner, which moveWindow relies on.
		m_wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// 以屏幕左上角为原点，设置x、y初始值 
		m_wmParams.x = 0; 
		m_wmParams.y = 0; 

		// 设置悬浮窗口长宽数据   
		
		m_wmParams.width = VenusActivity.screenWidth;
		// Height is three quarters of the width, e.g. a width of 1080 gives 810.
		m_wmParams.height = VenusActivity.screenWidth*3/4;
		
		m_wmParams.format = PixelFormat.RGBA_8888; 


		m_RootView = new RelativeLayout(this);

		m_RootView.addView(m_MediaView);
		m_MediaView.setZOrderMediaOverlay(false);
		m_Bt_Pause_Play = new ImageButton(this);
		// The drawable is looked up by name at run time; the same lookup is repeated in pause_play
		// when the icon changes.
		m_Bt_Pause_Play.setImageResource(VenusActivity.appContext.getResources().getIdentifier("player_pause_f", "drawable",VenusActivity.appContext.getPackageName())); 
		m_Bt_Pause_Play.setBackgroundColor(0);
		m_Bt_Pause_Play.setId(m_Bt_Pause_Play_ID);
		m_Bt_Pause_Play.setOnTouchListener(this);
		
		RelativeLayout.LayoutParams rL_m_Bt_Pause_Play = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		// In addRule, -1 is RelativeLayout.TRUE, so this centers the button over the video.
		rL_m_Bt_Pause_Play.addRule(RelativeLayout.CENTER_IN_PARENT,-1); 
		m_RootView.addView(m_Bt_Pause_Play,rL_m_Bt_Pause_Play);
		
		m_Bt_Return = new ImageButton(this);
		m_Bt_Return.setImageResource(VenusActivity.appContext.getResources().getIdentifier("delete", "drawable",VenusActivity.appContext.getPackageName())); 
		m_Bt_Return.setBackgroundColor(0);
		m_Bt_Return.setId(m_Bt_Return_ID);
		m_Bt_Return.setOnTouchListener(this);

		RelativeLayout.LayoutParams rL_m_Bt_Return = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		rL_m_Bt_Return.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1); 
		rL_m_Bt_Return.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1); 
		
		m_RootView.addView(m_Bt_Return,rL_m_Bt_Return);
		
		m_TV_name = new TextView(this);
		// Semi-transparent white strip; it starts with an empty title because onStart sets m_title
		// only after onCreate.
		m_TV_name.setBackgroundColor(Color.argb(80, 0xFF, 0xFF, 0xFF));
		m_TV_name.setText(m_title);
		m_TV_name.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams rL_m_TV_name = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
		rL_m_TV_name.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1); 
		rL_m_TV_name.addRule(RelativeLayout.CENTER_IN_PARENT,-1); 
		

		m_RootView.addView(m_TV_name,rL_m_TV_name);
		
		// 显示myFloatView图像
		m_wm.addView(m_RootView, m_wmParams); 
		
		//创建并参数配置MediaView
		m_MediaView.serviceRun(m_wmParams.width, m_wmParams.height);
		// m_bShow becomes true only after addView, so setWindowSize cannot reach updateViewLayout
		// before the view is attached.
		m_bShow = true;
		
		m_WindowTouchListenter = new WindowTouchListenter();
		m_RootView.setOnTouchListener(m_WindowTouchListenter);

		// Queues the first hide so the buttons drop three seconds after the window appears even
		// without a touch.
		m_Handler.sendEmptyMessageDelayed(HM_HIDE_CONTROL_BT, 3000);
	}
	public class WindowTouchListenter implements OnTouchListener
	{
		View view				= null;
		public int PointCount 	= 0;
		class PointInfo
		{
			public int m_X 		= 0;
			public int m_Y 		= 0;
			public int m_RawX 	= 0;
			public int m_RawY 	= 0;
			
			public PointInfo()
			{
				
			}
			
			public void setPoint(int x, int y,int rawx,int rawy)
			{
				m_X		= x;
				m_Y		= y;
				m_RawX	= rawx;
				m_RawY	= rawy;			
			}
			public void setPoint(PointInfo order)
			{
				m_X		= order.m_X;
				m_Y		= order.m_Y;
				m_RawX	= order.m_RawX;
				m_RawY	= order.m_RawY;
			}
			public void cleanPoint()
			{
				m_X		= 0;
				m_Y		= 0;
				m_RawX	= 0;
				m_RawY	= 0;
			}
		}
		
		class Point
		{
			public int m_x 		= 0;
			public int m_y 		= 0;
			public Point()
			{
				m_x 		= 0;
				m_y 		= 0;
			}
		}
		
		PointInfo m_startPoint 		= new PointInfo();
		PointInfo m_oldPoint 		= new PointInfo();
		
		Point     oldPoint0         = new Point();
		Point     oldPoint1         = new Point();
		Point     curPoint0         = new Point();
		Point     curPoint1         = new Point();

		public boolean m_bMultiPoint = false;
		public boolean m_bMultiPointDown = false;
		/**
		 * m_bMultiPoint blocks dragging from the first two-finger event until the next
		 * single-finger ACTION_UP, so lifting one finger of a pinch does not make the window jump
		 * to the remaining one. Returning true consumes every event so the gesture keeps arriving
		 * here.
		 */
		public boolean onTouch(View v, MotionEvent event) 
		{
			PointCount = event.getPointerCount();
			if(PointCount == 1)
			{
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					{
						m_bMultiPointDown = true;
						m_startPoint.setPoint((int)event.getX(), (int)event.getY(), (int)event.getRawX(), (int)event.getRawY());
						m_oldPoint.setPoint(m_startPoint);
					}
					break;
					case MotionEvent.ACTION_UP:   
					{
						m_startPoint.cleanPoint();
						m_bMultiPoint = false;
						m_bMultiPointDown = false;
						// Each one-finger release, a drag included, shows the buttons again.
						m_Handler.sendEmptyMessage(HM_SHOW_CONTROL_BT);
					}
					break;
					case MotionEvent.ACTION_MOVE:
					{
						if(!m_bMultiPoint)
						{
							// m_oldPoint advances only when the window actually moved, so small
							// steps add up: three 4-pixel moves reach 12, pass the threshold and
							// move the window by 12.
							if(moveWindow(event.getRawX(),event.getRawY()))
							{
								m_oldPoint.setPoint((int)event.getX(), (int)event.getY(), (int)event.getRawX(), (int)event.getRawY());
							}
						}
					}
					break;
					default:
						break;
				}
			}
			
			if(PointCount == 2)
			{
				m_bMultiPoint = true;
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					{
						Log.i(TAG, "ACTION_DOWN");
						oldPoint0.m_x = (int) event.getX(0);
						oldPoint0.m_y = (int) event.getY(0);
						oldPoint1.m_x = (int) event.getX(1);
						oldPoint1.m_y = (int) event.getY(1);
					}
					break;
					case MotionEvent.ACTION_UP:   
					{
						Log.i(TAG, "ACTION_UP");
					}
					break;
					case MotionEvent.ACTION_MOVE:
					{
						
						// The flag set by the first finger's ACTION_DOWN, or by a zoom step, makes
						// this event the new baseline for both pointers, so spans are measured
						// from it.
						if(m_bMultiPointDown)
						{
							m_bMultiPointDown = false;
							oldPoint0.m_x = (int) event.getX(0);
							oldPoint0.m_y = (int) event.getY(0);
							oldPoint1.m_x = (int) event.getX(1);
							oldPoint1.m_y = (int) event.getY(1);
						}
						 curPoint0.m_x = (int) event.getX(0);
						 curPoint0.m_y = (int) event.getY(0);
						 curPoint1.m_x = (int) event.getX(1);
						 curPoint1.m_y = (int) event.getY(1);
						 // Spans are absolute pointer distances, e.g. old x 100 and 300 give 200,
						 // current 90 and 320 give 230, so the width change passed on is 30.
						 int c_w    = curPoint0.m_x - curPoint1.m_x;
						 c_w        = c_w > 0? c_w:-c_w;
						 int o_w    = oldPoint0.m_x - oldPoint1.m_x;
						 o_w        = o_w > 0? o_w:-o_w;
						 int c_h    = curPoint0.m_y - curPoint1.m_y;
						 c_h        = c_h > 0? c_h:-c_h;
						 int o_h    = oldPoint0.m_y - oldPoint1.m_y;
						 o_h        = o_h > 0? o_h:-o_h;
						 if(zoomWindow(c_w - o_w,c_h - o_h))
						 {
							 	// Resetting the flag re-baselines on the next move, so each zoom
							 	// step reports only the change since the last one.
							 	m_bMultiPointDown = true;
						 }
					}
					break;
					default:
						break;
				}
			}
			return true;
		}
		
		// moves the window only once the finger has travelled more than 10 pixels
		private boolean moveWindow(float rawX, float rawY)
		{
			float move_to_left 		= rawX - m_oldPoint.m_RawX;
			float move_to_top  		= rawY - m_oldPoint.m_RawY;
			if (move_to_left > 10 || move_to_left < -10 || 
					move_to_top > 10 || move_to_top < -10)
			{
				
				MyFloatViewActivity.moveWindow(move_to_left, move_to_top);
				return true;
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * Passes the span change on only when either axis changed by more than 10 pixels,
		 * mirroring the drag threshold.
		 */
		private boolean zoomWindow(int w, int h)
		{
			if (w > 10 || w < -10 || 
					h > 10 || h < -10)
			{
				Log.i(TAG, "zoomWindow w = " + w+",h = "+h);
				MyFloatViewActivity.zoomWindow(w, h);
				return true;
			}
			else
			{
				return false;
			}
		}
	};




	
	/**
	 * The float deltas are added to int fields, so the compound assignment truncates the result,
	 * e.g. x 0 plus 12.7 becomes 12.
	 */
	public static boolean moveWindow(float rawX, float rawY)
	{
		//moving
		m_wmParams.x  		+=  rawX; 
		m_wmParams.y 		+=  rawY; 
		
		m_wm.updateViewLayout(m_RootView, m_wmParams);
		
		return true;
	}
	
	public static boolean zoomWindow(int w, int h)
	{
		return true;
	}
	/**
	 * Applies position and size at once while the window is shown; at other times the values are
	 * only stored in the static fields.
	 */
	public static void setWindowSize(int top, int left, int width, int height)
	{
		m_Window_T			= top;
		m_Window_L			= left;
		m_Window_W			= width;
		m_Window_H			= height;
		
		if(m_bShow)
		{
			m_wmParams.x = m_Window_L;
			m_wmParams.y = m_Window_T;
			
			m_wmParams.width = m_Window_W;
			m_wmParams.height = m_Window_H;
			
			m_wm.updateViewLayout(m_RootView, m_wmParams);
		}
	}
	@Override
	public void onDestroy() 
	{
		// Clearing m_bShow before removing the view stops setWindowSize from updating it
		// afterwards.
		m_bShow = false;
		m_wm.removeView(m_RootView);
		super.onDestroy();
	}


	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		v.getId();
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
		{
			if(v == m_Bt_Return)
			{
			}
			else if(v == m_Bt_Pause_Play)
			{
			}
		}
		break;
		case MotionEvent.ACTION_UP:   
		{
			// Acts on release rather than press, so the buttons respond to a completed tap.
			if(v == m_Bt_Return)
			{
				close();
			}
			else if(v == m_Bt_Pause_Play)
			{
				pause_play();
			}
		}
		break;
		}


		return true;
	}
	public void pause_play()
	{
		Log.i( TAG, "pause_play isPlaying = " + isPlaying);
		if( isPlaying )
		{
			// State and icon change only when the MediaView call returns true, so a failed pause
			// or play leaves both as they were.
			if( m_MediaView.nativemediaControl("pause","", 0))
			{
				isPlaying = false;
				m_Bt_Pause_Play.setImageResource(VenusActivity.appContext.getResources().getIdentifier("player_play_f", "drawable",VenusActivity.appContext.getPackageName())); 
			}
		}
		else	// play
		{
			if( m_MediaView.nativemediaControl("play","",0) )
			{
				isPlaying = true;
				m_Bt_Pause_Play.setImageResource(VenusActivity.appContext.getResources().getIdentifier("player_pause_f", "drawable",VenusActivity.appContext.getPackageName())); 
			}
		}
	}
	public void close()
	{
		Intent	ReturnActivity 		= new Intent();

		ReturnActivity.setClass(this, AppActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context
		// rather than from an activity.
		ReturnActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(ReturnActivity);
		
		 m_MediaView.endFloatWindow();
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		if(intent != null)
		{
			// A missing title extra becomes an empty string; the text view exists by now because
			// onCreate runs before onStart.
			m_title = intent.getStringExtra("title") == null?"":intent.getStringExtra("title");
			if(m_TV_name != null)
			{
				m_TV_name.setText(m_title);
			}
		}
		
		super.onStart(intent, startId);
	}
		
}
