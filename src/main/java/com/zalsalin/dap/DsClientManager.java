/*
 * Manages one connection to a DS audio client and keeps the application's chosen on/off state and
 * profile in force while the app is in the foreground. The constructor checks that the platform
 * offers the client, starts a handler thread, and posts a message that creates and initialises the
 * client on that thread. onClientConnected then reads the profile names, caches the system's
 * state, applies the app's state and profile, and marks the manager initialised; public setters
 * and getters throw until that point. Resumed activities are tracked to tell foreground from
 * background: in the foreground, outside changes are pushed back through the handler thread, and
 * in the background they are passed on to the application callback.
 */
package com.zalsalin.dap;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The API to manage the Dolby Surround client connection and methods relating to the Dolby audio profiles.
 */
class DsClientManager implements DsClientEventListener {

    /**
     * Successful response code from an API call
     */
    public static final int DSOK = 0;

    /**
     * Error response code from an API call
     */
    public static final int DSERR = -1;

    /**
     * Corresponds to the Private profile
     */
    public static final int DS_PRIVATE_PROFILE = -1;

    /**
     * Handled on the handler thread: creates the client with this manager as its event listener,
     * then calls init on it.
     */
    public static final int MSG_CREATE_DS_CLIENT = 0;

    /**
     * Carries the wanted on/off state as a boxed Boolean in Message.obj, set by onDolbySurroundOn.
     */
    public static final int MSG_ON_ENABLED = 1;

    /**
     * Carries no payload; the handler re-selects whatever mApplicationDsProfileIndex holds when
     * the message runs.
     */
    public static final int MSG_PROFILE_CHANGED = 10;

    private static final int DEFAULT_PROFILE_INDEX = 0;
    private static final boolean DEFAULT_DS_ENABLE_STATE = true;
    /**
     * Selector values for getDolbySurroundConfig and setDolbySurroundConfig; both return DSERR for
     * any other value.
     */
    private static final int APP_DS_CONFIG = 1;
    private static final int SYSTEM_DS_CONFIG = 0;
    /**
     * onClientConnected keeps only the first four client names, so a client index of 4 or more
     * never enters the name map and is treated as DS_PRIVATE_PROFILE by getProfile and
     * onProfileSelected.
     */
    private static final int MAX_AVAILABLE_PROFILES = 4; //limit profile used in client to 4
    private static final String TAG = "DolbyClientManager";
    /**
     * Profile applied in onClientConnected; it becomes MOVIE when the constructor gets null and
     * again after resetState.
     */
    private DolbyAudioProcessing.PROFILE mUserProfile = null;

    // Current profile index. Map PROFILE to current DS's index.
    private Map<String, Integer> mProfileIndex = new HashMap<String, Integer>();
    // Hold reference of Dolby client object
    private IDsClient mDolbyClient = null;
    // Hold reference of application callback object
    private OnDolbyAudioProcessingEventListener mApplicationCallback = null;
    // Whether Dolby Surround Audio Processing available or not on the device
    private boolean mDsIntegrationAvailable = false;
    // Whether Dolby Surround Audio Processing initialised or not on the device
    private boolean mDsInitialised = false;

    // Cache of system DS parameters
    private boolean mSystemDsEnabled;
    /**
     * Written by onClientConnected and getDolbySurroundConfig(SYSTEM_DS_CONFIG), and written back
     * to the client by setDolbySurroundConfig(SYSTEM_DS_CONFIG) on restore and release.
     */
    private int mSystemDsProfileIndex;

    // List of names for the available Dolby profiles on device
    ArrayList<String> mDsProfileNames = null;

    // Cache of DS parameters when requested by developer
    private Object mApplicationDsSettings = null;
    /**
     * The index the manager defends against outside changes; it can hold DS_PRIVATE_PROFILE (-1)
     * after getProfile or when the user profile has no matching client name.
     */
    private int mApplicationDsProfileIndex = 0;
    /**
     * The state onDolbySurroundOn defends; it changes only when setDolbySurroundEnabled succeeds
     * or when onClientConnected resets it.
     */
    private boolean mApplicationDsEnabled = true;

    // Cache of System DS parameters
    private Object mSystemDsSettings = null;

    // Whether cache for system feature or not
    private boolean mCachedSettingsSystem = false;

    // if app session is stopped or paused
    private boolean mAppSessionPaused = false;

    /**
     * Both stay null when the integration check fails; the handler delivers messages to
     * DsClientHandlerThread.handleMessage on that thread's looper.
     */
    DsClientHandlerThread mHdlThread = null;
    Handler mHandler = null;

    // module code for judging app foreground or not
    private final List<String> mActList = new ArrayList<String>();
    /**
     * Record which kind of Context registered the lifecycle callbacks, so releaseDolbySurround
     * unregisters through the same route; only one is set per construction.
     */
    private boolean mIsActivity = false;
    private boolean mIsService = false;
    private boolean mIsApplication = false;
    private boolean mIsBaseContext = false;
    /**
     * Kept as a strong reference until resetState clears it, because unregistering needs it.
     */
    private Context mClientContext = null;
    /**
     * Set to this in the constructor; guards activity-list changes and callback registration.
     */
    private Object mLock = null;

