package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the user interface firmware version of a device.
 */
public interface FrontendDiscoveryCtrlFirmwareUserInterfaceGetCb {

    /** Handler function to signal arrival of the version.
     *
     * @param versionCode version, packed base 1000 (1.2.3 = 1002003)
     */
    void onCtrlFirmwareUserInterfaceGet(long versionCode);

}
