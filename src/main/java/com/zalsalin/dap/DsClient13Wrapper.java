/*
 * Adapts the android.dolby.DsClient service client to the IDsClient interface and relays its
 * IDsClientEvents callbacks to a DsClientEventListener. The constructor creates the client by
 * reflection and builds four fixed tables of named integer parameters. init() then registers this
 * object for events and binds the service, and the connect and disconnect callbacks decide whether
 * setDsOn may act. Almost every other method forwards one call to the client and, on any
 * exception, logs it and returns a default of 0, false or null. setDsOn tries a checked setter by
 * reflection before a plain one, and setSelectedDolbyProfile writes one table's values after
 * selecting a profile.
 */
package com.zalsalin.dap;

import android.content.Context;
import android.dolby.DsClient;
import android.dolby.DsClientSettings;
import android.dolby.IDsClientEvents;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Wrapper around the Dolby DS 1.3 Client API

class DsClient13Wrapper implements IDsClient, IDsClientEvents {

    private static final String TAG = "DsClient13Wrapper";

    /**
     * Typed handle to the same object as mClientInstance. It stays null if the constructor's
     * reflection fails, and then each wrapped call below throws inside its try and returns its
     * default.
     */
    private DsClient mDsClient = null;
    /**
     * Class and instance are kept untyped so setDsOn can look up setter methods by name at run
     * time, including ones the compiled DsClient type may not declare.
     */
    private Class<?> mClientClass = null;
    private Object mClientInstance = null;
    /**
     * Set only by the connect and disconnect callbacks and by release. It gates setDsOn.
     */
    private boolean mDsClientConnected = false;
    /**
     * Set only after bindDsService returns without throwing, and cleared by release. release does
     * nothing while it is false, so calling release twice, or before init, has no effect.
     */
    private boolean mDsServiceBound = false;
    private Context mContext = null;
    private DsClientEventListener mListener = null;
    /**
     * Parameter tables indexed by profile number: entry i holds the key-to-value pairs that
     * setSelectedDolbyProfile writes after selecting profile i. The constructor adds four tables,
     * so only profiles 0 to 3 get these writes.
     */
    private ArrayList<HashMap<String, Integer>> mDsApParams = new ArrayList<HashMap<String, Integer>>();


