/*
 * Callbacks a wrapper relays from the DS service, covering connection changes, on/off state and
 * profile events.
 */
package com.zalsalin.dap;

interface DsClientEventListener {
    void onClientConnected();
    void onClientDisconnected();
    void onDolbySurroundOn(boolean enabled);
    void onProfileSelected(int profile);
    void onProfileSettingsChanged(int profile);
    void onProfileNameChanged(int profile, String name);
}
