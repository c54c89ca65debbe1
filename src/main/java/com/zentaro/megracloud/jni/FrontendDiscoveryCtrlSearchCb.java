package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a discovered device.
 */
public interface FrontendDiscoveryCtrlSearchCb {

    /** Handler function to signal arrival of a device found on the local network.
     *
     * @param id         index of the device
     * @param hostname   host name the device announces, accepted by CtrlLookup
     * @param port       port of the device
     * @param identifier class of the device (1 = camera)
     */
    void onCtrlSearch(int id, String hostname, int port, int identifier);

}
