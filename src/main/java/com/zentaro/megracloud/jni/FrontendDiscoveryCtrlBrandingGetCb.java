package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the branding of a device.
 */
public interface FrontendDiscoveryCtrlBrandingGetCb {

    /** Handler function to signal arrival of the branding.
     *
     * @param branding branding of the device
     */
    void onCtrlBrandingGet(String branding);

}
