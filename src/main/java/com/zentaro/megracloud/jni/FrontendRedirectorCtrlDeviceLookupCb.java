package com.zentaro.megracloud.jni;

/**
 * Handler to signal a looked up device.
 */
public interface FrontendRedirectorCtrlDeviceLookupCb {

    /** Handler function to signal where the device is reached.
     *
     * @param address host:port of the device
     * @param tls     true if the device speaks https
     */
    void onCtrlDeviceLookup(String address, boolean tls);

}
