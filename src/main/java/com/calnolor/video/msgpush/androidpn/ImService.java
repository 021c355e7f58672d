/*
 * Android service that keeps an XMPP connection for the app. Connect and disconnect requests go
 * through TaskSubmitter onto one single-thread executor, so they run one at a time in submission
 * order. onStart or StartConnectIm first builds a new XmppManager and then queues startConnect,
 * which registers the connectivity receiver and phone listener before connecting. connect() and
 * disconnect() therefore need one of those two to have run. onCreate stores the device id in
 * shared preferences, falling back to a generated, persisted id on emulators.
 */
package com.calnolor.video.msgpush.androidpn;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.im.XmppIm;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImService extends Service {
	/**
	 * Action string used by getIntent; it calls MyApplication.getInstance() during class
	 * initialisation, so the application object must exist before this class loads.
	 */
	public static final String SERVICE_NAMEIM = MyApplication.getInstance().getPackageName() + ".ImService";
	

    // Managers
	private XmppManager xmppManager;
	/**
	 * Both helpers capture this service during construction, before onCreate runs, and use it only
	 * later.
	 */
	private TaskSubmitter taskSubmitter = new TaskSubmitter(this);
	private TaskTracker taskTracker = new TaskTracker(this);
	private SharedPreferences sharedPrefs;
	private String deviceId;
	private BroadcastReceiver notificationReceiver;

    // Receivers 
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * The receiver and listener are created with the service, but they are registered only by
     * startConnect and released by stopConnect.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateChangeListener(this);

	// Executor
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	private TelephonyManager telephonyManager;

	@Override
	public void onCreate() {
		Util.Trace("ImService onCreate()...");
		XmppIm.getInstance().nitificationService = this;

		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		sharedPrefs = this.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);

        deviceId = telephonyManager.getDeviceId();
        Util.Trace("deviceId=" + deviceId);
        // DEVICE_ID is written before the emulator check, so it keeps the raw telephony value,
        // possibly null or all zeros, while the deviceId field gets the fallback.
        Editor editor = sharedPrefs.edit();
        editor.putString("DEVICE_ID", deviceId);
    	editor.commit();

        // If running on an emulator
        if (deviceId == null || deviceId.trim().length() == 0
                || deviceId.matches("0+") == true) {
            
            // Emulator case: a null, blank or all-zero id such as "000000000000000". A random
            // "EMU"-prefixed id is generated once and saved as EMULATOR_DEVICE_ID, so later starts
            // reuse it.
            if (sharedPrefs.contains("EMULATOR_DEVICE_ID")) {
                deviceId = sharedPrefs.getString("EMULATOR_DEVICE_ID", "");
            } else {
                deviceId = ("EMU" + (new Random(System.currentTimeMillis()))
                        .nextLong());
                editor.putString("EMULATOR_DEVICE_ID", deviceId);
                editor.commit();
            }
        }
        Util.Trace("editor.commit() deviceId=" + deviceId );

	}

	@Override
    public void onStart(Intent intent, int startId) {
		Util.Trace("ImService onStart()...");
		// Each start replaces any previous XmppManager without disconnecting it; the connect
		// itself runs later on the executor.
		xmppManager = new XmppManager(this);
		Util.Trace("xmppManager = new XmppManager(this)");

		taskSubmitter.submit(new Runnable() {
			public void run() {
				Util.Trace("ImService XmppManager = new XmppManager(this) void run()");
				ImService.this.startConnect();
			}
		});
    }
        
	@Override
	public void onDestroy() {
		Util.Trace("Im onDestroy()...");
		stopConnect();
		// After shutdown, TaskSubmitter drops every new task; stopConnect above runs directly on
		// this thread, not through the executor.
		executorService.shutdown();
	}

    @Override
    public IBinder onBind(Intent intent) {
    	Util.Trace("Im onBind()...");
		return null;
    }
    
    @Override
	public void onRebind(Intent intent) {
    	Util.Trace("Im onRebind()...");
    }
    
    @Override
	public boolean onUnbind(Intent intent) {
    	Util.Trace("Im onUnbind()...");
        // Returning true makes Android call onRebind for later binds.
        return (true);
    }

    
    /**
	 * Returns the Intent
	 * 
	 * @return Intent
	 */
	public static Intent getIntent() {
		// The explicit class makes the intent target this service whatever the action string is.
		return new Intent(ImService.SERVICE_NAMEIM).setClass(MyApplication.getInstance(), ImService.class);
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

	public XmppManager getXmppManager() {
		return xmppManager;
	}
	
	public SharedPreferences getSharedPreferences() {
		return sharedPrefs;
	}

	public String getDeviceId_2() {
		 return deviceId;
	}
	
	public void connect() {
		Util.Trace("Imservice connect()...");
		// getXmppManager() is read when the task runs, so it uses whichever manager the latest
		// start installed.
		taskSubmitter.submit(new Runnable() {
            public void run() {
                getXmppManager().connect();
            }
        });
	}
	
	public void disconnect() {
		Util.Trace("Imservice disconnect()...");
		taskSubmitter.submit(new Runnable() {
            public void run() {
                getXmppManager().disconnect();
            }
        });
	}
	
	private void registerConnectivityReceiver() {
        Util.Trace("registerConnectivityReceiver()...");
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, intentFilter);
	}

	private void unregisterConnectivityReceiver() {
        Util.Trace("unregisterConnectivityReceiver()...");
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);

        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
	}

	public class TaskSubmitter {
		final ImService imService;

        public TaskSubmitter(ImService imService) {
            this.imService = imService;
        }

        @SuppressWarnings("unchecked")
		public Future submit(Runnable task) {
        	Future result = null;
            if (!this.imService.getExecutorService().isTerminated()
                    && !this.imService.getExecutorService().isShutdown()
                    && task != null) {
                result = this.imService.getExecutorService().submit(task);
            
            }
            return result;
        }
	}
	
	public class TaskTracker {
		final ImService imService;
		public int count;

        public TaskTracker(ImService imService) {
            this.imService = imService;
            this.count = 0;
        }

        public void increase() {
            // Locks on the service's tracker, which is this same instance, so increase and
            // decrease never interleave; count starts at 0 and has no lower bound.
            synchronized (imService.getTaskTracker()) {
                imService.getTaskTracker().count++;
                Util.Trace("Incremented task count to " + count);
            }
        }

        public void decrease() {
            synchronized (imService.getTaskTracker()) {
                imService.getTaskTracker().count--;
                Util.Trace("Decremented task count to " + count);
            }
        }
	}
	
	/**
	 * Runs on the executor thread. The receiver is registered before connecting, so later network
	 * changes can reconnect or disconnect this manager.
	 */
	private void startConnect() {
		Util.Trace("Im private void startConnect() start()...");
		
		registerConnectivityReceiver();
		xmppManager.connect();
	}
	
	/**
	 * Same sequence as onStart, for callers that start the connection without an Android start
	 * command.
	 */
	public void StartConnectIm() {
		xmppManager = new XmppManager(this);
		Util.Trace("ImService xmppManager = " + xmppManager );
		Util.Trace("ImService this = " +  this );
		taskSubmitter.submit(new Runnable() {
			public void run() {
				ImService.this.startConnect();
			}
		});
	}

	/**
	 * Runs on the caller's thread, unlike connect and disconnect, and skips the disconnect when no
	 * manager was ever created.
	 */
	public void stopConnect() {
		Util.Trace("stop()...");
		unregisterConnectivityReceiver();
		if (xmppManager != null) {
			xmppManager.disconnect();
		}
	}

}
