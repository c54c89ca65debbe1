/*
 * Serializable immutable record of one Wi-Fi network seen during discovery: BSSID, SSID and an int
 * security code, passed through unchanged.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class DiscoveryWifiItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String _bssid;
    private String _ssid;
    private int _security;

    public DiscoveryWifiItem(String bssid, String ssid, int security) {
        this._bssid = bssid;
        this._ssid = ssid;
        this._security = security;
    }

    public String getBssid() {
        return _bssid;
    }

    public String getSsid() {
        return _ssid;
    }

    public int getSecurity() {
        return _security;
    }
}
