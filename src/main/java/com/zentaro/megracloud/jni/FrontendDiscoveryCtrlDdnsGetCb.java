package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the dynamic DNS settings of a device.
 */
public interface FrontendDiscoveryCtrlDdnsGetCb {

    /** Handler function to signal arrival of the dynamic DNS settings.
     *
     * @param enable   true if dynamic DNS is enabled
     * @param username dynamic DNS user
     * @param domain   dynamic DNS domain
     */
    void onCtrlDdnsGet(boolean enable, String username, String domain);

}