    /**
     * The listener is called directly from the forwarded callbacks, so it must be non-null before
     * the service connects. Construction does not bind the service; init() must follow.
     */
    public DsClient13Wrapper(Context context, DsClientEventListener listener) {
        mDsClientConnected = false;
        mContext = context;
        mListener = listener;
        try {
            // Loading and instantiating the client by name sends a missing or incompatible class
            // to the catch below instead of failing construction. The tables are built later in
            // the same try, so they exist only if this step succeeds.
            mClientClass = Class.forName("android.dolby.DsClient");
            mClientInstance = mClientClass.newInstance();
            mDsClient = (DsClient) mClientInstance;


                // All four tables hold the same 22 keys, so switching between profiles 0 to 3
                // rewrites the same set of parameters, and only the values vary from table to
                // table.
                HashMap<String, Integer> dsApParamMap = new HashMap<String, Integer>();
                dsApParamMap.put("aoon", 2);
                dsApParamMap.put("dea", 5);
                dsApParamMap.put("ded", 0);
                dsApParamMap.put("deon", 1);
                dsApParamMap.put("dhrg", 0);
                dsApParamMap.put("dhsb", 96);
                dsApParamMap.put("dssa", 10);
                dsApParamMap.put("dssb", 96);
                dsApParamMap.put("dssf", 200);
                dsApParamMap.put("dvla", 7);
                dsApParamMap.put("dvle", 1);
                dsApParamMap.put("dvme", 0);
                dsApParamMap.put("geon", 0);
                dsApParamMap.put("iea", 10);
                dsApParamMap.put("ieon", 0);
                dsApParamMap.put("ngon", 2);
                dsApParamMap.put("plb", 0);
                dsApParamMap.put("plmd", 4);
                dsApParamMap.put("vdhe", 2);
                dsApParamMap.put("vmb", 144);
                dsApParamMap.put("vmon", 2);
                dsApParamMap.put("vspe", 2);
                // The order of the add calls sets the index: this table is used for profile 0, the
                // next one for profile 1, and so on.
                mDsApParams.add(dsApParamMap);

                HashMap<String, Integer> dsApParamMap1 = new HashMap<String, Integer>();
                dsApParamMap1.put("aoon", 2);
                dsApParamMap1.put("dea", 7);
                dsApParamMap1.put("ded", 0);
                dsApParamMap1.put("deon", 0);
                dsApParamMap1.put("dhrg", 0);
                dsApParamMap1.put("dhsb", 48);
                dsApParamMap1.put("dssa", 10);
                dsApParamMap1.put("dssb", 0);
                dsApParamMap1.put("dssf", 200);
                dsApParamMap1.put("dvla", 4);
                dsApParamMap1.put("dvle", 1);
                dsApParamMap1.put("dvme", 0);
                dsApParamMap1.put("geon", 0);
                dsApParamMap1.put("iea", 10);
                dsApParamMap1.put("ieon", 1);
                dsApParamMap1.put("ngon", 2);
                dsApParamMap1.put("plb", 0);
                dsApParamMap1.put("plmd", 4);
                dsApParamMap1.put("vdhe", 2);
                dsApParamMap1.put("vmb", 144);
                dsApParamMap1.put("vmon", 2);
                dsApParamMap1.put("vspe", 2);
                mDsApParams.add(dsApParamMap1);

                HashMap<String, Integer> dsApParamMap2 = new HashMap<String, Integer>();
                dsApParamMap2.put("aoon", 2);
                dsApParamMap2.put("dea", 7);
                dsApParamMap2.put("ded", 0);
                dsApParamMap2.put("deon", 0);
                dsApParamMap2.put("dhrg", 0);
                dsApParamMap2.put("dhsb", 0);
                dsApParamMap2.put("dssa", 10);
                dsApParamMap2.put("dssb", 0);
                dsApParamMap2.put("dssf", 200);
                dsApParamMap2.put("dvla", 0);
                dsApParamMap2.put("dvle", 1);
                dsApParamMap2.put("dvme", 0);
                dsApParamMap2.put("geon", 0);
                dsApParamMap2.put("iea", 10);
                dsApParamMap2.put("ieon", 0);
                dsApParamMap2.put("ngon", 2);
                dsApParamMap2.put("plb", 0);
                dsApParamMap2.put("plmd", 4);
                dsApParamMap2.put("vdhe", 2);
                dsApParamMap2.put("vmb", 144);
                dsApParamMap2.put("vmon", 2);
                dsApParamMap2.put("vspe", 2);
                mDsApParams.add(dsApParamMap2);

                HashMap<String, Integer> dsApParamMap3 = new HashMap<String, Integer>();
                dsApParamMap3.put("aoon", 2);
                dsApParamMap3.put("dea", 10);
                dsApParamMap3.put("ded", 0);
                dsApParamMap3.put("deon", 1);
                dsApParamMap3.put("dhrg", 0);
                dsApParamMap3.put("dhsb", 0);
                dsApParamMap3.put("dssa", 10);
                dsApParamMap3.put("dssb", 0);
                dsApParamMap3.put("dssf", 200);
                dsApParamMap3.put("dvla", 0);
                dsApParamMap3.put("dvle", 0);
                dsApParamMap3.put("dvme", 0);
                dsApParamMap3.put("geon", 0);
                dsApParamMap3.put("iea", 10);
                dsApParamMap3.put("ieon", 0);
                dsApParamMap3.put("ngon", 2);
                dsApParamMap3.put("plb", 0);
                dsApParamMap3.put("plmd", 4);
                dsApParamMap3.put("vdhe", 0);
                dsApParamMap3.put("vmb", 144);
                dsApParamMap3.put("vmon", 0);
                dsApParamMap3.put("vspe", 0);
                mDsApParams.add(dsApParamMap3);

            Log.i(TAG, "DS client1.3 created on thread:" + Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());

        } catch (Exception e) {
            // Construction never throws. A failure shows only in the log and in the default
            // results of later calls.
            Log.e(TAG, "Exception creating DS client: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // IDsClient API

    @Override
    public void init() {
        // Any exception from registering or binding is logged and swallowed, which leaves
        // mDsServiceBound false so that release will not try to unbind.
        try {
            Log.i(TAG, "Binding DS1.3+ Service");
            // The event listener is registered before binding so that the connect callback can
            // reach this object.
            mDsClient.setEventListener(this);
            mDsClient.bindDsService(mContext);
            mDsServiceBound = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception binding DS client: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // IDsClientEvents API

    @Override
    public void onClientConnected() {
        Log.d(TAG, "-> onClientConnected " +Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
        // The flag is set before the listener is notified, so a listener may call setDsOn from
        // inside its own onClientConnected handler.
        mDsClientConnected = true;
        mListener.onClientConnected();
        DLog.d(TAG, "<- onClientConnected:" + mDsClientConnected);

    }

    @Override
    public void onClientDisconnected() {
        DLog.d(TAG, "-> onClientDisconnected");
        // The flag is cleared before the listener is notified, so a setDsOn call made from the
        // listener's handler returns 1 without touching the client.
        mDsClientConnected = false;
        mListener.onClientDisconnected();
        DLog.d(TAG, "<- onClientDisconnected:" + mDsClientConnected);

    }

    @Override
    public void onDsOn(boolean onState) {
        DLog.d(TAG, "-> onDolbySurroundOn");
        // The service's on/off event is passed on under the listener's onDolbySurroundOn name. No
        // state is cached here, so getDsOn always queries the client.
        mListener.onDolbySurroundOn(onState);
    }

    @Override
    public void onProfileNameChanged(int profile, String name) {
        mListener.onProfileNameChanged(profile, name);
    }

    @Override
    public void onProfileSelected(int profile) {
        DLog.d(TAG, "-> onProfileSelected");
        mListener.onProfileSelected(profile);
    }

    @Override
    public void onProfileSettingsChanged(int profile) {
        DLog.d(TAG, "-> onProfileSettingsChanged");
        mListener.onProfileSettingsChanged(profile);
    }

    /**
     * The event is only logged, because DsClientEventListener has no equalizer callback.
     */
    @Override
    public void onEqSettingsChanged(int profile, int preset) {
        DLog.d(TAG, "-> onEqSettingsChanged");
    }

    @Override
    public int setDsOn(boolean on) {
        // Starts at 1, the DS_ERROR value in IDsClient. It becomes 0 only when a setter call goes
        // through and a read-back of the state matches the request.
        int ret = 1;
        // Before the connect callback, and after a disconnect or release, the request is refused
        // with 1 and the client is not touched.
        if (!mDsClientConnected) {
            return ret;
        }
        int checkedRet = 0;
        try {
            Log.d(TAG, "DS1.5+ setDsOnChecked on/off:" + mDsClient.getDsOn() + " changed to:" + on);
            // The setter is looked up by name because the client class may not have it. If it is
            // absent, getMethod throws and control falls to the plain setDsOn path in the catch.
            Method m = mClientClass.getMethod("setDsOnChecked", new Class[] {boolean.class});
            checkedRet = (Integer)m.invoke(mClientInstance, on);
            boolean newUp = mDsClient.getDsOn();
            DLog.d(TAG, "setDsOnChecked,return:" + checkedRet);
            // Success needs both a non-positive return and a read-back equal to the request. For
            // example, asking for true gives 0 when the call returns 0 and getDsOn() now reads
            // true; it gives 1 when the call returns 2 or getDsOn() still reads false.
            if (checkedRet > 0 || newUp != on) {
                ret = 1;
            } else {
                ret = 0;
            }
        } catch (Exception e) {
            DLog.d(TAG, "Exception setting DS client " + (on ? "on" : "off") + " (checked) : " + e.getMessage() );
            try {
                Log.d(TAG, "DS1.3 setDsOn on/off:" + mDsClient.getDsOn() + " changed to:" + on);
                // The plain setter returns nothing, so its outcome is judged from the getDsOn
                // read-back that follows.
                Method m = mClientClass.getMethod("setDsOn", new Class[] {boolean.class});
                // No return value (void)
                m.invoke(mClientInstance, on);
                boolean newUp = mDsClient.getDsOn();
                if (checkedRet > 0 || newUp != on) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } catch (Exception ex) {
                DLog.d(TAG, "Exception setting DS client " + (on ? "on" : "off") + " : " + ex.getMessage() );
                // If neither setter can be found or invoked, the call reports 1.
                ret = 1;
            }
        }
        return ret;

    }

    @Override
    public boolean getDsOn() {

        // The default is false, so a failed query looks the same as DS being off.
        boolean isOn = false;

        try {
            isOn = mDsClient.getDsOn();
            DLog.d(TAG, "->getDsOn: " + isOn);
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS client on state : " + e.getMessage());
            e.printStackTrace();
        }
        return isOn;
    }

    @Override
    public int getProfileCount() {
        // Returns 0 when the query throws, which a caller cannot tell apart from a client with no
        // profiles.
        int profileCount = 0;
        try {
            profileCount = mDsClient.getProfileCount();
            DLog.d(TAG, "->getProfileCount: " + profileCount);
        } catch (Exception e) {
            Log.e(TAG, "Exception getting number of DS profiles : " + e.getMessage());
            e.printStackTrace();
        }
        return profileCount;
    }

    @Override
    public String[] getProfileNames() {
        // Returns null if the query throws, so callers must check for null before using the array.
        String[] profileNames = null;
        try {
            profileNames = mDsClient.getProfileNames();
            DLog.d(TAG, "->getProfileNames: " + profileNames.toString());
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS profile names : " + e.getMessage());
            e.printStackTrace();
        }
        return profileNames;
    }

    @Override
    public void setSelectedProfile(int profile) {
        try {
            mDsClient.setSelectedProfile(profile);
            DLog.d(TAG, "->setSelectedProfile : " + profile);
        } catch (Exception e) {
            Log.e(TAG, "Exception selecting DS profile '" + profile + "' : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedDolbyProfile(int profile){
        try {
            mDsClient.setSelectedProfile(profile);
            // The profile is selected on the client first. An index with no table, such as a
            // negative one or 4 and above, is still passed to setSelectedProfile, and only the
            // parameter writes are skipped.
            if(profile<0 || profile >= mDsApParams.size()){
                return;
            }

            // HashMap iteration order is unspecified, so the keys are written in no fixed order.
            // An exception partway through stops the loop and leaves the keys already written in
            // place.
            HashMap<String, Integer> dsApParam = mDsApParams.get(profile);
            for(Map.Entry<String,Integer> pair : dsApParam.entrySet()) {
                String key = pair.getKey();
                Integer cfgVal = pair.getValue();
                // Reading the current array first keeps its length and lets a key whose value
                // already matches skip the write.
                int[] params = mDsClient.getDsApParam(key);
                // Only single-value parameters are compared and overwritten. A key whose array has
                // any other length is left as the client has it.
                if (params.length == 1) {
                    DLog.d(TAG, "ak params, profile: "+profile+" key: "+key + " OEM setting:"+params[0] + " Dolby setting:"+ cfgVal);
                    // cfgVal is unboxed for this comparison. For example, for profile 1 the key
                    // "dea" maps to 7: if the client reports [5], the array becomes [7] and is
                    // written back, while a reported [7] causes no write.
                    if (cfgVal != params[0]){
                        params[0] = cfgVal;
                        mDsClient.setDsApParam(key, params);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception selecting Dolby Default DS profile '" + profile + "' : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getSelectedProfile() {
        // Returns 0 on failure, which is also a valid profile index.
        int profile = 0;
        try {
            profile = mDsClient.getSelectedProfile();
            DLog.d(TAG, "->getSelectedProfile : " + profile);
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS profile : " + e.getMessage());
            e.printStackTrace();
        }
        return profile;
    }

    @Override
    public void setProfileSettings(int profile, Object settings) {

        // Check we have the correct settings object type passed in
        if (settings instanceof DsClientSettings) {
            // Only DsClientSettings objects reach the client. Any other type, including null, is
            // ignored without a log entry.
            try {
                mDsClient.setProfileSettings(profile, (DsClientSettings) settings);
            } catch (Exception e) {
                Log.e(TAG, "Exception setting DS profile settings : " + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    @Override
    public Object getProfileSettings(int profile) {
        // Typed as Object by IDsClient, and null when the query fails. A value returned here
        // passes the type check in setProfileSettings.
        DsClientSettings profileSettings = null;
        try {
            profileSettings = mDsClient.getProfileSettings(profile);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS profile settings : " + e.getMessage());
            e.printStackTrace();
        }
        return profileSettings;
    }

    @Override
    public void resetProfile(int profile) {
        try {
            mDsClient.resetProfile(profile);
        } catch (Exception e) {
            Log.e(TAG, "Exception resetting DS profile '" + profile + "' : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setProfileName(int profile, String name) {
        try {
            mDsClient.setProfileName(profile, name);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS profile '" + profile + "' name : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String getDsVersion() {
        // Both version getters return null on failure.
        String ver = null;
        try {
            ver = mDsClient.getDsVersion();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS version : " + e.getMessage());
            e.printStackTrace();
        }
        return ver;
    }

    @Override
    public String getDsApVersion() {
        String ver = null;
        try {
            ver = mDsClient.getDsApVersion();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS library version : " + e.getMessage());
            e.printStackTrace();
        }
        return ver;
    }

    @Override
    public boolean isProfileModified(int profile) {
        boolean modified = false;
        try {
            modified = mDsClient.isProfileModified(profile);
        } catch (Exception e) {
            Log.e(TAG, "Exception checking DS profile '" + profile + "' is modified: " + e.getMessage());
            e.printStackTrace();
        }
        return modified;
    }

    @Override
    public void setIeqPreset(int profile, int preset) {
        try {
            mDsClient.setIeqPreset(profile, preset);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS IEQ preset '" + preset + "' : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getIeqPreset(int profile) {
        // Returns 0 on failure, which cannot be told apart from preset 0.
        int preset = 0;
        try {
            preset = mDsClient.getIeqPreset(profile);
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS IEQ preset : " + e.getMessage());
            e.printStackTrace();
        }
        return preset;
    }

    @Override
    public void release() {
        // Only acts when bound. The listener is detached before unbinding, and exceptions from
        // unbinding reach the caller.
        if (mDsServiceBound) {
            DLog.d(TAG, "Unbinding DS1.3+ client");
            // The flags are cleared before the client calls, so even if unbinding throws, a second
            // release will not unbind again and setDsOn refuses requests.
            mDsServiceBound = false;
            mDsClientConnected = false;
            mDsClient.setEventListener(null);
            mDsClient.unBindDsService(mContext);
        }
    }

    @Override
    public void setNonPersistentMode(boolean mode) {
        try {
            mDsClient.setNonPersistentMode(mode);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS non-persistent mode: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getBandCount() {
        int count = 0;
        try {
            count = mDsClient.getBandCount();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS band count: " + e.getMessage());
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public int[] getBandFrequencies() {
        // Returns null on failure, while getBandCount returns 0 in the same case.
        int[] frequencies = null;
        try {
            frequencies = mDsClient.getBandFrequencies();
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS band frequencies: " + e.getMessage());
            e.printStackTrace();
        }
        return frequencies;
    }

    @Override
    public void setGeq(int profile, int eq, float[] bandGain) {
        try {
            mDsClient.setGeq(profile, eq, bandGain);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS GEQ: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public float[] getGeq(int profile, int eq) {
        float[] bandGain = null;
        try {
            bandGain = mDsClient.getGeq(profile, eq);
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS GEQ: " + e.getMessage());
            e.printStackTrace();
        }
        return bandGain;
    }

    @Override
    public void setDsApParam(String key, int[] params) {
        // Unlike setSelectedDolbyProfile, this writes the array as given, with no length check or
        // comparison against the current value.
        try {
            mDsClient.setDsApParam(key, params);
        } catch (Exception e) {
            Log.e(TAG, "Exception setting DS internal parameteres: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int[] getDsApParam(String key) {
        // Returns null on failure. setSelectedDolbyProfile calls the client directly, not this
        // method.
        int[] params = null;
        try {
            params = mDsClient.getDsApParam(key);
        } catch (Exception e) {
            Log.e(TAG, "Exception getting DS internal parameteres: " + e.getMessage());
            e.printStackTrace();
        }
        return params;
    }

}
