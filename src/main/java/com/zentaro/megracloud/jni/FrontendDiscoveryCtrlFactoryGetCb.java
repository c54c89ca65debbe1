package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of a factory setting of a device.
 */
public interface FrontendDiscoveryCtrlFactoryGetCb {

    /** Handler function to signal arrival of a factory setting.
     *
     * @param key   key of the setting
     * @param value value of the setting
     */
    void onCtrlFactoryGet(String key, String value);

}
