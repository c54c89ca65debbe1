package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the wifi settings of a device.
 */
public interface FrontendDiscoveryCtrlWifiGetCb {

    /** Handler function to signal arrival of the wifi settings.
     *
     * @param enable   true if wifi is enabled
     * @param ssid     ssid to join
     * @param region   wifi region
     * @param security security of the network
     */
    void onCtrlWifiGet(boolean enable, String ssid, int region, int security);

}
