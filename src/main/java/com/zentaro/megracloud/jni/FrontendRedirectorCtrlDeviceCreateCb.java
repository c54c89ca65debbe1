package com.zentaro.megracloud.jni;

/**
 * Handler to signal a created device.
 */
public interface FrontendRedirectorCtrlDeviceCreateCb {

    /** Handler function to signal the created device.
     *
     * @param endpoint       endpoint of the device
     * @param password       password of the endpoint
     * @param sso_secret_key key for single sign on tickets
     */
    void onCtrlDeviceCreate(String endpoint, String password, String sso_secret_key);

}
