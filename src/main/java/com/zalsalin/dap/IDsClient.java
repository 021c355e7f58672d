/*
 * Common contract for the DS client wrappers built by DsClientFactory. init binds the service and
 * release unbinds it, and the other methods read or change the on/off state, profiles, equalizer
 * and named parameters.
 */
package com.zalsalin.dap;

interface IDsClient {

	/**
	 * Return codes for setDsOn. DsClient13Wrapper returns these values as the literals 0 and 1.
	 */
	static final int DS_NO_ERROR = 0;
	static final int DS_ERROR = 1;

	void init();

	void release();

	int setDsOn(boolean enabled);
	boolean getDsOn();

	String getDsVersion();
	String getDsApVersion();

	int getProfileCount();
	String[] getProfileNames();	
	void setSelectedProfile(int index);
    void setSelectedDolbyProfile(int index);
    int getSelectedProfile();

	void setProfileSettings(int index, Object settings);
	Object getProfileSettings(int index);

	void resetProfile(int index);

	int getBandCount();
	int[] getBandFrequencies();

	void setProfileName(int index, String name);
    boolean isProfileModified(int index);

    void setIeqPreset(int index, int preset);

    int getIeqPreset(int index);

    void setNonPersistentMode(boolean nonPersistent);

    void setGeq(int profile, int eq, float[] bandGain);

    float[] getGeq(int profile, int eq);

    void setDsApParam(String key, int[] params);
    int[] getDsApParam(String key);
}