    /**
     * Background means no activity class name is recorded. For example, activity A resumes and the
     * list is [A]; A stops and the list is empty, so this returns true. Entries are keyed by class
     * name, so two live instances of one class share a single entry.
     */
    private boolean isAppInBackground() {
        boolean bBackGround = mActList.isEmpty();
        DLog.d(TAG, "isAppInBackground:" + bBackGround + " Activitys:" + mActList.toString());
        return bBackGround;
    }

    /**
     * One instance is kept, so the same object is passed to both register and unregister.
     */
    private AppActivityLifecycleCallbacks mAppCallback = new AppActivityLifecycleCallbacks();

    /**
     * Only resume and stop events do anything; together they maintain mActList for
     * isAppInBackground.
     */
    private class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        /**
         * Adds the class name only if it is absent, so repeated resumes never create duplicates.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (mLock) {
                String activityName = activity.getClass().getName();
                DLog.d(TAG, "onActivityResumed: " + activityName);
                if (!mActList.contains(activityName)) {
                    mActList.add(activityName);
                    DLog.d(TAG, "Activitys:" + mActList.toString());
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        /**
         * Removing the name on stop, not on pause, keeps an activity counted as foreground while
         * it is paused but still started.
         */
        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (mLock) {
                String activityName = activity.getClass().getName();
                DLog.d(TAG, "onActivityStopped: " + activityName);
                if (mActList.contains(activityName)) {
                    mActList.remove(activityName);
                    DLog.d(TAG, "Activitys:" + mActList.toString());
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * API internal class to wrap handling of messaging between UI layer and thread.
     */
    private class DsClientHandlerThread extends HandlerThread implements Handler.Callback {

        /**
         * Only a weak reference is held; if the context has been collected before the creation
         * message runs, no client is created.
         */
        private WeakReference<Context> mContext = null;

        public DsClientHandlerThread(String name, Context context) {
            super(name);
            mContext = new WeakReference<Context>(context);
        }

        /**
         * Runs on the handler thread. The enable and profile cases act only once integration is
         * available and onClientConnected has finished. Returning true marks each message as
         * handled.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_DS_CLIENT:
                    DLog.d(TAG, "handleMessage CurrentThread = " + Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
                    Context context = mContext.get();
                    if (context != null) {
                        // The client is created here and not on the caller's thread, so the
                        // constructor returns before any client exists.
                        mDolbyClient = DsClientFactory.createDsClient(context, DsClientManager.this);
                        mDolbyClient.init();
                    }
                    break;

                case MSG_ON_ENABLED:
                    if (isDolbySurroundAvailable()) {
                        if (isDolbySurroundInitialised()) {
                            boolean on = (Boolean) msg.obj;
                            DLog.d(TAG, "handleMessage( MSG_ON_ENABLED on = " + on + " )");

                            // Goes through the same checked path as a public call; a failure
                            // raises a RuntimeException out of this handler.
                            setDolbySurroundEnabled(on);
                        }
                    }
                    break;

                case MSG_PROFILE_CHANGED:
                    if (isDolbySurroundAvailable()) {
                        if (isDolbySurroundInitialised()) {
                            DLog.d(TAG, "handleMessage( MSG_PROFILE_CHANGED, reset the profile index to " + mApplicationDsProfileIndex + " )");
                            try {
                                // Puts back the app's profile after an outside change was detected
                                // in onProfileSelected.
                                mDolbyClient.setSelectedDolbyProfile(mApplicationDsProfileIndex);
                            } catch (Exception e) {
                                Log.e(TAG, "Internal Exception. DsClient call failed: " + e.getMessage());
                                throw new RuntimeException(e);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    }


    /*
     * Default implementation constructor
     * Throws invalid arguments exception if parameter Context or callback is null
     */
    public DsClientManager(Context context, DolbyAudioProcessing.PROFILE userprofile, OnDolbyAudioProcessingEventListener callback) {
        DLog.d(TAG, "DsClientManager()");

        // The lock must be set before any synchronized block below runs.
        mLock = this;

        // Parameter checking
        if (context == null) {
            throw new IllegalArgumentException("Context argument is null");
        } else if (callback == null) {
            throw new IllegalArgumentException("OnDolbyAudioProcessingEventListener argument is null");
        }

        // Runs before mDsProfileNames is allocated, which is why resetState null-checks that list.
        resetState();

        // Initialise data members
        this.mDsProfileNames = new ArrayList<String>();

        // Check for availability of Dolby Surround client
        if (checkDolbySurroundIntegrationAvailable() == true) {
            // When the check fails, no thread is started, the callback is not stored, and
            // mDsInitialised stays false, so every validated call throws IllegalStateException.
            mDsIntegrationAvailable = true;

            mApplicationCallback = callback;

            mHdlThread = new DsClientHandlerThread("DsClientHandlerThread", context);
            mHdlThread.start();
            // HandlerThread.getLooper waits until the started thread has prepared its looper, so
            // the handler is bound to a live looper.
            mHandler = new Handler(mHdlThread.getLooper(), mHdlThread);

            if (mHdlThread == null || !mHdlThread.isAlive()){
                throw new RuntimeException("DsClientHandlerThread thread creation failed");
            }

            // Creation and connection happen asynchronously; callers must wait for
            // onClientConnected before using the validated methods.
            mHandler.sendEmptyMessage(MSG_CREATE_DS_CLIENT);

            synchronized (mLock) {
                try {
                    // Registration is picked by context kind. The plain-Context branch casts the
                    // application context to Application. Any Throwable is logged and swallowed,
                    // so construction finishes even without foreground tracking.
                    if (context instanceof Activity) {
                        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(mAppCallback);
                        // Only the Activity branch seeds the list, so the app counts as foreground
                        // at once; the other context kinds start as background until an activity
                        // resumes.
                        mActList.add(((Activity) context).getClass().getName());
                        mIsActivity = true;
                        mClientContext = context;

                        DLog.d(TAG, "registerActivityLifecycleCallbacks in " + ((Activity) context).getClass().getName());
                    } else if (context instanceof Service) {
                        ((Service) context).getApplication().registerActivityLifecycleCallbacks(mAppCallback);
                        mIsService = true;
                        mClientContext = context;

                        DLog.d(TAG, "registerActivityLifecycleCallbacks in " + ((Service) context).getClass().getName());
                    } else if (context instanceof Application) {
                        ((Application) context).registerActivityLifecycleCallbacks(mAppCallback);
                        mIsApplication = true;
                        mClientContext = context;

                        DLog.d(TAG, "registerActivityLifecycleCallbacks in " + ((Application) context).getClass().getName());
                    } else if (context instanceof Context) {
                        Application app = ((Application) context.getApplicationContext());
                        app.registerActivityLifecycleCallbacks(mAppCallback);
                        mIsBaseContext = true;
                        mClientContext = context;
                    }
                } catch (Throwable t) {
                    DLog.d(TAG, "registerActivityLifecycleCallbacks exception:" + t.getMessage());
                }
            }
            // A null profile falls back to MOVIE, matching the default from resetState.
            if (userprofile != null) {
                mUserProfile = userprofile;
            } else {
                mUserProfile = DolbyAudioProcessing.PROFILE.MOVIE;
            }
        }

        DLog.d(TAG, "/DsClientManager()");
    }

    /**
     * Restores the defaults used at construction and after release, and drops the client and
     * context references. The handler fields, the callback and the system cache fields are left
     * unchanged.
     */
    private void resetState() {
        mDsIntegrationAvailable = false;
        mDsInitialised = false;
        if (mDsProfileNames != null) {
            mDsProfileNames.clear();
        }
        mDolbyClient = null;
        mApplicationDsSettings = null;
        mApplicationDsProfileIndex = DEFAULT_PROFILE_INDEX;
        mApplicationDsEnabled = DEFAULT_DS_ENABLE_STATE;
        mCachedSettingsSystem = false;
        mAppSessionPaused = false;

        mIsActivity = false;
        mIsService = false;
        mIsApplication = false;
        mIsBaseContext = false;
        mClientContext = null;

        if (mProfileIndex != null) {
            mProfileIndex.clear();
        }
        mActList.clear();

        mUserProfile = DolbyAudioProcessing.PROFILE.MOVIE;
    }

    /**
     * Method to check for presence of Dolby Surround client on this platform
     *
     * @return true if integration available, false otherwise
     */
    private static boolean checkDolbySurroundIntegrationAvailable() {
        // Uses two checks in turn: a system property, then the factory's own availability test.
        DLog.d(TAG, "checkDolbySurroundIntegrationAvailable()");
        boolean result = false;

        // Use reflection to get the state of the Dolby surround property
        String valStr = null;

        try {
            Class<?> propsClazz = Class.forName("android.os.SystemProperties");
            // android.os.SystemProperties is not public API, so its static get method is reached
            // by reflection; the receiver passed to invoke is ignored for a static method.
            valStr = (String) propsClazz.getMethod("get", String.class).invoke(propsClazz, "dolby.ds.state");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "android.os.SystemProperties Class Not Found");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "android.os.SystemProperties 'get' Method Not Found");
        } catch (Exception e) {
            Log.e(TAG, "android.os.SystemProperties Check Failed");
            e.printStackTrace();
        }

        // Process retrieved value
        if (valStr != null && !valStr.isEmpty()) {
            Log.i(TAG, "SystemProperties.get('dolby.ds.state') is: " + valStr);
            result = true;
        }

        // Check if client is available.
        if (!result) {
            result = DsClientFactory.isDsClientAvailable();
        }

        // Debug print that Dolby surround is not available
        if (!result) {
            Log.w(TAG, "Dolby Surround Audio Processing Not Available on this Android device");
        }

        DLog.d(TAG, "checkDolbySurroundIntegrationAvailable() = " + result);
        return result;
    }

    /**
     * Fixed by the constructor's check; resetState clears it, so it is false after release.
     */
    public boolean isDolbySurroundAvailable() {
        return mDsIntegrationAvailable;
    }

    /**
     * True only once onClientConnected has completed every step; resetState clears it.
     */
    public boolean isDolbySurroundInitialised() {
        DLog.d(TAG, "isDolbySurroundInitialised() = " + mDsInitialised);
        return mDsInitialised;
    }

    /**
     * Number of names kept at connection, capped at four; it is zero before connection and after
     * release.
     */
    public int getNumberOfDolbySurroundProfile() {
        return mDsProfileNames.size();
    }

    /**
     * Method to check if Dolby Surround is ready to receive commands
     *
     * @return void
     */
    private void validateInitialised() {
        DLog.d(TAG, "validateInitialised()");
        if (!isDolbySurroundInitialised()) {
            Log.e(TAG, "onClientConnected not yet received. Throwing IllegalStateException");
            // setDolbySurroundEnabled, isDolbySurroundEnabled, getCurrentIndexProfileName,
            // setProfile and getProfile reach this check, as do save and restore when validate is
            // true.
            throw new IllegalStateException("onClientConnected not yet received");
        }
        DLog.d(TAG, "/validateInitialised()");
    }

    /**
     * Method to check the index of a profile against currently supported number of profiles on the platform
     *
     * @param profileIndex parameter to be tested
     * @return void
     */
    private void validateProfileIndex(int profileIndex) {
        DLog.d(TAG, "validateProfileIndex(" + profileIndex + ")");

        int numProfiles = getNumberOfDolbySurroundProfile();
        // Accepts 0 to count-1. With four names, 0 to 3 pass. With no names, every index fails,
        // and DS_PRIVATE_PROFILE (-1) always fails.
        if (profileIndex < 0 || profileIndex > (numProfiles - 1)) {
            String msg = "Invalid profile index (" + profileIndex + ")";
            Log.e(TAG, msg + ". Throwing IllegalArgumentException");
            throw new IllegalArgumentException(msg);
        }

        DLog.d(TAG, "/validateProfileIndex()");
    }


    /**
     * Requires initialisation. The cached state is saved only after the client accepts the change.
     * Any exception, including the one thrown for a failed result, is rethrown wrapped in a
     * RuntimeException.
     */
    public void setDolbySurroundEnabled(boolean value) {
        DLog.d(TAG, "setDolbySurroundEnabled(" + value + ")");

        validateInitialised();

        try {
            // Instruct Dolby Surround client to enable
            int result = mDolbyClient.setDsOn(value);
            // If an error is returned log it and set return code
            if (result > DSOK) {
                throw new RuntimeException(String.format("Internal DSClient.setDsOn(%b) Failed!", value));
            } else {
                // If ok, save state
                mApplicationDsEnabled = value;
            }
        } catch (Exception e) {
            Log.e(TAG, "Internal Exception. DSClient.setDsOn(" + value + ") Failed : " + e.getMessage());
            throw new RuntimeException(e);
        }

        DLog.d(TAG, "/setDolbySurroundEnabled() " + mApplicationDsEnabled);
    }

    /**
     * Reads the live state from the client rather than mApplicationDsEnabled, so an outside change
     * that has not yet been overridden shows up here.
     */
    public boolean isDolbySurroundEnabled() {
        DLog.d(TAG, "isDolbySurroundEnabled()");

        validateInitialised();

        // Sensible default
        boolean response = DEFAULT_DS_ENABLE_STATE;

        try {
            response = mDolbyClient.getDsOn();
        } catch (Exception e) {
            Log.e(TAG, "Internal Exception. DSClient.getDsOn() Failed : " + e.getMessage());
            throw new RuntimeException(e);
        }

        Log.i(TAG, "/isDolbySurroundEnabled() " + response);
        return response;
    }

    /**
     * Returns the name cached at connection time, after both the initialisation check and the
     * range check.
     */
    public String getCurrentIndexProfileName(int profileIndex) {
        DLog.d(TAG, "getCurrentIndexProfileName(" + profileIndex + ")");

        validateInitialised();
        validateProfileIndex(profileIndex);

        DLog.d(TAG, "/getCurrentIndexProfileName()");
        return mDsProfileNames.get(profileIndex);
    }


    public void setProfile(DolbyAudioProcessing.PROFILE profile) {
        // Convert parameter into index
        int profileIndex = getProfileIndex(profile);

        Log.i(TAG, "setProfile(" + profile.name() + ")");

        validateInitialised();
        validateProfileIndex(profileIndex);

        try {
            // The IllegalStateException thrown when processing is off is caught by the catch below
            // and reaches the caller wrapped in a RuntimeException.
            boolean isDsOn = mDolbyClient.getDsOn();
            if (!isDsOn) {
                Log.e(TAG, "Now Dolby Audio Processing is disabled and can't change the profile!. Throwing IllegalStateException");
                throw new IllegalStateException(
                        "Now Dolby Audio Processing is disabled and can't change the profile!");
            }

            // Instruct client to reset and select the profile
            mDolbyClient.resetProfile(profileIndex);
            // Reset comes before select, so the chosen profile starts from its reset settings.
            mDolbyClient.setSelectedDolbyProfile(profileIndex);
        } catch (Exception e) {
            Log.e(TAG, "Internal Exception. DsClient call failed: " + e.getMessage());
            throw new RuntimeException(e);
        }

        // Store settings for application
        mApplicationDsProfileIndex = profileIndex;

        Log.i(TAG, "/setProfile(" + profileIndex + ")");
    }


    /**
     * Adopts the client's current selection as the app's own index, so an outside change read here
     * stops being overridden.
     */
    public DolbyAudioProcessing.PROFILE getProfile() {
        DLog.d(TAG, "getProfile()");

        validateInitialised();

        try {
            int numProfiles = getNumberOfDolbySurroundProfile();
            int currentProfile = mDolbyClient.getSelectedProfile();
            // Indices beyond the kept names become DS_PRIVATE_PROFILE. For example, with four
            // names a reported 5 becomes -1, which getProfileByIndex maps to
            // DOLBY_PRIVATE_PROFILE.
            if (currentProfile > (numProfiles - 1)) {
                currentProfile = DS_PRIVATE_PROFILE;
            }

            mApplicationDsProfileIndex = currentProfile;

        } catch (Exception e) {
            Log.e(TAG, "Internal Exception. DSClient.getSelectedProfile() Failed : " + e.getMessage());
            throw new RuntimeException(e);
        }

        DolbyAudioProcessing.PROFILE re = getProfileByIndex(mApplicationDsProfileIndex);

        Log.i(TAG, "/getProfile() = " + re.name());
        return re;
    }

    /**
     * Trigger retrieval of the system settings (system = 0; application = 1)
     *
     * @param ds_app_control_system whether we are getting app or system id and settings
     * @return API response - 0 = DSOK, -1 = DSERR
     */
    private int getDolbySurroundConfig(int ds_app_control_system) {
        // The system branch snapshots the on/off state, the selected index and that profile's
        // settings. The app branch snapshots only the index and settings; the app's enabled flag
        // is taken from its own cache. Client failures are rethrown as RuntimeException.
        DLog.d(TAG, "getDolbySurroundConfig(" + ds_app_control_system + ")");
        if (ds_app_control_system == SYSTEM_DS_CONFIG) {
            try {
                // Get current DS profile state
                mSystemDsEnabled = mDolbyClient.getDsOn();
                mSystemDsProfileIndex = mDolbyClient.getSelectedProfile();
                mSystemDsSettings = mDolbyClient.getProfileSettings(mSystemDsProfileIndex);
                DLog.d(TAG, "Caching System config, DS is: " + mSystemDsEnabled + " PROFILE is:" + mSystemDsProfileIndex);
            } catch (Exception e) {
                Log.e(TAG, "Internal Exception. DSClient System settings caching Failed : " + e.getMessage());
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } else if (ds_app_control_system == APP_DS_CONFIG)  {
            try {
                // Get current DS profile state
                mApplicationDsProfileIndex = mDolbyClient.getSelectedProfile();
                mApplicationDsSettings = mDolbyClient.getProfileSettings(mApplicationDsProfileIndex);
                DLog.d(TAG, "Caching App config, DS is: " + mApplicationDsEnabled + " PROFILE is:" + mApplicationDsProfileIndex);
            } catch (Exception e) {
                Log.e(TAG, "Internal Exception. DSClient App settings caching Failed : " + e.getMessage());
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } else {
            DLog.d(TAG, "/getDolbySurroundConfig() : DSERR");
            return DSERR;
        }

        DLog.d(TAG, "/getDolbySurroundConfig()");
        return DSOK;
    }

    /**
     * Set the system settings (system = 0; application = 1)
     *
     * @param ds_app_control_system whether we are setting app or system id and settings
     * @return API response - 0 = DSOK, -1 = DSERR
     */
    private int setDolbySurroundConfig(int ds_app_control_system) {
        // Writes settings first, then selects the profile, then sets the on/off state, so the
        // selected profile already holds the restored settings. The system branch selects with
        // setSelectedProfile, the app branch with setSelectedDolbyProfile.
        DLog.d(TAG, "setDolbySurroundConfig(" + ds_app_control_system + ")");
        // In the case of system settings, restore them now
        if (ds_app_control_system == SYSTEM_DS_CONFIG) {
            try {
                DLog.d(TAG, "Restoring System config, DS is: " + mSystemDsEnabled + " PROFILE is:" + mSystemDsProfileIndex);
                mDolbyClient.setProfileSettings(mSystemDsProfileIndex, mSystemDsSettings);
                mDolbyClient.setSelectedProfile(mSystemDsProfileIndex);
                mDolbyClient.setDsOn(mSystemDsEnabled);
            } catch (Exception e) {
                Log.e(TAG, "Internal Exception. DSClient system settings restore Failed : " + e.getMessage());
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } else if (ds_app_control_system == APP_DS_CONFIG) {
            try {
                DLog.d(TAG, "Restoring App config, DS is: " + mApplicationDsEnabled + " PROFILE is:" + mApplicationDsProfileIndex);
                // mApplicationDsSettings is null after resetState and is filled only by
                // getDolbySurroundConfig(APP_DS_CONFIG).
                mDolbyClient.setProfileSettings(mApplicationDsProfileIndex, mApplicationDsSettings);
                mDolbyClient.setSelectedDolbyProfile(mApplicationDsProfileIndex);
                mDolbyClient.setDsOn(mApplicationDsEnabled);
            } catch (Exception e) {
                Log.e(TAG, "Internal Exception. DSClient App settings restore Failed : " + e.getMessage());
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } else {
            DLog.d(TAG, "/setDolbySurroundConfig() : DSERR");
            return DSERR;
        }

        DLog.d(TAG, "/setDolbySurrondConfig(" + ds_app_control_system + ")");
        return DSOK;
    }


    /**
     * Save current configuration of application settings, and switch to system
     *
     * @param validate flag for validating state and applying the config
     * @return void
     */
    public void saveSystemConfiguration(boolean validate) {
        // Repeated calls do nothing while mCachedSettingsSystem is true. onClientConnected sets
        // that flag, so after connecting this returns at once until restoreSystemConfiguration has
        // run. With validate false, only the flags change and the client is not touched.
        DLog.d(TAG, "saveSystemConfiguration");

        if (mCachedSettingsSystem) {
            DLog.d(TAG, "saveSystemConfiguration(). Already saved.");
            return;
        }
        if (validate) {
            // Validate state before proceeding
            validateInitialised();

            // Trigger retrieval of the system settings
            if (getDolbySurroundConfig(SYSTEM_DS_CONFIG) == DSOK) {
                // Trigger restore of the client settings
                setDolbySurroundConfig(APP_DS_CONFIG);
            }
        }

        mCachedSettingsSystem = true;
        // Clearing the pause flag lets onDolbySurroundOn and onProfileSelected override outside
        // changes again.
        mAppSessionPaused = false;
        DLog.d(TAG, "/saveSystemConfiguration : SAVED!");
    }

    /**
     * Restore current configuration of system settings, and switch to applications
     *
     * @param validate flag for validating state and applying the config
     * @return void
     */
    public void restoreSystemConfiguration(boolean validate) {
        // The reverse of saveSystemConfiguration: it acts only while the flag is true, puts the
        // system state back when validate is true, and then pauses the app session.
        DLog.d(TAG, "restoreSystemConfiguration");

        if (!mCachedSettingsSystem) {
            DLog.d(TAG, "/restoreSystemConfiguration. Already restored.");
            return;
        }
        if (validate) {
            // Validate state before proceeding
            validateInitialised();

            setDolbySurroundConfig(SYSTEM_DS_CONFIG);
        }

        mCachedSettingsSystem = false;
        // While paused, outside changes are no longer overridden; they reach the callback only
        // when the app is in the background.
        mAppSessionPaused = true;
        DLog.d(TAG, "/restoreSystemConfiguration : RESTORED!");
    }

    /**
     * Release Dolby Surround Audio Processing, and its associated resources
     *
     * @return void
     */
    public void releaseDolbySurround() {
        DLog.d(TAG, "releaseDolbySurround()");

        // Nulled first, so no later event, including onClientDisconnected, reaches the
        // application.
        mApplicationCallback = null;

        if (isDolbySurroundInitialised()) {
            // Restoring the system state and releasing the client share one try block; a failure
            // in either is only logged, so release always goes on to stop the thread and reset
            // state.
            try {
                // Trigger restore of the system settings
                setDolbySurroundConfig(SYSTEM_DS_CONFIG);

                mDolbyClient.release();
            } catch (Exception e) {
                Log.e(TAG, "Internal Exception. DSClient.release() Failed : " + e.getMessage());
            }
        }

        if (mHdlThread != null && mHdlThread.isAlive()) {
            DLog.d(TAG, "releaseDolbySurround() : quitting handler thread");
            // Looper quit drops any messages still queued, so pending overrides never run.
            mHdlThread.quit();
        }

        synchronized (mLock) {
            try {
                // Uses the flag set at construction to pick the matching unregister route;
                // Throwables are logged and swallowed, as they are on registration.
                if (mIsActivity && mClientContext != null) {
                    ((Activity) mClientContext).getApplication().unregisterActivityLifecycleCallbacks(mAppCallback);
                    DLog.d(TAG, "unregisterActivityLifecycleCallbacks in " + ((Activity) mClientContext).getClass().getName());
                } else if (mIsService && mClientContext != null) {
                    ((Service) mClientContext).getApplication().unregisterActivityLifecycleCallbacks(mAppCallback);
                    DLog.d(TAG, "unregisterActivityLifecycleCallbacks in " + ((Service) mClientContext).getClass().getName());
                } else if (mIsApplication && mClientContext != null) {
                    ((Application) mClientContext).unregisterActivityLifecycleCallbacks(mAppCallback);
                    DLog.d(TAG, "unregisterActivityLifecycleCallbacks in " + ((Application) mClientContext).getClass().getName());
                } else if (mIsBaseContext && mClientContext != null) {
                    Application app = ((Application) mClientContext.getApplicationContext());
                    app.unregisterActivityLifecycleCallbacks(mAppCallback);
                }
            } catch (Throwable t) {
                DLog.d(TAG, "unregisterActivityLifecycleCallbacks exception:" + t.getMessage());
            }
        }
        // Runs last, after unregistering has read the context flags it clears.
        resetState();

        DLog.d(TAG, "/releaseDolbySurround()");
    }

    /**
     * Looks up the enum name among the upper-cased client names. For example, a client name
     * "Movie" is stored under "MOVIE", so PROFILE.MOVIE maps to its index. A profile with no match
     * returns DS_PRIVATE_PROFILE.
     */
    public int getProfileIndex(DolbyAudioProcessing.PROFILE profile) {
        if (profile == null) {
            throw new IllegalArgumentException("Profile argument is null");
        }
        if (mProfileIndex == null) {
            throw new RuntimeException();
        }

        int ret = DS_PRIVATE_PROFILE;
        if (mProfileIndex.containsKey(profile.name())) {
            ret = mProfileIndex.get(profile.name());
        }
        return ret;
    }

    /**
     * Scans the map for the first entry with this index; -1 or any index not kept falls through to
     * DOLBY_PRIVATE_PROFILE. Enum.valueOf throws IllegalArgumentException if the stored name is
     * not an enum constant.
     */
    public DolbyAudioProcessing.PROFILE getProfileByIndex(int index) {
        for (Map.Entry<String, Integer> entry : mProfileIndex.entrySet()) {
            String key = entry.getKey();
            int value = entry.getValue();
            if (value == index) {
               return DolbyAudioProcessing.PROFILE.valueOf(key);
            }
        }
        return DolbyAudioProcessing.PROFILE.DOLBY_PRIVATE_PROFILE;
    }


    @Override
    public void onClientConnected() {
        // Each precondition failure and each client failure goes to the catch, which releases
        // everything and returns without telling the application it has connected.
        DLog.d(TAG, "onClientConnected()");

        try {
            if (mDsProfileNames == null) {
                DLog.d(TAG, "onClientConnected() FAILED : mDsProfileNames == null");
                throw new RuntimeException();
            }

            if (mDolbyClient == null) {
                DLog.d(TAG, "onClientConnected() FAILED : mDolbyClient == null");
                throw new RuntimeException();
            }

            if (mHdlThread == null) {
                DLog.d(TAG, "onClientConnected() FAILED : mHdlThread == null");
                throw new RuntimeException();
            }

            if (mHdlThread != null && !mHdlThread.isAlive()){
                DLog.d(TAG, "onClientConnected() FAILED : mHdlThread.isAlive() == false");
                throw new RuntimeException();
            }

            Log.i(TAG, "v" + mDolbyClient.getDsVersion() + "." + mDolbyClient.getDsApVersion());

            // Cleared before refilling, so the names always match the latest connection.
            mDsProfileNames.clear();

            String[] dsProfileNames = mDolbyClient.getProfileNames();

            int length = dsProfileNames.length;
            // For example, six client names are cut to four, leaving indices 0 to 3.
            if (length > MAX_AVAILABLE_PROFILES) {
                length = MAX_AVAILABLE_PROFILES; //limit profile used in client to 4
            }

            //mProfileIndex is used to map profile enum to device specific profile index
            mProfileIndex.clear();
            // This populates the internal list of names and the name-to-index map
            for (int index = 0; index < length; index++) {
                mDsProfileNames.add(dsProfileNames[index]);
                mProfileIndex.put(dsProfileNames[index].toUpperCase(), index);
            }
            Log.d(TAG, " DS Profile and Index : " + mProfileIndex.toString());

            // Cache the system setting
            mSystemDsEnabled = mDolbyClient.getDsOn();
            mSystemDsProfileIndex = mDolbyClient.getSelectedProfile();
            mSystemDsSettings = mDolbyClient.getProfileSettings(mSystemDsProfileIndex);

            // Listed models start with processing off; all other models start on.
            if (isUnSupportedDevices()) {
                mApplicationDsEnabled = false;
            } else {
                mApplicationDsEnabled = DEFAULT_DS_ENABLE_STATE;
            }
            // Sync the runtime state of Dolby
            if (mSystemDsEnabled != mApplicationDsEnabled) {
                mDolbyClient.setDsOn(mApplicationDsEnabled);
            }
            DLog.d(TAG, "onClientConnected() : mApplicationDsEnabled = " + mApplicationDsEnabled);

            // Use application assigned profile
            mApplicationDsProfileIndex = getProfileIndex(mUserProfile);
            mDolbyClient.resetProfile(mApplicationDsProfileIndex);
            mDolbyClient.setSelectedDolbyProfile(mApplicationDsProfileIndex);

            // Set the initialised state
            mCachedSettingsSystem = true;
            // Set last, so the validated methods keep throwing until every step above has
            // succeeded.
            mDsInitialised = true;

        } catch (Exception e) {
            Log.e(TAG, "onClientConnected() Exception on Initialisation: " + e.getMessage());
            e.printStackTrace();

            releaseDolbySurround();

            return;
        }

        if (mApplicationCallback != null) {
            mApplicationCallback.onDolbyAudioProcessingClientConnected();
        }

        DLog.d(TAG, "/onClientConnected()");
    }

    /**
     * Compares Build.MODEL, ignoring case, against two hard-coded model strings.
     */
    private boolean isUnSupportedDevices() {
        String deviceMode = android.os.Build.MODEL;
        Log.d(TAG, "device build model = " + deviceMode);
        String[] UsbSpecialInputDevicesModel = { "SM-T310", "GT-P5210" };
        for (String s : UsbSpecialInputDevicesModel) {
            if (deviceMode.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClientDisconnected() {
        // Only forwards the event; mDsInitialised stays true, so validated calls still pass the
        // check.
        Log.w(TAG, "onClientDisconnected()");

        if (mApplicationCallback != null) {
            mApplicationCallback.onDolbyAudioProcessingClientDisconnected();
        }

        DLog.d(TAG, "/onClientDisconnected()");
    }

    @Override
    public void onDolbySurroundOn(boolean enabled) {
        // Overrides only when the manager is ready, the new state differs from the app's, the
        // session is not paused and an activity is in the foreground. The correction is posted to
        // the handler thread rather than run on the caller's thread. For example, with the app
        // wanting true and false reported while an activity is resumed, the handler calls
        // setDolbySurroundEnabled(true).
        if (isDolbySurroundAvailable() && isDolbySurroundInitialised() && (mApplicationDsEnabled != enabled) && !mAppSessionPaused && !isAppInBackground()) {
            DLog.d(TAG, " ** ** ** ** ** *** ** ** ** **  ** ** ** ** ** ** *** ** ** ");
            Log.w(TAG, " ** Overriding onDolbySurroundOn(" + enabled + ") with '" + mApplicationDsEnabled + "' ** ");
            DLog.d(TAG, " ** ** ** ** ** *** ** ** ** **  ** ** ** ** ** ** *** ** ** ");
            if (mHdlThread != null && mHdlThread.isAlive()) {
                Message msg = mHandler.obtainMessage(MSG_ON_ENABLED);
                msg.obj = mApplicationDsEnabled;
                mHandler.sendMessage(msg);
            } else {
                Log.e(TAG, "DsClientHandlerThread is not alive.");
            }
        } else {
            // only report the effect state change to the application when it is in background
            if (mApplicationCallback != null
                    && isAppInBackground())
            {
                mApplicationCallback.onDolbyAudioProcessingEnabled(enabled);
            }
        }

        DLog.d(TAG, "/onDolbySurroundOn()");


    }


    /**
     * Only logged; no cached name is updated.
     */
    @Override
    public void onProfileNameChanged(int profile, String name) {
        DLog.d(TAG, "onProfileNameChanged( profile = " + profile + ", name = " + name + ")");
    }

    @Override
    public void onProfileSelected(int profile) {
        // Convert a private profile to a dolby private profile
        int numProfiles = getNumberOfDolbySurroundProfile();
        int selectedIndex = profile;
        // For example, with four names a reported 6 becomes -1, so the callback gets
        // DOLBY_PRIVATE_PROFILE.
        if (profile > (numProfiles - 1)) {
            selectedIndex = DS_PRIVATE_PROFILE;
        }

        DLog.d(TAG, "onProfileSelected( profile = " + selectedIndex + ")");

        // The comparison uses the raw reported index. For example, with the app on index 1 and 2
        // reported while in the foreground, MSG_PROFILE_CHANGED makes the handler select index 1
        // again. In the background, the callback instead receives the profile for index 2.
        if (isDolbySurroundAvailable() && isDolbySurroundInitialised() && (mApplicationDsProfileIndex != profile) && !mAppSessionPaused && !isAppInBackground()) {
            DLog.d(TAG, " ** ** ** ** ** *** ** ** ** **  ** ** ** ** ** ** *** ** ** ");
            Log.w(TAG, " ** Overriding onProfileSelected(" + profile + ") with '" + mApplicationDsProfileIndex + "' ** ");
            DLog.d(TAG, " ** ** ** ** ** *** ** ** ** **  ** ** ** ** ** ** *** ** ** ");
            if (mHdlThread != null && mHdlThread.isAlive()) {
                Message msg = mHandler.obtainMessage(MSG_PROFILE_CHANGED);
                mHandler.sendMessage(msg);
            } else {
                Log.e(TAG, "DsClientHandlerThread is not alive.");
            }
        } else {
            if (mApplicationCallback != null
                    && isAppInBackground())
            {
                mApplicationCallback.onDolbyAudioProcessingProfileSelected(getProfileByIndex(selectedIndex));
            }
        }

        DLog.d(TAG, "/onProfileSelected()");
    }

    @Override
    public void onProfileSettingsChanged(int profile) {
        // Only logged; cached profile settings are left unchanged.
        DLog.d(TAG, "onProfileSettingsChanged( profile = " + profile + ")");
    }
}
