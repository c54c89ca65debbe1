package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the name of a device.
 */
public interface FrontendDiscoveryCtrlNameGetCb {

    /** Handler function to signal arrival of the name.
     *
     * @param name name of the device
     */
    void onCtrlNameGet(String name);

}
