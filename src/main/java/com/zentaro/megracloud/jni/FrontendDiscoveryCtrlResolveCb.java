package com.zentaro.megracloud.jni;

/**
 * Handler to signal the address of a device.
 */
public interface FrontendDiscoveryCtrlResolveCb {

    /** Handler function to signal the address.
     *
     * @param url address of the device, scheme://host:port/
     */
    void onCtrlResolve(String url);

}
