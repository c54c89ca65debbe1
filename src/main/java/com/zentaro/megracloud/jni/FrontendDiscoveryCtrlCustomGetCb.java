package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the custom data of a device.
 */
public interface FrontendDiscoveryCtrlCustomGetCb {

    /** Handler function to signal arrival of the custom data.
     *
     * @param customData custom data
     */
    void onCtrlCustomGet(String customData);

}
