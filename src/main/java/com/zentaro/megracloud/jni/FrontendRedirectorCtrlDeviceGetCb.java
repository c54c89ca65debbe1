package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a device.
 */
public interface FrontendRedirectorCtrlDeviceGetCb {

    /** Handler function to signal arrival of a device of the account.
     *
     * @param endpoint     endpoint of the device
     * @param name         name
     * @param class_       class
     * @param model        model
     * @param serialNumber serial number
     * @param swVersion    software version
     */
    void onCtrlDeviceGet(String endpoint, String name, String class_, String model, long serialNumber, long swVersion);

}
