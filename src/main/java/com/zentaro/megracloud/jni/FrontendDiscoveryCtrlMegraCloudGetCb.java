package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the cloud settings of a device.
 */
public interface FrontendDiscoveryCtrlMegraCloudGetCb {

    /** Handler function to signal arrival of the cloud settings.
     *
     * @param enable           true if the cloud connection is enabled
     * @param adminUsername    cloud account owning the device
     * @param endpointUsername endpoint of the device
     * @param megraCloudClass  device class
     * @param license          device licence
     * @param probeUrl         address the cloud probes the device on
     * @param marker           probe marker
     */
    void onCtrlMegraCloudGet(boolean enable, String adminUsername, String endpointUsername, String megraCloudClass, String license, String probeUrl, String marker);

}
