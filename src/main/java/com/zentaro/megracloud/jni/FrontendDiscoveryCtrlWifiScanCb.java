package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a wifi network seen by a device.
 */
public interface FrontendDiscoveryCtrlWifiScanCb {

    /** Handler function to signal arrival of a wifi network.
     *
     * @param ssid     ssid of the network
     * @param bssid    bssid of the network
     * @param security security of the network (1 = open)
     */
    void onCtrlWifiScan(String ssid, String bssid, int security);

}
