/*
 * Single-instance front end over DsClientManager for switching processing on or off, choosing
 * profiles, suspending or restarting the session, and releasing. getDolbyAudioProcessing creates
 * the one instance under the class lock. It keeps the instance only if the manager reports
 * surround available and returns null otherwise; calling it while an instance exists throws
 * IllegalStateException. Public instance methods other than release throw IllegalStateException
 * once release has nulled mDS. release also clears the holder slot, which lets a new instance be
 * obtained.
 */
package com.zalsalin.dap;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class DolbyAudioProcessing {

    private static final String TAG = "DolbyAudioProcessing";
    /**
     * Set once by the constructor and nulled by release; the guards in the public methods test
     * this null state.
     */
    private DsClientManager mDS = null;

	/**
	 * Dolby Audio Processing profile types.
	 */
	public enum PROFILE {
		MOVIE,
		MUSIC,
		GAME,
		VOICE,
		DOLBY_PRIVATE_PROFILE // for internal usage
	}

    /**
     *  Explicit lazy singleton initialization via a static holder class.
     */
    private static class DolbyAudioProcessingHolder {
        /**
         * Null means no live instance. It is written only inside blocks synchronized on
         * DolbyAudioProcessing.class.
         */
        private static DolbyAudioProcessing sInstance = null;
    }

    /**
     *  DolbyAudioProcessing singleton class private constructor.<br>
     *  MUST call getDolbyAudioProcessing() to initialize and create
     *  the singleton instance.
     */
    private DolbyAudioProcessing(Context context, PROFILE profile, OnDolbyAudioProcessingEventListener listener)
        throws IllegalArgumentException, RuntimeException {

        DLog.d(TAG, "DolbyAudioProcessing()");
        mDS = new DsClientManager(context, profile, listener);
    }

    /**
     * Returns the singleton instance of {@link DolbyAudioProcessing} with the specified parameters
     * if Dolby audio processing is available on this platform.
     */
    public static DolbyAudioProcessing getDolbyAudioProcessing(Context context, PROFILE profile,
        OnDolbyAudioProcessingEventListener listener) throws IllegalArgumentException, IllegalStateException, RuntimeException {

        DLog.d(TAG, "getDolbyAudioProcessing()");
        synchronized (DolbyAudioProcessing.class) {
	        Log.i(TAG, "DolbyAudioProcessing v" + DolbyAudioProcessingVersion.DAP_JAR_VERSION + "." + DolbyAudioProcessingVersion.DAP_JAR_VERSION_BUILD);
            // A second request without an intervening release throws here rather than returning
            // the existing instance.
            if (DolbyAudioProcessingHolder.sInstance != null) {
                // Already exists, do not create more. Calling app must call release() first.
                Log.w(TAG, "getDolbyAudioProcessing() Already exists. ");
                throw new IllegalStateException("DolbyAudioProcessing instance already exists.");
            }

            // The instance is stored before its availability is checked, and the slot is cleared
            // again below if the check fails.
            DolbyAudioProcessingHolder.sInstance = new DolbyAudioProcessing(context, profile, listener);
            if (DolbyAudioProcessingHolder.sInstance == null || DolbyAudioProcessingHolder.sInstance.isAvailable() == false) {
                Log.e(TAG, "getDolbyAudioProcessing() FAILED! Integrated Dolby Audio Processing Not Available");
                // When surround is unavailable the caller gets null rather than an exception, so a
                // null return must be treated as not available.
                DolbyAudioProcessingHolder.sInstance = null;
                return null;
            }
        }
        DLog.d(TAG, "/getDolbyAudioProcessing()");
        return DolbyAudioProcessingHolder.sInstance;
    }

    private boolean isAvailable() {
        Log.d(TAG, "isAvailable()");
        // No null guard on mDS; this is called only from getDolbyAudioProcessing, right after the
        // constructor sets it.
        return mDS.isDolbySurroundAvailable();
    }

	/**
	 * {@hide}
	 */
	public void setEnabled(boolean enabled) throws IllegalStateException, UnsupportedOperationException, RuntimeException {
		DLog.d(TAG, "setEnabled()");
		// The model check runs before the mDS check, so on the two listed models this throws
		// UnsupportedOperationException even after release.
		if (isUnSupportedDevices()) {
			throw new UnsupportedOperationException("DolbyAudioProcessing.setEnabled() is forbidden on the Samsung Galaxy Tab3 devices.");
		}

		if (mDS == null) {
			throw new IllegalStateException("DolbyAudioProcessing.setEnabled() Failed. Invalid internal state.");
		}

		mDS.setDolbySurroundEnabled(enabled);
	}

	private boolean isUnSupportedDevices() {
		String model = Build.MODEL;
		Log.d(TAG, "device build model = " + model);
		// Build.MODEL is compared case-insensitively against two exact model strings; any other
		// model passes.
		return model.equalsIgnoreCase("SM-T310") || model.equalsIgnoreCase("GT-P5210");
	}

    /**
     * {@hide}
     */
    public boolean isEnabled() throws IllegalStateException, RuntimeException {
        Log.i(TAG, "isEnabled()");
        if (mDS == null) {
            throw new IllegalStateException("DolbyAudioProcessing.isEnabled() Failed. Invalid internal state.");
        }
        return mDS.isDolbySurroundEnabled();
    }

	/**
	 * {@hide}
	 */
	private int getNumProfiles() {
		DLog.d(TAG, "getNumProfiles()");
		if (mDS == null) {
			throw new IllegalStateException("DolbyAudioProcessing.getNumProfiles() Failed. Invalid internal state.");
		}
		return mDS.getNumberOfDolbySurroundProfile();
	}

	/**
	 * {@hide}
	 */
	private String getProfileName(int index) {
		DLog.d(TAG, "getProfileName(" + index + ")");
		if (mDS == null) {
			throw new IllegalStateException("DolbyAudioProcessing.getProfileName() Failed. Invalid internal state.");
		}
		return mDS.getCurrentIndexProfileName(index);
	}


    /**
     * Set an Dolby Audio Processing (private) profile.
     */
    public void setProfile(PROFILE profile) throws IllegalArgumentException, RuntimeException, IllegalStateException {

        Log.i(TAG, "setProfile()");
        if (mDS == null) {
            throw new IllegalStateException("DolbyAudioProcessing.setProfile() Failed. Invalid internal state.");
        }
        mDS.setProfile(profile);
    }

    /**
     * Get the current Dolby Audio Processing (private) profile.
     */
    public PROFILE getSelectedProfile() throws IllegalStateException, RuntimeException {

        Log.i(TAG, "getSelectedProfile()");
        if (mDS == null) {
            throw new IllegalStateException("DolbyAudioProcessing.getSelectedProfile() Failed. Invalid internal state.");
        }
        return mDS.getProfile();
    }

    /**
     * Suspend Call Dolby Audio Processing
     */
    public void suspendSession() throws IllegalStateException, RuntimeException {
        Log.i(TAG, "suspendSession()");
        if (mDS == null) {
            throw new IllegalStateException("DolbyAudioProcessing.suspendSession() Failed. Invalid internal state.");
        }
        // Suspending calls restoreSystemConfiguration, the counterpart of the
        // saveSystemConfiguration call in restartSession.
        mDS.restoreSystemConfiguration(true);
    }

    /**
     * Save system configuration and connect Dolby Audio Processing
     *
     */

    public void restartSession() throws IllegalStateException, RuntimeException {
        Log.i(TAG, "restartSession()");
        if (mDS == null) {
            throw new IllegalStateException("DolbyAudioProcessing.restartSession() Failed. Invalid internal state.");
        }

        mDS.saveSystemConfiguration(true);
    }


    /**
     * Release Dolby Audio Processing resources. The object is then no longer valid
     * and cannot be referenced.
     */
    public void release() throws IllegalStateException, RuntimeException {
        Log.i(TAG, "release()");
        // Uses the same class lock as getDolbyAudioProcessing, so a release cannot interleave with
        // creating an instance.
        synchronized (DolbyAudioProcessing.class) {
            // A repeated release finds mDS null and does nothing, without throwing.
            if (mDS != null) {
                mDS.releaseDolbySurround();
                mDS = null;
                // Clearing the slot lets the next getDolbyAudioProcessing call build a new
                // instance instead of throwing.
                DolbyAudioProcessingHolder.sInstance = null;
            }
        }
    }

}
