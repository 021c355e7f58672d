/*
 * Android service that keeps the push XMPP connection alive. onCreate fixes a device ID and
 * creates the XmppManagerPush. onStart queues startConnect on a single-thread executor, which
 * registers the network listeners and connects. Later connect and disconnect jobs also go through
 * TaskSubmitter onto that executor, so they run one at a time in submission order. onDestroy
 * unregisters the listeners, disconnects and shuts the executor down, after which TaskSubmitter
 * drops new jobs.
 */
package com.calnolor.video.msgpush.androidpn;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This class is to manage the notificatin service and connections to the xmpp
 * server
 */
public class NotificationService extends Service {
    /**
     * Computed when the class is first loaded, so MyApplication.getInstance() must already return
     * the application at that point; getIntent uses it as the intent action.
     */
    public static final String SERVICE_NAMEPUSH = MyApplication.getInstance().getPackageName()
            + ".NotificationService";

    private TelephonyManager telephonyManager;

    private SharedPreferences sharedPrefs;
    
    private String deviceId;

    private XmppManagerPush xmppManagerPush;
    
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
            this);

    /**
     * PhoneStateChangeListener calls connect() on this service when mobile data comes up while
     * xmppType is 0; neither listener acts until registerConnectivityReceiver runs.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateChangeListener(
            this);

    private ExecutorService executorService;

    private TaskSubmitter taskSubmitter;

    private TaskTracker taskTracker;

    public NotificationService() {
        // The executor is created once in the constructor and never recreated, so after
        // stopConnect shuts it down this instance runs no more tasks.
        executorService = Executors.newSingleThreadExecutor();
        taskSubmitter = new TaskSubmitter(this);
        taskTracker = new TaskTracker(this);
    }

    @Override
    public void onCreate() {
    	Util.Trace("Push NotificationService onCreate()...");
    	
        // Get deviceId
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        sharedPrefs = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
        // The raw ID is stored under "DEVICE_ID" before the emulator check, so that key can hold a
        // blank or all-zero value even when the field is replaced below.
        deviceId = telephonyManager.getDeviceId();
        Util.Trace("Push deviceId="+deviceId);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("DEVICE_ID", deviceId);
        editor.commit();
        // If running on an emulator
        if (deviceId == null || deviceId.trim().length() == 0
                || deviceId.matches("0+")) {
            if (sharedPrefs.contains("EMULATOR_DEVICE_ID")) {
                deviceId = (sharedPrefs.getString("EMULATOR_DEVICE_ID", ""));
            } else {
                deviceId = (new StringBuilder("EMU")).append(new Random(System.currentTimeMillis()).nextLong()).toString();
                editor.putString("EMULATOR_DEVICE_ID", this.deviceId);
                editor.commit();
            }
        }
        Util.Trace("Push editor.commit() deviceId="+deviceId);
        // Created here so getXmppManager is non-null before any queued task runs; StartConnectIm
        // later swaps in a fresh instance.
        xmppManagerPush = new XmppManagerPush(this);
        super.onCreate();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	 Util.Trace("NotificationService onStart()...");
    	 // The connect work runs on the executor rather than the main thread; if the executor is
    	 // already shut down, submit returns null and nothing runs.
    	 taskSubmitter.submit(new Runnable() {
     		@Override
     		 public void run() {
          	Util.Trace("xmppManager = new XmppManagerPush(this) void run()");
          	startConnect();
     		}
        });
    }

    @Override
    public void onDestroy() {
       Util.Trace("Push onDestroy()...");
        stopConnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Util.Trace("Push onBind()...");
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        Util.Trace("Push onRebind()...");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Util.Trace("Push onUnbind()...");
        // Returning true asks Android to call onRebind when clients bind again.
        return true;
    }

    public static Intent getIntent() {
        // The explicit class set here decides which service starts; the action string only labels
        // the intent.
        return new Intent(SERVICE_NAMEPUSH).setClass(MyApplication.getInstance(), NotificationService.class);
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public TaskSubmitter getTaskSubmitter() {
        return taskSubmitter;
    }

    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    public XmppManagerPush getXmppManager() {
        return xmppManagerPush;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPrefs;
    }
    
    
    public String getDeviceId_2(){
		return deviceId;
	}

    /**
     * 连接server
     */
    public void connect() {
    	Util.Trace("Push connect()...");
        taskSubmitter.submit(new Runnable() {
            public void run() {
                getXmppManager().connect();
            }
        });
    }

    /**
     * 断开连接
     */
    public void disconnect() {
    	Util.Trace("Push disconnect()...");
        taskSubmitter.submit(new Runnable() {
            public void run() {
                getXmppManager().disconnect();
            }
        });
    }

    /**
     * 注册网络监听的广播事件
     */
    private void registerConnectivityReceiver() {
    	Util.Trace("registerConnectivityReceiver()...");
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
    	Util.Trace("unregisterConnectivityReceiver()...");
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is ignored here.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            Util.Trace("connectivityReceiver was not registered");
        }
    }

    private void startConnect() {
    	Util.Trace("private void startConnect() start()...");
        // Listeners are registered before the first connect attempt, so a data-connection change
        // during that attempt already queues another connect job.
        registerConnectivityReceiver();
       

        xmppManagerPush.connect();
    }
    
    public void StartConnectIm(){
    	// The manager is replaced before startConnect is queued, so the queued job and any later
    	// connect() or disconnect() use the new instance.
    	xmppManagerPush = new XmppManagerPush(this);
     	Util.Trace("NotificationService xmppManagerPush = "+xmppManagerPush);
     	Util.Trace("NotificationService this = "+xmppManagerPush);
        taskSubmitter.submit(new Runnable() {
    		@Override
    		 public void run() {
   			startConnect();
    		} 
        });
    }
    

    /**
     * Listeners go first so no network event queues a new connect; then the manager disconnects;
     * then shutdown lets already queued jobs finish but refuses new ones.
     */
    public void stopConnect() {
    	Util.Trace("stop()...");
        unregisterConnectivityReceiver();
        xmppManagerPush.disconnect();
        executorService.shutdown();
    }

    /**
     * 添加任务
     */
    public class TaskSubmitter {

        final NotificationService notificationService;

        public TaskSubmitter(NotificationService notificationService) {
            this.notificationService = notificationService;
        }

        @SuppressWarnings("unchecked")
        public Future submit(Runnable task) {
            Future result = null;
            if (!notificationService.getExecutorService().isTerminated()
                    && !notificationService.getExecutorService().isShutdown()
                    && task != null) {
                result = notificationService.getExecutorService().submit(task);
            }
            return result;
        }

    }

    public class TaskTracker {

        final NotificationService notificationService;

        public int count;

        public TaskTracker(NotificationService notificationService) {
            this.notificationService = notificationService;
            this.count = 0;
        }

        /**
         * Locks and updates the tracker held by the service, which is this same object because the
         * service creates one TaskTracker in its constructor.
         */
        public void increase() {
            synchronized (notificationService.getTaskTracker()) {
                notificationService.getTaskTracker().count++;
                Util.Trace("Incremented task count to " + count);
            }
        }

        public void decrease() {
            synchronized (notificationService.getTaskTracker()) {
                notificationService.getTaskTracker().count--;
                Util.Trace("Decremented task count to " + count);
            }
        }

    }

}
