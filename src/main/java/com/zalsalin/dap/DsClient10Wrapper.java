package com.zalsalin.dap;

import android.content.Context;
import android.media.dolby.DsClient;
import android.media.dolby.DsClientSettings;
import android.media.dolby.IDsClientEvents;
import android.util.Log;

/**
 * DsClient10Wrapper: This class is a wrapper for the API to the DS 1.x service
 */
class DsClient10Wrapper implements IDsClient, IDsClientEvents {
    /**
     * Log lines from this class carry the same tag as DsClient07Wrapper.
     */
    private static final String TAG = "DsClient07Wrapper";
    private static final String VERSION_DS = "DS.1.x";
    private static final String VERSION_DS_DAP = "APPv1 version v1.x";

    // DS Client
    private DsClient mDsClient = null;
    /**
     * Becomes true only in the onClientConnected callback, not in init(). Until then setDsOn()
     * returns 1.
     */
    private boolean mDsClientConnected = false;
    private boolean mDsClientBound = false;
    private Context mContext = null;
    private DsClientEventListener mListener = null;

    /**
     * DS Client Constructor
     */
    public DsClient10Wrapper(Context context, DsClientEventListener listener) {
        mDsClientConnected = false;
        mContext = context;
        mListener = listener;

        // If construction fails, the error is only logged and mDsClient stays null. Later calls
        // then fail inside their own try blocks and return their defaults.
        try {
            mDsClient = new DsClient();
            Log.i(TAG, "DS client1.0 created, thread:" + Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
        } catch (Exception e) {
            Log.e(TAG, "Exception creating DS client: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * DS Client Initialization
     */
    public void init() {
        // The listener is registered before binding so that the connection callback has a receiver
        // when the service connects.
        try {
            Log.i(TAG, "Binding DS1.0 Service");
            mDsClient.setEventListener(this);
            mDsClient.bindToRemoteRunningService(mContext);
            mDsClientBound = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception binding DS client: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onClientConnected() {
        Log.d(TAG, "-> onClientConnected " + Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
        // Handle Dolby Surround client connection
        // If the current app is playing audio,
        // this is where you could try again to set the DS profile as that has been ignored before.
        mDsClientConnected = true;  // this one is called by the callback, we can consider it as a real connection (instead of the call to engage)
        // Every callback forwards to mListener without a null check, so the constructor's listener
        // must be non-null.
        mListener.onClientConnected();
        DLog.d(TAG, "<- onClientConnected:" + mDsClientConnected);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClientDisconnected() {
        DLog.d(TAG, "-> onClientDisconnected");
        // Handle Dolby Surround client disconnection
        mDsClientConnected = false;
        mListener.onClientDisconnected();
        DLog.d(TAG, "<- onClientDisconnected:" + mDsClientConnected);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDolbySurroundOn(boolean on) {
        DLog.d(TAG, "-> onDolbySurroundOn");
        // Handle Dolby Surround State changed
        mListener.onDolbySurroundOn(on);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProfileNameChanged(int profileIndex, String name) {
        // Handle Dolby Surround profile name changed
        mListener.onProfileNameChanged(profileIndex, name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProfileSelected(int profileIndex) {
        // Handle Dolby Surround profile selected change
        DLog.d(TAG, "-> onProfileSelected");
        mListener.onProfileSelected(profileIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProfileSettingsChanged(int profileIndex) {
        // Handle Dolby Surround profile settings changed
        DLog.d(TAG, "-> onProfileSettingsChanged");
        mListener.onProfileSettingsChanged(profileIndex);
    }

    /*
    //
    //  Methods for interacting with the DS client
    //
    */
    /**
     * Enable or disable Dolby Surround
     */
    public int setDsOn(boolean on) {
        // Returns 0 when connected and the getDsOn() read-back equals the request, and 1
        // otherwise. For example, it returns 1 when not yet connected.
        int error = 1;
        boolean newOnState = false; // default to off
        if (mDsClientConnected) {
            try {
                DLog.d(TAG, "->setDsOn on/off:" + mDsClient.getDsOn() + " changed to:" + on);
                mDsClient.setDsOn(on);
                newOnState = mDsClient.getDsOn();
            } catch (Exception e) {
                Log.e(TAG, "Exception setting DS client " + (on ? "on" : "off") + " : " + e.getMessage());
                return error;
            }
            // On an exception the method returns 1 whichever state was requested.
            error = (newOnState == on) ? 0 : 1;
        }
        return error;
    }

    /**
     * Get Dolby Surround On state
     */
    public boolean getDsOn() {
        // On any failure this returns false, which cannot be told apart from a real off state.
        boolean dsOn = false; // default to off
        try {
            dsOn = mDsClient.getDsOn();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS client on state : " + e.getMessage());
            e.printStackTrace();
        }
        return dsOn;
    }

    /**
     * Get the number of Dolby Surround profiles
     */
    public int getProfileCount() {
        // A failure yields 0, the same as a service with no profiles.
        int count = 0;
        try {
            count = mDsClient.getProfileCount();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting number of DS profiles : " + e.getMessage());
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Get the Dolby Surround profile names
     */
    public String[] getProfileNames() {
        // Returns null on failure, so callers must check before indexing.
        String[] names = null;
        try {
            names = mDsClient.getProfileNames();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS profile names : " + e.getMessage());
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Select a Dolby Surround profile
     */
     public void setSelectedProfile(int index) {
        try {
            mDsClient.setSelectedProfile(index);
        } catch (Exception e) {
            Log.e(TAG, "Exception selecting DS profile '" + index + "' : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /* only DS1.0 specific code */
    public void setSelectedDolbyProfile(int index){
		// This simply delegates; DsClient selection uses the same setSelectedProfile call.
		setSelectedProfile(index); /* defer to setSelectedProfile method */
	}

    /**
     * Get the selected Dolby Surround profile
     */
    public int getSelectedProfile() {
        // A failure yields 0, which is indistinguishable from profile index 0 being selected.
        int profileIndex = 0;
        try {
            profileIndex = mDsClient.getSelectedProfile();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS profile : " + e.getMessage());
            e.printStackTrace();
        }
        return profileIndex;
    }


    /**
     * Set the Dolby Surround profile settings
     */
    public void setProfileSettings(int profileIndex, Object profileSettings) {
        // Anything that is not a DsClientSettings, null included, is silently ignored.
        if (profileSettings instanceof DsClientSettings)
        try {
            mDsClient.setProfileSettings(profileIndex,(android.media.dolby.DsClientSettings)profileSettings);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS profile settings : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get the Dolby Surround profile settings
     */
    public Object getProfileSettings(int profileIndex) {
        // Returns null when the read fails. The result is typed as Object so IDsClient stays free
        // of the DS settings class.
        DsClientSettings profileSettings = null;
        try {
            profileSettings = mDsClient.getProfileSettings(profileIndex);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS profile settings : " + e.getMessage());
            e.printStackTrace();
        }
        return profileSettings;
    }

    /*
     * Reset the Dolby Surround profile
     */
    public void resetProfile(int profileIndex) {
        try {
            mDsClient.resetProfile(profileIndex);
        } catch (Exception e) {
            Log.e(TAG, "Exception resetting DS profile '" + profileIndex + "' : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Set Dolby Surround profile name
     */
    public void setProfileName(int index, String name) {
        try {
            mDsClient.setProfileName(index, name);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS profile '" + index + "' name : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get the Dolby Surround Version
     */
    public String getDsVersion() {
       // This is a fixed string and is not queried from the service.
       String sVersion = new String(VERSION_DS); // version of DS
        return sVersion;
    }

    /**
     * Get the Dolby Surround Associated Partner Version
     */
    public String getDsApVersion() {
        String sPartnerVersion = new String(VERSION_DS_DAP);
        return sPartnerVersion;
    }

    /**
     * Does the Dolby Surround profile have pending updates
     */
    public boolean isProfileModified(int profileIndex) {
        // A failure reports the profile as unmodified.
        boolean profileModified = false; // default to unchanged
        try {
            profileModified = mDsClient.isProfileModified(profileIndex);
        } catch (Exception e) {
            Log.e(TAG, "Exception checking DS profile '" + profileIndex + "' is modified: " + e.getMessage());
            e.printStackTrace();
        }
        return profileModified;
    }

	/* new api for 1.0 */
    /**
     * set Dolby Surround IEQ preset
     */
    public void setIeqPreset(int profileIndex, int presetIndex) {
        try {
            mDsClient.setIeqPreset(profileIndex,presetIndex);
        } catch (Exception e)
        {
            Log.e(TAG, "Exception setting DS IEQ preset '" + presetIndex + "' : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * get Dolby Surround IEQ preset
     */
    public int getIeqPreset(int profileIndex) {
        // A failure yields preset 0, which is the same as a real preset 0.
        int preset =0;
        try {
            preset = mDsClient.getIeqPreset(profileIndex);
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS IEQ preset : " + e.getMessage());
            e.printStackTrace();
        }
        return preset;
    }
    //
    // only DS1.0 specific code
    //
   /**
     * Set that the settings won't be saved in the client
     */
    public void setNonPersistentMode(boolean enable){
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBandCount() {
        // nop
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getBandFrequencies() {
         // nop
         return null;
    }

    /**
     * Set GEQ curve
     */
    @Override
    public void setGeq(int profileIndex, int numBands, float[] bands){
        // nop
    }

    /**
     * Get GEQ curve
     */
    @Override
    public float[] getGeq(int profileIndex, int numBands){
        // nop
        return null;
    }

    /**
     * Set Pre-post gain
     */
    @Override
    public void setDsApParam(String paramType, int[] parameters) {
        //nop
    }

    /**
     * Get Pre-post gain
     */
    @Override
    public int[] getDsApParam(String paramType) {
        // nop
        return null;
    }

    /**
     * Close the DS Client
     */
    public void release() {
        // Unbind from service
        if (mDsClientBound == true) {
            // Unbinding happens whenever init() has bound the service. The listener is detached
            // first so this wrapper stops handling service events.
            DLog.d(TAG, "Unbinding DS1.0 client");
            mDsClientConnected = false;
            mDsClientBound = false;
            mDsClient.setEventListener(null);
            mDsClient.unBindFromRemoteRunningService(mContext);
        }
    }

}
