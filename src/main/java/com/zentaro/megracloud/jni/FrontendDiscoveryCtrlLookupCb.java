package com.zentaro.megracloud.jni;

/**
 * Handler to signal a looked up device.
 */
public interface FrontendDiscoveryCtrlLookupCb {

    /** Handler function to signal the index of the device.
     *
     * @param index index of the device
     */
    void onCtrlLookup(int index);

}
